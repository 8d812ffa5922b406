/*
 * ViewGroup that lays out a left button, a centered single-line title, a row of right-side text
 * actions and a bottom divider, all created in init. onMeasure reserves the wider side column on
 * both edges and gives the title what remains, so the title stays centered. onLayout then places
 * the children at those sizes. Immersive mode shifts everything down by the status bar height, and
 * setters that change the height call requestLayout.
 */
package com.zalvotra.transaction.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏：左侧返回、居中标题、右侧文字按钮、底部分割线
 */
public class TitleBar extends ViewGroup {
    private static final int BAR_HEIGHT_DP = 48;

    private TextView mLeftText;
    private TextView mTitleText;
    private LinearLayout mRightLayout;
    private View mDivider;

    /**
     * When true, content starts below the status bar, and the bar's total height includes the
     * status bar.
     */
    private boolean mImmersive;
    private int mStatusBarHeight;
    private int mBarHeight;
    /**
     * Starts at 0, so the divider has no height until setDividerHeight is called.
     */
    private int mDividerHeight;
    /**
     * Stored so actions added later get the same color as the ones already present.
     */
    private int mActionTextColor = Color.WHITE;

    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mBarHeight = dp2px(BAR_HEIGHT_DP);
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform status bar dimension by name and falls back to 0 when the resource
        // is not found.
        mStatusBarHeight = resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;

        mLeftText = new TextView(context);
        mLeftText.setGravity(Gravity.CENTER_VERTICAL);
        mLeftText.setPadding(dp2px(10), 0, dp2px(10), 0);

        mTitleText = new TextView(context);
        mTitleText.setGravity(Gravity.CENTER);
        mTitleText.setSingleLine();

        mRightLayout = new LinearLayout(context);
        mRightLayout.setOrientation(LinearLayout.HORIZONTAL);

        mDivider = new View(context);

        // The right layout receives only TextViews, all made by addAction; setActionTextColor
        // relies on this when it casts its children.
        addView(mLeftText);
        addView(mTitleText);
        addView(mRightLayout);
        addView(mDivider);
    }

    public void setImmersive(boolean immersive) {
        mImmersive = immersive;
        // Immersive mode changes the measured height, so a new layout pass is needed.
        requestLayout();
    }

    public void setLeftImageResource(int resId) {
        mLeftText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setLeftTextBackground(int resId) {
        mLeftText.setBackgroundResource(resId);
    }

    public void setLeftClickListener(OnClickListener l) {
        mLeftText.setOnClickListener(l);
    }

    public void setTitle(CharSequence title) {
        mTitleText.setText(title);
    }

    public void setTitleSize(float size) {
        mTitleText.setTextSize(size);
    }

    public void setTitleColor(int color) {
        mTitleText.setTextColor(color);
    }

    public void setDividerColor(int color) {
        mDivider.setBackgroundColor(color);
    }

    public void setDividerHeight(int height) {
        mDividerHeight = height;
        requestLayout();
    }

    public void setActionTextColor(int color) {
        mActionTextColor = color;
        // Recolors the actions already added; actions added later take the stored color in
        // addAction.
        for (int i = 0; i < mRightLayout.getChildCount(); i++) {
            ((TextView) mRightLayout.getChildAt(i)).setTextColor(color);
        }
    }

    public void addAction(final TextAction action) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp2px(10), 0, dp2px(10), 0);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setTextColor(mActionTextColor);
        view.setText(action.getText());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // Each action fills the bar's height and wraps its text width, so its click area covers
        // the full bar height.
        mRightLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int top = mImmersive ? mStatusBarHeight : 0;
        int barSpec = MeasureSpec.makeMeasureSpec(mBarHeight, MeasureSpec.EXACTLY);
        mLeftText.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), barSpec);
        mRightLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), barSpec);
        // The wider side column is reserved on both edges; for example, width 1080 with a
        // 150-pixel left and a 200-pixel right column gives a 680-pixel title.
        int side = Math.max(mLeftText.getMeasuredWidth(), mRightLayout.getMeasuredWidth());
        // Clamped at 0 when the two reserved columns together exceed the width.
        mTitleText.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - 2 * side), MeasureSpec.EXACTLY), barSpec);
        mDivider.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mDividerHeight, MeasureSpec.EXACTLY));
        // For example, immersive mode with a 72-pixel status bar, a 144-pixel bar and a 2-pixel
        // divider gives a height of 218.
        setMeasuredDimension(width, top + mBarHeight + mDividerHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int top = mImmersive ? mStatusBarHeight : 0;
        mLeftText.layout(0, top, mLeftText.getMeasuredWidth(), top + mBarHeight);
        mRightLayout.layout(width - mRightLayout.getMeasuredWidth(), top, width, top + mBarHeight);
        // Centers the title on the full width; with the numbers above, it starts at (1080 - 680) /
        // 2 = 200.
        int titleLeft = (width - mTitleText.getMeasuredWidth()) / 2;
        mTitleText.layout(titleLeft, top, titleLeft + mTitleText.getMeasuredWidth(), top + mBarHeight);
        mDivider.layout(0, top + mBarHeight, width, top + mBarHeight + mDividerHeight);
    }

    private int dp2px(float dp) {
        // The result is truncated toward zero; for example, 10 dp at density 2.75 gives 27 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 右侧文字按钮
     */
    public static abstract class TextAction {
        /**
         * Fixed at construction; there is no setter, so an action's label cannot change once
         * added.
         */
        private String mText;

        public TextAction(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }

        /**
         * Called from the click listener set in addAction, with the TextView that was tapped.
         */
        public abstract void performAction(View view);
    }
}
