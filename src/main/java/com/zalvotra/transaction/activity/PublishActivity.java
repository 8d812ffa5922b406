/*
 * Shows a publish entry screen with a back button and a photo button. Both the back button and the
 * system back key close it with the bottom-push animation. The photo button asks for storage
 * permission, closes this screen, and then opens either the photo picker or the owner attestation
 * screen, depending on the current user's audit value.
 */
package com.zalvotra.transaction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.personal.OwnerAttestationAct;

public class PublishActivity extends BaseActivity implements View.OnClickListener {
    private ImageView img_back;
    private ImageView img_photo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        //取消全屏，显示状态栏
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
        initView();
    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        img_photo = (ImageView) findViewById(R.id.img_photo);
        img_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                overridePendingTransition(R.anim.push_bottom_in,R.anim.push_bottom_out);
                break;
            case R.id.img_photo:
                verifyStoragePermissions(mContext);
                // This screen finishes before either target starts, so pressing back on the next
                // screen skips past it.
                finish();
                // Only an audit value of exactly "3" opens the photo picker with from set to
                // "publish". Null or any other value shows a toast and opens the owner attestation
                // screen instead.
                if("3".equals(mUser.getAudit())){
                    overridePendingTransition(R.anim.push_bottom_in,R.anim.push_bottom_out);
                    Intent intent = new Intent(mContext, PhotoStoreActivity.class);
                    intent.putExtra("from","publish");
                    startActivity(intent);
                }
                else{
                    showToast("您需要认证才能使用。谢谢合作！");
                    startActivity(new Intent(mContext, OwnerAttestationAct.class));
                }
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // System back behaves like img_back, with the same bottom push animation.
        finish();
        overridePendingTransition(R.anim.push_bottom_in,R.anim.push_bottom_out);
    }
}
