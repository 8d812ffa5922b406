/*
 * Carries the result of one asynchronous task back to its caller: subclasses implement success,
 * and fail shows the error description as a short toast. When built with isProgress true on a
 * BaseActivity, the constructor opens that activity's progress dialog with a message picked by the
 * task type, and dismissProgress closes it again. The dialog therefore stays open from
 * construction until dismissProgress is called. The isNetwork and isLoadMore flags are only stored
 * here, through their setters, for subclasses to read.
 */
package com.zalvotra.transaction.activity;

import android.content.Context;
import android.widget.Toast;

import com.zalvotra.transaction.util.TypeEnum;

public abstract class ActivityTaskCallback<T> {

    /**
     * When false, no dialog opens and fail shows no toast; the no-argument constructor leaves it
     * false and activity null.
     */
    private boolean isProgress;

    private Context activity;
    protected boolean isNetwork = true;

    // 是否允许加载更多
    protected boolean isLoadMore = true;

    public ActivityTaskCallback() {
    }

    public ActivityTaskCallback(Context activity, boolean isProgress, TypeEnum typeEnum) {
        this.activity = activity;
        this.isProgress = isProgress;
        // The instanceof test already rejects null; a context that is not a BaseActivity gets no
        // dialog, and any TypeEnum value not listed below, including null, opens none.
        if (this.isProgress && activity != null && activity instanceof BaseActivity) {
            if (typeEnum == TypeEnum.LOGIN) {
                ((BaseActivity) activity).showProgressDialog("登录中...");
            } else if (typeEnum == TypeEnum.GETDATA) {
                ((BaseActivity) activity).showProgressDialog("加载中...");
            } else if (typeEnum == TypeEnum.PUBLISH) {
                ((BaseActivity) activity).showProgressDialog("发布中...");
            } else if (typeEnum == TypeEnum.REGISTER) {
                ((BaseActivity) activity).showProgressDialog("注册中...");
            } else if (typeEnum == TypeEnum.GET) {
                ((BaseActivity) activity).showProgressDialog("获取信息...");
            } else if (typeEnum == TypeEnum.SUBMIT) {
                ((BaseActivity) activity).showProgressDialog("正在提交...");
            } else if (typeEnum == TypeEnum.SAVE) {
                ((BaseActivity) activity).showProgressDialog("正在保存...");
            } else if (typeEnum == TypeEnum.DELETE) {
                ((BaseActivity) activity).showProgressDialog("正在删除...");
            } else if (typeEnum == TypeEnum.SEARCH) {
                ((BaseActivity) activity).showProgressDialog("搜索中");
            }
        }
    }

    public abstract void success(T object);

    /**
     * Shows the description only when a dialog was requested; fail itself does not close the
     * dialog, which is left to dismissProgress.
     */
    public void fail(String code, String description) {
        if (this.isProgress) {
            Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
        }
    }

    public void dismissProgress() {
        // Same guard as the constructor, so it only closes a dialog the constructor could have
        // opened.
        if (this.isProgress && activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissProgressDialog();
        }
    }

    public void setNetwork(boolean isNetwork) {
        this.isNetwork = isNetwork;
    }

    public void setLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }
}
