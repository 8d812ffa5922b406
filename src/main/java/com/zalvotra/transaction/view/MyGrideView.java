/*
 * GridView that measures tall enough to show every row at once, for use inside an enclosing
 * scroller. Taps that land between or outside cells are reported to an optional listener, whose
 * return value then decides whether the touch is consumed.
 */
package com.zalvotra.transaction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 显示全部格子的 GridView，用于 ScrollView 或列表行内；点在格子之外时回调监听
 */
public class MyGrideView extends GridView {
    private OnTouchInvalidPositionListener mTouchInvalidPosListener;

    public MyGrideView(Context context) {
        super(context);
    }

    public MyGrideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGrideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits beside the mode bits of a measure
        // spec. With AT_MOST, the grid measures all of its rows instead of a scrollable window.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        mTouchInvalidPosListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTouchInvalidPosListener != null && ev.getActionMasked() == MotionEvent.ACTION_UP
                && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
            // The event still reaches GridView so its press and scroll state end normally, but the
            // listener's return value replaces GridView's.
            super.onTouchEvent(ev);
            return mTouchInvalidPosListener.onTouchInvalidPosition(ev.getActionMasked());
        }
        return super.onTouchEvent(ev);
    }

    public interface OnTouchInvalidPositionListener {
        /**
         * Receives the masked action, which is always ACTION_UP at the only call site.
         */
        boolean onTouchInvalidPosition(int motionEvent);
    }
}
