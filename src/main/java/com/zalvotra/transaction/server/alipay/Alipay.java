/*
 * Runs an Alipay payment and reports the outcome on the main thread. doPay starts a worker thread
 * because PayTask.payV2 blocks until payment ends. It reads "resultStatus" from the returned map
 * and posts onResult to a main-Looper Handler, which maps the status to one of the four callback
 * methods.
 */
package com.zalvotra.transaction.server.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付：在子线程调起支付，结果回到主线程交给回调
 */
public class Alipay {

    private Activity mActivity;
    private String mPayInfo;
    private AlipayResultCallBack mCallBack;
    /**
     * Bound to the main Looper, so callbacks run on the UI thread whichever thread creates this
     * object.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public Alipay(Activity activity, String payInfo, AlipayResultCallBack callBack) {
        mActivity = activity;
        mPayInfo = payInfo;
        mCallBack = callBack;
    }

    public void doPay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Passing true asks the SDK to show its loading indicator while paying.
                Map<String, String> result = new PayTask(mActivity).payV2(mPayInfo, true);
                final String status = result.get("resultStatus");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(status);
                    }
                });
            }
        }).start();
    }

    // 9000 成功，8000 处理中，6001 用户取消，其余为错误
    private void onResult(String status) {
        if ("9000".equals(status)) {
            mCallBack.onSuccess();
        } else if ("8000".equals(status)) {
            mCallBack.onDealing();
        } else if ("6001".equals(status)) {
            mCallBack.onCancel();
        } else {
            int code;
            try {
                // Other statuses are passed on as numbers, so "4000" gives onError(4000); a
                // missing or non-numeric status gives -1.
                code = Integer.parseInt(status);
            } catch (NumberFormatException e) {
                code = -1;
            }
            mCallBack.onError(code);
        }
    }

    public interface AlipayResultCallBack {
        void onSuccess();

        void onDealing();

        void onError(int error_code);

        void onCancel();
    }
}
