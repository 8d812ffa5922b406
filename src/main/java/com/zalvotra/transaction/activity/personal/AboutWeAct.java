/*
 * Shows an "about us" screen with an image banner above a block of text. onCreate binds the views
 * and calls initTitleBar, which also sends a request through the setting manager. On success, the
 * callback fills the banner with the model's four photos and shows the content text.
 * fillBannerItem then loads each photo into its banner page with Glide. Banner item clicks are
 * registered but do nothing.
 */
package com.zalvotra.transaction.activity.personal;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.AboutWeModel;
import com.zalvotra.transaction.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AboutWeAct extends BaseActivity implements View.OnClickListener ,BGABanner.Adapter ,BGABanner.OnItemClickListener {

    private TitleBar titleBar;
    private BGABanner banner;
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_we);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        banner = (BGABanner)findViewById(R.id.banner_main_rotate);
        content = (TextView)findViewById(R.id.content);
        banner.setOnItemClickListener(this);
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
        titleBar.setTitle("关于我们");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);


        // The request is sent from inside initTitleBar, so it runs once per onCreate. On failure
        // only the server's description is shown as a toast, and the banner and text stay empty.
        ManagerEngine.getSingleton().getSettingManager().getAboutByType(new ActivityTaskCallback<AboutWeModel>() {
            @Override
            public void success(AboutWeModel model) {
                // The list always has four entries in photo1 to photo4 order, whether or not each
                // photo field is set.
                List<String> hotList = new ArrayList<>();
                hotList.add(model.getPhoto1());
                hotList.add(model.getPhoto2());
                hotList.add(model.getPhoto3());
                hotList.add(model.getPhoto4());

                // The adapter is attached before the data, so fillBannerItem is in place when the
                // banner builds its pages. The null second argument means the pages get no tips.
                banner.setAdapter(AboutWeAct.this);
                banner.setData(hotList,null);
                content.setText(model.getContent());
            }

            @Override
            public void fail(String code, String description) {
                showToast(description);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void fillBannerItem(BGABanner banner, View view, Object model, int position) {
        Glide.with(mContext)
                .load(model)
                .placeholder(R.drawable.gy_lunbotu)
                .error(R.drawable.gy_lunbotu)
                .into((ImageView) view);
    }

    @Override
    public void onBannerItemClick(BGABanner banner, View view, Object model, int position) {

    }
}
