/*
 * Shows a short confirmation screen after a product is published. On creation it sends a
 * "LOADING_DATA" broadcast carrying a fixed address extra, then closes itself after two seconds
 * unless the title bar's back button closes it first.
 */
package com.zalvotra.transaction.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.view.TitleBar;

public class PublishSuccessAct extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_success);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        initTitleBar();
        // The address extra is a fixed string, not the address entered on the publish form.
        Intent loading_data = new Intent("LOADING_DATA");
        loading_data.putExtra("address","北京");
        sendBroadcast(loading_data);
        // The Handler is created in onCreate on the main thread, so the finish runs there 2000 ms
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PublishSuccessAct.this.finish();
            }
        },2000);
    }

        private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setLeftImageResource(R.mipmap.back);
        titleBar.setLeftTextBackground(R.drawable.btn_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle("发布成功");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);

        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
    }

    @Override
    public void onClick(View v) {
    }
}
