/*
 * Shows the "my account" tab. It switches its header between a logged-in panel and a logged-out
 * panel based on the token in the shared user held by mApp. On each resume it refreshes the
 * profile from the server and fills in the nickname, avatar, rating and verification text. If that
 * request fails, it clears the session and redraws the header. Every menu row sends a user without
 * a token to LoginActivity first. The account row also requires audit code "3" and otherwise sends
 * the user to the verification screen.
 */
package com.zalvotra.transaction.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.LoginActivity;
import com.zalvotra.transaction.activity.personal.OwnerAccountAct;
import com.zalvotra.transaction.activity.personal.OwnerAttestationAct;
import com.zalvotra.transaction.activity.personal.OwnerAuctionAct;
import com.zalvotra.transaction.activity.personal.OwnerInfoAct;
import com.zalvotra.transaction.activity.personal.OwnerInputAct;
import com.zalvotra.transaction.activity.personal.OwnerOutputAct;
import com.zalvotra.transaction.activity.personal.OwnerPublishAct;
import com.zalvotra.transaction.activity.personal.SettingAct;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.view.UserView;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.CircleImageView;
import com.zalvotra.transaction.view.TitleBar;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    private TitleBar titleBar;
    private LinearLayout ll_personal,ll_owner_publish,ll_owner_output,ll_owner_input,ll_owner_account,ll_owner_auction,ll_setting;
    private CircleImageView iv_user_icon;
    private TextView tv_user_nick,tv_user_attestation;
    private RatingBar tv_vip_grade;
    /**
     * Two alternative header panels; after each pdLogin run exactly one of them is VISIBLE and the
     * other GONE.
     */
    private RelativeLayout rl_login,rl_no_login;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal,null);
        titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        // initTitleBar runs only after titleBar has been looked up, and initListener runs only
        // after initView has filled the row fields, because each uses fields set by the step
        // before it.
        initTitleBar();
        initView(view);
        initListener();
        return view;
    }

    @Override
    public void onResume() {
        // The login check runs on every resume, not only on creation, so returning from
        // LoginActivity or SettingAct redraws the header with the current session.
        UserView user = mApp.getUserView();
        pdLogin(user);
        super.onResume();
    }

    /**
     * A non-empty token counts as logged in: the logged-in panel is shown and a fresh profile is
     * requested. An empty token hides that panel, shows the logged-out one and resets the avatar
     * to the default drawable.
     */
    private void pdLogin(UserView user) {
        if (!TextUtils.isEmpty(user.getToken())){
            rl_login.setVisibility(View.VISIBLE);
            rl_no_login.setVisibility(View.GONE);
            initUserData(user);
        }else {
            rl_login.setVisibility(View.GONE);
            rl_no_login.setVisibility(View.VISIBLE);
            iv_user_icon.setImageResource(R.drawable.avatar);
        }
    }

    private void initUserData(UserView user) {
        // The stored token and id are sent to the user manager, and the result arrives in the
        // anonymous callback below; the header fields are only filled once that callback succeeds.
        ManagerEngine.getSingleton().getUserManager().getUserInfo(user.getToken(), user.getId(),
                new ActivityTaskCallback<UserView>(mContext,true, TypeEnum.GET) {

                    @Override
                    public void success(UserView userView) {
                        if (userView != null){
                            // The fresh profile is saved in mApp before the UI is updated, so
                            // onClick's audit check later reads the server's latest audit value.
                            mApp.updateUser( userView );
                            // Audit code mapping: "0" not verified, "1" awaiting verification, "2"
                            // verification rejected, "3" verified. A null or any other value
                            // leaves the label's previous text unchanged.
                            if (userView.getAudit() != null){
                                if ("0".equals(userView.getAudit())){
                                    tv_user_attestation.setText("未认证");
                                }else if ("1".equals(userView.getAudit())){
                                    tv_user_attestation.setText("等待认证");
                                }else if ("2".equals(userView.getAudit())){
                                    tv_user_attestation.setText("认证未通过");
                                }else if ("3".equals(userView.getAudit())){
                                    tv_user_attestation.setText("已认证");
                                }
                            }
                            tv_vip_grade.setRating(fromDouble(userView.getTypeNum()));
                            // The avatar is loaded from the profile's head value, with the default
                            // avatar drawable as the fallback image.
                            mApp.loadImageByVolley( iv_user_icon, userView.getHead(), R.drawable.avatar,false );
                            tv_user_nick.setText(userView.getNickname());
                        }
                    }

                    @Override
                    public void fail(String code, String description) {
                        // After the base failure handling, the stored user is cancelled and
                        // pdLogin runs again on what mApp now holds. pdLogin only issues another
                        // request while the token is still non-empty.
                        super.fail(code, description);
                        mApp.cancelUser();
                        pdLogin(mApp.getUserView());
                    }
                });
    }

    /**
     * Styles the shared title bar: title "我的", size 18, white text, a gray divider 3 units high,
     * and immersive mode taken from the base fragment.
     */
    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor( R.color.title_bar_bg));
        titleBar.setTitle("我的");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
    }

    private void initView(View view) {
        ll_personal = (LinearLayout) view.findViewById(R.id.ll_personal);
        ll_owner_publish = (LinearLayout) view.findViewById(R.id.ll_owner_publish);
        ll_owner_output = (LinearLayout) view.findViewById(R.id.ll_owner_output);
        ll_owner_input = (LinearLayout) view.findViewById(R.id.ll_owner_input);
        ll_owner_account = (LinearLayout) view.findViewById(R.id.ll_owner_account);
        ll_owner_auction = (LinearLayout) view.findViewById(R.id.ll_owner_auction);
        ll_setting = (LinearLayout) view.findViewById(R.id.ll_setting);
        iv_user_icon = (CircleImageView) view.findViewById(R.id.iv_user_icon);
        tv_user_nick = (TextView) view.findViewById(R.id.tv_user_nick);
        tv_user_attestation = (TextView) view.findViewById(R.id.tv_user_attestation);
        tv_vip_grade = (RatingBar) view.findViewById(R.id.tv_vip_grade);
        rl_login = (RelativeLayout) view.findViewById(R.id.rl_login);
        rl_no_login = (RelativeLayout) view.findViewById(R.id.rl_no_login);
    }

    /**
     * All seven rows share this fragment as their listener, so onClick tells them apart by view
     * id.
     */
    private void initListener() {
        ll_personal.setOnClickListener(this);
        ll_owner_publish.setOnClickListener(this);
        ll_owner_output.setOnClickListener(this);
        ll_owner_input.setOnClickListener(this);
        ll_owner_account.setOnClickListener(this);
        ll_owner_auction.setOnClickListener(this);
        ll_setting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The token is read from mApp at tap time. With no token, any row opens LoginActivity and
        // none of the switch cases run.
        if (TextUtils.isEmpty(mApp.getUserView().getToken())) {
            startActivity(new Intent(mContext, LoginActivity.class));
        }else {
        switch (v.getId()){
            case R.id.ll_personal://个人信息
                startActivity(new Intent(mContext, OwnerInfoAct.class));
                break;
            case R.id.ll_owner_publish://我发布的出售信息
                Intent intent_publish = new Intent(mContext,OwnerPublishAct.class);
                // The publish, transfer-out and transfer-in screens all receive the extra "from"
                // with the value "ME".
                intent_publish.putExtra("from","ME");
                startActivity(intent_publish);
                break;
            case R.id.ll_owner_output://转出
                Intent intent_output = new Intent(mContext,OwnerOutputAct.class);
                intent_output.putExtra("from","ME");
                startActivity(intent_output);
                break;
            case R.id.ll_owner_input://转入
                Intent intent = new Intent(mContext,OwnerInputAct.class);
                intent.putExtra("from","ME");
                startActivity(intent);
                break;
            case R.id.ll_owner_account://账户
                // The account screen opens only when the saved audit code is exactly "3". Any
                // other value, including null, shows a toast and opens the verification screen
                // instead.
                if ("3".equals(mApp.getUserView().getAudit())){
                    startActivity(new Intent(mContext, OwnerAccountAct.class));
                }else {
                    showToast("请先认证，成为卖家。");
                    startActivity(new Intent(mContext, OwnerAttestationAct.class));
                }
                break;
            case R.id.ll_owner_auction://拍卖
                startActivity(new Intent(mContext, OwnerAuctionAct.class));
                break;
            case R.id.ll_setting://设置
                startActivity(new Intent(mContext, SettingAct.class));
                break;
        }
        }
    }
}
