/*
 * Shows the 提现规则 screen from the activity_postal_rule layout under a title bar matching the other
 * personal screens; only the title bar's back button does anything.
 */
package com.zalvotra.transaction.activity.personal;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.view.TitleBar;

public class PostalRuleAct extends BaseActivity implements OnClickListener {

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postal_rule);

        // The title bar is looked up before initTitleBar runs, since that method configures it at
        // once and needs a non-null reference.
        titleBar = (TitleBar) findViewById(R.id.title_bar);

        initTitleBar();
    }

    private void initTitleBar() {

        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setLeftImageResource(R.mipmap.back);
        titleBar.setLeftTextBackground(R.drawable.btn_back);
        // The back button calls finish(), so the screen closes and the one below it shows again.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setTitle("提现规则");
        titleBar.setTitleSize(18f);
        titleBar.setTitleColor(Color.WHITE);

        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
    }

    /**
     * Required by OnClickListener; the body is empty, so clicks routed here have no effect.
     */
    @Override
    public void onClick(View v) {

    }
}
