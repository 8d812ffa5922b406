/*
 * Runs a verification-code button through a 60-second countdown once the inherited start() is
 * called. Each one-second tick disables the button and shows the whole seconds left, and onFinish
 * re-enables it with a retry label. clear() cancels early and restores the initial label.
 */
package com.zalvotra.transaction.util;

import android.os.CountDownTimer;
import android.widget.Button;

public class CountDownTimerUtil extends CountDownTimer{

    //倒计时60s，每1s回调一次
    private static final long MILLIS_IN_FUTURE = 60000L;
    private static final long COUNT_DOWN_INTERVAL = 1000L;
    private Button mButton;

    public CountDownTimerUtil(Button button){
        super(MILLIS_IN_FUTURE,COUNT_DOWN_INTERVAL);
        mButton = button;
    }

    public void clear(){
        super.cancel();
        mButton.setEnabled(true);
        mButton.setText("获取验证码");
    }

    @Override
    public void onFinish(){
        mButton.setEnabled(true);
        mButton.setText("重新获取");
    }



    /*****
     *
     * 方法名：onTick
     * 功能：回调接口
     * 参数：时间单位ms
     * 返回值：无
     *
     **/
    @Override
    public void onTick(long millisUntilFinished){
        mButton.setEnabled(false);
        // Integer division truncates, so 59,800 ms left shows 59.
        mButton.setText(millisUntilFinished / 1000 + "秒后获取");
    }
}
