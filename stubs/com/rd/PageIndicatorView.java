/*
 * Stand-in for PageIndicatorView (com.romandanylyk:pageindicatorview), which no registry here
 * serves: one dot per page in a row, the selected one in red, the others white; it moves without
 * animation.
 */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import com.rd.animation.type.AnimationType;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selection;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int selection) {
        this.selection = selection;
        invalidate();
    }

    /**
     * Ignores the type given, so a selection change simply redraws; the public PageIndicatorView
     * animates selection changes in the chosen style.
     */
    public void setAnimationType(AnimationType type) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(resolveSize(count * height * 2, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? Color.rgb(0xC6, 0x28, 0x28) : Color.WHITE);
            canvas.drawCircle(getHeight() * (2 * i + 1), getHeight() / 2f, radius, paint);
        }
    }
}
