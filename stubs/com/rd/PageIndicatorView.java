/*
 * Stand-in for the page indicator library's PageIndicatorView, which no registry serves: a plain
 * View with the members the guide calls. It draws one dot per page, the selected one larger and
 * in another colour.
 */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selection;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        // This stub passes the XML attributes only to View and keeps fixed dot colours, unlike the
        // library's view, which reads its count and colours from them.
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setSelected(int selection) {
        this.selection = selection;
        invalidate();
    }

    public int getSelection() {
        return selection;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? Color.parseColor("#1E88E5") : Color.parseColor("#BDBDBD"));
            canvas.drawCircle(x + i * step, getHeight() / 2f, i == selection ? radius * 1.5f : radius, paint);
        }
    }
}
