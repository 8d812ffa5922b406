/*
 * Shows the signed-in user's grade as a read-only rating, under a title bar that only offers a
 * back button.
 */
package com.zalvotra.transaction.activity.personal;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.view.TitleBar;

public class OwnerVipGradeAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private RatingBar rank;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_vip_grade);

        titleBar = (TitleBar) findViewById(R.id.title_bar);

        rank = (RatingBar) findViewById(R.id.rank);
        // The star value comes from the user's typeNum, converted through mApp.fromDouble.
        rank.setRating(mApp.fromDouble(mUser.getTypeNum()));

        initTitleBar();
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
        titleBar.setTitle("等级");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
    }

    /**
     * No view is registered with this listener, so the empty body is never reached by a tap.
     */
    @Override
    public void onClick(View v) {

    }
}
