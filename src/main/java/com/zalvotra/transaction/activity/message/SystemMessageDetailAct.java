/*
 * Shows one system message in detail. onCreate reads a SystemMessageModel from the launching
 * intent, sets up the title bar, then copies the model's title and content into two text views.
 * Nothing is fetched or changed after that.
 */
package com.zalvotra.transaction.activity.message;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.server.model.SystemMessageModel;
import com.zalvotra.transaction.view.TitleBar;

public class SystemMessageDetailAct extends BaseActivity implements View.OnClickListener {
    private SystemMessageModel model;
    private TitleBar titleBar;
    private TextView title;
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message_detail);
        // The caller must supply a SystemMessageModel under the "model" extra. The two setText
        // calls below dereference it without a null check.
        model = (SystemMessageModel) getIntent().getSerializableExtra("model");
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        title = (TextView)findViewById(R.id.title);
        content = (TextView)findViewById(R.id.content);
        initTitleBar();
        title.setText(model.getTitle());
        content.setText(model.getContent());
    }

    /**
     * The left button only finishes the activity and sets no result, so a caller waiting for a
     * result receives RESULT_CANCELED.
     */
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
        titleBar.setTitle("消息详情");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
    }

    /**
     * No view in this screen is given this listener, so the body has nothing to handle.
     */
    @Override
    public void onClick(View v) {

    }
}
