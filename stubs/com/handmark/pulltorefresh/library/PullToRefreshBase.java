// Stand-in for the PullToRefresh library's base view: one scrollable child with a label at each end.
// A drag past the top calls onPullDownToRefresh, past the end onPullUpToRefresh, until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drag past either end takes over the touch and, when released past the threshold, calls the
 * listener and ignores further pulls until onRefreshComplete. The stub only shows and hides a
 * label and never moves the content with the finger, unlike the library, which scrolls its loading
 * header into view as the user pulls.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    final T refreshableView;
    private final LoadingLayout startLayout;
    private final LoadingLayout endLayout;
    private final int touchSlop;
    private final int threshold;
    private OnRefreshListener2<T> onRefreshListener;
    /** The end being pulled or refreshing, null when idle. */
    private LoadingLayout pulled;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        startLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新…");
        endLayout = new LoadingLayout(context, "上拉加载", "松开加载", "正在加载…");
        refreshableView = createRefreshableView(context);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        placeStartLabel(startLayout.box);
        super.addView(endLayout.box, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Here a release must pass a fixed 60 dp, whereas the library compares the pull with the
        // height of its loading header.
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
    }

    protected abstract T createRefreshableView(Context context);

    /** Puts the pull-down label above the child; a list carries it as its header row instead. */
    void placeStartLabel(View box) {
        super.addView(box, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Views given inside this view in a layout go into the scrollable child. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        pulled = null;
        startLayout.hide();
        endLayout.hide();
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final List<LoadingLayout> layouts = new ArrayList<>();
        if (includeStart) {
            layouts.add(startLayout);
        }
        if (includeEnd) {
            layouts.add(endLayout);
        }
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                for (LoadingLayout layout : layouts) {
                    layout.pullLabel = pullLabel;
                }
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                for (LoadingLayout layout : layouts) {
                    layout.releaseLabel = releaseLabel;
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                for (LoadingLayout layout : layouts) {
                    layout.refreshingLabel = refreshingLabel;
                }
            }

            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                for (LoadingLayout layout : layouts) {
                    layout.lastUpdatedLabel = label;
                }
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (onRefreshListener == null || refreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulled = null;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            findPulledEnd(ev.getY() - downY);
        }
        return pulled != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onRefreshListener == null || refreshing) {
            return false;
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulled = null;
                break;
            case MotionEvent.ACTION_MOVE:
                findPulledEnd(dy);
                if (pulled != null) {
                    pulled.show(pastThreshold(dy) ? pulled.releaseLabel : pulled.pullLabel);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulled != null && pastThreshold(dy)) {
                    refreshing = true;
                    pulled.show(pulled.refreshingLabel);
                    if (pulled == startLayout) {
                        onRefreshListener.onPullDownToRefresh(this);
                    } else {
                        onRefreshListener.onPullUpToRefresh(this);
                    }
                } else {
                    onRefreshComplete();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                onRefreshComplete();
                break;
        }
        return true;
    }

    private void findPulledEnd(float dy) {
        if (pulled != null) {
            return;
        }
        // Both ends react whenever a listener is set because this stub has no mode, unlike the
        // library, whose default mode refreshes from the start only.
        if (dy > touchSlop && !refreshableView.canScrollVertically(-1)) {
            pulled = startLayout;
        } else if (dy < -touchSlop && !refreshableView.canScrollVertically(1)) {
            pulled = endLayout;
        }
    }

    private boolean pastThreshold(float dy) {
        return (pulled == startLayout ? dy : -dy) > threshold;
    }

    /** One end's label: a TextView in a box that takes no room while the label is hidden. */
    private static class LoadingLayout {
        final FrameLayout box;
        final TextView text;
        CharSequence pullLabel;
        CharSequence releaseLabel;
        CharSequence refreshingLabel;
        CharSequence lastUpdatedLabel;

        LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel, CharSequence refreshingLabel) {
            this.pullLabel = pullLabel;
            this.releaseLabel = releaseLabel;
            this.refreshingLabel = refreshingLabel;
            box = new FrameLayout(context);
            text = new TextView(context);
            text.setGravity(android.view.Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            text.setPadding(0, padding, 0, padding);
            text.setVisibility(View.GONE);
            box.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        void show(CharSequence label) {
            text.setText(lastUpdatedLabel == null ? label : label + "\n" + lastUpdatedLabel);
            text.setVisibility(View.VISIBLE);
        }

        void hide() {
            text.setVisibility(View.GONE);
        }
    }
}
