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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_start_activity);
        // After 2000 ms it opens MainActivity and finishes this screen, so Back does not return
        // here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(AppStartActivity.this, MainActivity.class));
                finish();
            }
        }, DELAYTIME);

    }
}
