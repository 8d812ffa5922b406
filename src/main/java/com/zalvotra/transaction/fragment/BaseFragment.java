/*
 * Sets up the shared state for the app's fragments: onCreate caches the host activity, its
 * application as BaseApplication and the input method service. On Android 4.4 and later it also
 * lets content draw beneath the status bar. Subclasses read isImmersive to adjust their title bars
 * and use the helpers for toasts, pull-to-refresh labels and number conversion. Each field is
 * filled in onCreate, so the helpers that read them only work once onCreate has run.
 */
package com.zalvotra.transaction.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseFragment extends Fragment {
    //是否使用沉浸式状态栏
    protected boolean isImmersive;
    //Application
    protected BaseApplication mApp;
    //当前Activity
    protected Activity mContext;
    //键盘
    protected InputMethodManager imm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate follows attachment in the fragment lifecycle, so getActivity is non-null here
        // even before super.onCreate runs.
        mContext = getActivity();
        // The cast throws ClassCastException if the application object is not a BaseApplication.
        mApp = (BaseApplication) mContext.getApplication();
        super.onCreate(savedInstanceState);
        isImmersive = false;
        // API 19 and 20 only get the translucent status flag; API 21 and up take the else branch;
        // below 19 isImmersive stays false and the window is untouched.
        if (hasKitKat() && !hasLollipop()) {
            isImmersive = true;
            //透明状态栏
            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (hasLollipop()) {
            isImmersive = true;
            Window window = mContext.getWindow();
            // Translucent status bar
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lays the content out under the status bar
            // without resizing when the bar's visibility changes.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // setStatusBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set,
            // so this flag must come before the colour call.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Kept so subclasses can hide the soft keyboard, as MainFragment does before running a
        // search.
        imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 系统版本不低于4.4
     */
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 系统版本不低于5.0
     */
    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    protected void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置PullToRefreshBase上拉加载 label label显示上拉
     */
    protected void setPullToRefDateDown(PullToRefreshBase ptr) {
        // getLoadingLayoutProxy(false, true) addresses only the end (pull-up) loading layout, so
        // these three labels leave the pull-down header's texts as they are.
        ptr.getLoadingLayoutProxy(false, true).setPullLabel(
                getString(R.string.up_pull));
        ptr.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getString(R.string.pull_center));
        ptr.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                getString(R.string.loading));

        // The default locale is used.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        // The timestamp is taken once, when this method is called, and is not refreshed on later
        // pulls.
        String currentDateTime = format.format(new Date(System
                .currentTimeMillis()));
        // The no-argument proxy covers both the header and the footer, so both show the same
        // last-updated text.
        ptr.getLoadingLayoutProxy().setLastUpdatedLabel(currentDateTime);
    }


    /**
     * - 将double装换为float
     */
    protected float fromDouble(Double number) {
        // Unboxing a null Double throws NullPointerException before the float cast happens.
        return (float) (double) number;
    }


}
