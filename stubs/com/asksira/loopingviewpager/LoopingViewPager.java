/*
 * Stand-in for LoopingViewPager (com.asksira.android:loopingviewpager), which no registry here
 * serves: a ViewPager whose LoopingPagerAdapter adds a copy of the last item before the first and of
 * the first after the last; once the pager settles on a copy, it jumps to the real item, so paging
 * goes round. The listener is told the page as a position in the item list.
 */
package com.asksira.loopingviewpager;

import android.content.Context;
import android.util.AttributeSet;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class LoopingViewPager extends ViewPager {

    public interface IndicatorPageChangeListener {
        void onIndicatorProgress(int selectingPosition, float progress);

        void onIndicatorPageChange(int newIndicatorPosition);
    }

    private IndicatorPageChangeListener indicatorPageChangeListener;
    private int scrollState = SCROLL_STATE_IDLE;

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (indicatorPageChangeListener != null) {
                    indicatorPageChangeListener.onIndicatorProgress(listPosition(position), positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (indicatorPageChangeListener != null) {
                    indicatorPageChangeListener.onIndicatorPageChange(listPosition(position));
                }
                if (scrollState == SCROLL_STATE_IDLE) {
                    goRound();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (state == SCROLL_STATE_IDLE) {
                    goRound();
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (((LoopingPagerAdapter<?>) adapter).isInfinite) {
            setCurrentItem(1, false);
        }
    }

    /** The number of items, without the copies. */
    public int getIndicatorCount() {
        return ((LoopingPagerAdapter<?>) getAdapter()).itemList.size();
    }

    public void setIndicatorPageChangeListener(IndicatorPageChangeListener listener) {
        indicatorPageChangeListener = listener;
    }

    private int listPosition(int position) {
        return ((LoopingPagerAdapter<?>) getAdapter()).listPosition(position);
    }

    private void goRound() {
        LoopingPagerAdapter<?> adapter = (LoopingPagerAdapter<?>) getAdapter();
        if (adapter == null || !adapter.isInfinite) {
            return;
        }
        int last = adapter.getCount() - 1;
        if (getCurrentItem() == 0) {
            setCurrentItem(last - 1, false);
        } else if (getCurrentItem() == last) {
            setCurrentItem(1, false);
        }
    }
}
