package com.zalvotra.transaction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zalvotra.transaction.R;

/**
 * app 启动的Activity
 */
public class AppStartActivity extends BaseActivity {

    private final int DELAYTIME = 2000;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_start_activity);
        // After 2000 ms it opens MainActivity and finishes this screen, so Back does not return
        // here. Leaving the splash sooner cancels it in onDestroy.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(AppStartActivity.this, MainActivity.class));
                finish();
            }
        }, DELAYTIME);

    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
