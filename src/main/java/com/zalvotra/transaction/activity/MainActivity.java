/*
 * Shows a bottom-tab screen that swaps four fragments in and out of one content container, plus a
 * fifth button that opens a publish screen. onCreate sets up the update checker, wires the click
 * listeners, shows the main fragment and asks for location permissions. onClick sends each tab to
 * setFragment, which recolors the tab icons, replaces the container's fragment and records it in
 * curFragment. Lifecycle and permission callbacks are forwarded to helpers, and back exits the
 * process only on a second press within two seconds.
 */
package com.zalvotra.transaction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.hugeterry.updatefun.UpdateFunGO;
import cn.hugeterry.updatefun.config.UpdateKey;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.fragment.MainFragment;
import com.zalvotra.transaction.fragment.MessageFragment;
import com.zalvotra.transaction.fragment.PersonalFragment;
import com.zalvotra.transaction.fragment.ProductFragment;
import com.zalvotra.transaction.util.MPermissionUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mMainImg, mProductImg, mMessageImg, mPersonalImg,mPublishImg;

    private MainFragment mMainFragment;
    private ProductFragment mProductFragment;
    private MessageFragment mMessageFragment;
    private PersonalFragment mPersonalFragment;

    /**
     * onClick compares this by reference to skip replacing the fragment already on screen;
     * setDefaultFragment and setFragment keep it current.
     */
    private Fragment curFragment;//当前选中的fragment

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long lastPressedMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //初始化升级
        UpdateKey.API_TOKEN="YOUR_API_TOKEN";
        UpdateKey.APP_ID="YOUR_APP_ID";
        UpdateKey.DialogOrNotification=2;
        UpdateFunGO.init(this);


        // Must run before any click reaches onClick, because setFragment writes to the image
        // fields assigned here.
        initViewsListener();
        // This is the only place mMainFragment is created, so the img_main case depends on it
        // having run.
        setDefaultFragment();

        //动态申请权限
        MPermissionUtils.requestPermissionsResult(mContext,
                2,
                new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}
                , new MPermissionUtils.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {

                    }

                    @Override
                    public void onPermissionDenied() {
                        // On denial the helper shows a tips dialog; a grant needs no action.
                        MPermissionUtils.showTipsDialog(mContext);
                    }
                });

    }
    /**
     * Registers this activity as the listener for all five icons, and onClick tells them apart by
     * view id.
     */
    private void initViewsListener() {
        mMainImg = (ImageView) findViewById(R.id.img_main);
        mMainImg.setOnClickListener(this);
        mProductImg = (ImageView) findViewById(R.id.img_product);
        mProductImg.setOnClickListener(this);
        mPublishImg = (ImageView) findViewById(R.id.img_add);
        mPublishImg.setOnClickListener(this);
        mMessageImg = (ImageView) findViewById(R.id.img_message);
        mMessageImg.setOnClickListener(this);
        mPersonalImg = (ImageView) findViewById(R.id.img_personal);
        mPersonalImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_product:
                mProductFragment = new ProductFragment();
                if (curFragment != mProductFragment) {
                    setFragment(mProductFragment,2);
                }
                break;
            case R.id.img_main:
                if (mMainFragment!=null) {
                    setFragment(mMainFragment,1);
                }
                break;
            case R.id.img_message:
                // The message and personal fragments are created on their first tap and then
                // reused, so the same instances return on later switches.
                if (mMessageFragment == null) {
                    mMessageFragment = new MessageFragment();
                }
                if (mMessageFragment != curFragment) {
                    setFragment(mMessageFragment,3);
                }
                break;
            case R.id.img_personal:
                if (mPersonalFragment == null) {
                    mPersonalFragment = new PersonalFragment();
                }
                if (mPersonalFragment != curFragment) {
                    setFragment(mPersonalFragment,4);
                }
                break;
            case R.id.img_add:
                // A non-empty token counts as logged in; TextUtils.isEmpty treats both null and ""
                // as empty, which sends the user to LoginActivity instead of PublishActivity.
                if (!TextUtils.isEmpty(mApp.getUserView().getToken())) {
                    Intent intent = new Intent(this, PublishActivity.class);
                    startActivity(intent);
                    // overridePendingTransition only takes effect when it is called right after
                    // startActivity, and it applies these enter and exit animations.
                    overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                }else {
                    startActivity(new Intent(mContext,LoginActivity.class));
                }
                break;
        }
    }

    /**
     * 设置默认的Fragment
     */
    private void setDefaultFragment() {

        FragmentManager fm = getSupportFragmentManager();//获得v4的FragmentManager
        FragmentTransaction transaction = fm.beginTransaction();

        mMainFragment = new MainFragment();
        transaction.replace(R.id.id_content, mMainFragment);
        // onBackPressed below never calls super, so the back key does not pop these back-stack
        // entries.
        transaction.addToBackStack(null);//返回栈管理
        transaction.commit();

        curFragment=mMainFragment;

    }

    /**
     * 设置fragment
     *
     * @param fragment 要显示的Fragment
     * @param tabNum   页面编号
     */
    private void setFragment(Fragment fragment, int tabNum) {

        // Only the tab matching tabNum gets its _n image and the other three get _s. For example,
        // tabNum 3 gives the message icon bottom_tab3_n and the rest _s, and any value outside 1
        // to 4 leaves all icons unchanged.
        if (tabNum == 1) {//设置底部状态图片
            mMainImg.setImageResource(R.mipmap.bottom_tab1_n);
            mProductImg.setImageResource(R.mipmap.bottom_tab2_s);
            mMessageImg.setImageResource(R.mipmap.bottom_tab3_s);
            mPersonalImg.setImageResource(R.mipmap.bottom_tab4_s);
        } else if (tabNum == 2) {
            mMainImg.setImageResource(R.mipmap.bottom_tab1_s);
            mProductImg.setImageResource(R.mipmap.bottom_tab2_n);
            mMessageImg.setImageResource(R.mipmap.bottom_tab3_s);
            mPersonalImg.setImageResource(R.mipmap.bottom_tab4_s);
        } else if (tabNum == 3) {
            mMainImg.setImageResource(R.mipmap.bottom_tab1_s);
            mProductImg.setImageResource(R.mipmap.bottom_tab2_s);
            mMessageImg.setImageResource(R.mipmap.bottom_tab3_n);
            mPersonalImg.setImageResource(R.mipmap.bottom_tab4_s);
        } else if (tabNum == 4) {
            mMainImg.setImageResource(R.mipmap.bottom_tab1_s);
            mProductImg.setImageResource(R.mipmap.bottom_tab2_s);
            mMessageImg.setImageResource(R.mipmap.bottom_tab3_s);
            mPersonalImg.setImageResource(R.mipmap.bottom_tab4_n);
        }

        FragmentManager fm = getSupportFragmentManager();  //获得v4的FragmentManager
        FragmentTransaction transaction = fm.beginTransaction();//对Fragment的事务管理
        transaction.replace(R.id.id_content, fragment);
        transaction.addToBackStack(null);//退回到该事务
        // Unlike commit, this does not throw IllegalStateException when it runs after the activity
        // state has been saved, but the change can be lost if the activity is restored.
        transaction.commitAllowingStateLoss();//该方法不包含状态丢失异常

        curFragment = fragment;

    }

    @Override
    public void onBackPressed() {
        // Example: a press at t=10000 stores 10000 and shows the toast. A press at 11500 satisfies
        // 10000+2000 > 11500 and ends the process, while a press at 12500 fails the test and
        // stores a new start time.
        if (lastPressedMillis + 2000 > System.currentTimeMillis()) {
            // Kills the whole app process instead of finishing only this activity.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            lastPressedMillis = System.currentTimeMillis();
            showToast("亲，再按一次退出！");
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume and stop to the update library so it can follow this activity's
        // lifecycle.
        UpdateFunGO.onResume(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        UpdateFunGO.onStop(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the results, including request code 2 from onCreate, to the permission helper
        // before the default handling.
        MPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
