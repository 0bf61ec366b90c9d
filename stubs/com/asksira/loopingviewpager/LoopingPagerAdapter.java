/*
 * Stand-in for LoopingViewPager's adapter (see LoopingViewPager): subclasses inflate and bind one
 * page per item; when isInfinite, pages 0 and count - 1 are copies of the last and the first item.
 */
package com.asksira.loopingviewpager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager.widget.PagerAdapter;
import java.util.ArrayList;

public abstract class LoopingPagerAdapter<T> extends PagerAdapter {
    protected Context context;
    protected ArrayList<T> itemList;
    protected boolean isInfinite;

    public LoopingPagerAdapter(Context context, ArrayList<T> itemList, boolean isInfinite) {
        this.context = context;
        this.itemList = itemList;
        this.isInfinite = isInfinite;
    }

    public abstract View inflateView(int viewType, int listPosition);

    public abstract void bindView(View convertView, int listPosition, int viewType);

    int listPosition(int position) {
        return isInfinite ? (position - 1 + itemList.size()) % itemList.size() : position;
    }

    @Override
    public int getCount() {
        return isInfinite ? itemList.size() + 2 : itemList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int listPosition = listPosition(position);
        View view = inflateView(0, listPosition);
        bindView(view, listPosition, 0);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
