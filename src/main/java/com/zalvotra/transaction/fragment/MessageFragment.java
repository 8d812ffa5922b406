/*
 * Shows the message hub: three rows for system messages, shop comments and complaints, each with a
 * count badge and the newest item's text. onCreateView wires the rows and the title bar. Every
 * onResume asks the message manager for a summary for the current user and updates all six text
 * views from it. Tapping a row opens its screen, but the shop comment and complaint screens
 * require a non-empty login token first.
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
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.message.OwnerComplaintAct;
import com.zalvotra.transaction.activity.message.OwnerMessageAct;
import com.zalvotra.transaction.activity.message.SystemMessageAct;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.AllMsgModel;
import com.zalvotra.transaction.view.TitleBar;

public class MessageFragment extends BaseFragment implements View.OnClickListener {
    private TitleBar titleBar;
    private LinearLayout ll_system_message, ll_owner_message, ll_owner_complaint;//各消息入口
    /**
     * Count badges, hidden whenever their count is zero.
     */
    private TextView message_count, words_count, complaint_count;
    /**
     * Latest-item text for each row, or a placeholder when the server sends no item.
     */
    private TextView message_content, words_content, complaint_content;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with a null parent, so layout parameters on the root of fragment_message come
        // from the inflater's defaults, not from a container.
        View view = inflater.inflate(R.layout.fragment_message, null);

        titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        ll_system_message = (LinearLayout) view.findViewById(R.id.ll_system_message);
        ll_system_message.setOnClickListener(this);
        ll_owner_message = (LinearLayout) view.findViewById(R.id.ll_owner_message);
        ll_owner_message.setOnClickListener(this);
        ll_owner_complaint = (LinearLayout) view.findViewById(R.id.ll_owner_complaint);
        ll_owner_complaint.setOnClickListener(this);
        message_count = (TextView) view.findViewById(R.id.message_count);  //系统消息
        words_count = (TextView) view.findViewById(R.id.words_count);//店铺留言
        complaint_count = (TextView) view.findViewById(R.id.complaint_count);//我的投诉
        message_content = (TextView) view.findViewById(R.id.message_content); //系统消息内容
        words_content = (TextView) view.findViewById(R.id.words_content);//店铺留言内容
        complaint_content = (TextView) view.findViewById(R.id.complaint_content); //我的投诉内容

        initTitleBar();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //更新消息数目
        initData(); //请求接口，更新消息数量
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitle("消息");
        titleBar.setTitleSize(18f);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_system_message: //系统消息
                // System messages open without checking the login token; the other two rows
                // require one.
                startActivity(new Intent(mContext, SystemMessageAct.class));
                break;
            case R.id.ll_owner_message: //店铺留言
                // The login check relies on getUserView() returning non-null; only an empty or
                // null token counts as logged out.
                if (!TextUtils.isEmpty(mApp.getUserView().getToken())) {
                    startActivity(new Intent(mContext, OwnerMessageAct.class));
                } else {
                    showToast("请您先登录！");
                }
                break;
            case R.id.ll_owner_complaint: //我的投诉
                if (!TextUtils.isEmpty(mApp.getUserView().getToken())) {
                    startActivity(new Intent(mContext, OwnerComplaintAct.class));
                } else {
                    showToast("请您先登录！");
                }
                break;
        }
    }

    /**
     * 获取并展示消息数据
     */
    private void initData() {
        //获取各模块的数目，获取消息内容
        ManagerEngine.getSingleton().getMsgManager().getAllMessage(mApp.getUserView(), new ActivityTaskCallback<AllMsgModel>() {
            @Override
            public void success(AllMsgModel allMsgModel) {
                // A null summary leaves every badge and text as it was before this resume.
                if (allMsgModel != null) {
                    if (allMsgModel.getSystemMCount() != 0) {
                        message_count.setVisibility(View.VISIBLE);
                        message_count.setText(allMsgModel.getSystemMCount() + "");
                    } else {
                        // INVISIBLE keeps the badge's space in the row so the layout does not
                        // shift when a count drops to zero.
                        message_count.setVisibility(View.INVISIBLE);
                    }

                    if (allMsgModel.getCommodityMCount() != 0) {
                        words_count.setVisibility(View.VISIBLE);
                        words_count.setText(allMsgModel.getCommodityMCount() + "");
                    } else {
                        words_count.setVisibility(View.INVISIBLE);
                    }

                    if (allMsgModel.getComplaintsCount() != 0) {
                        complaint_count.setVisibility(View.VISIBLE);
                        complaint_count.setText(allMsgModel.getComplaintsCount() + "");
                    } else {
                        complaint_count.setVisibility(View.INVISIBLE);

                    }
                    if (allMsgModel.getSystemMessageEn() == null) {
                        message_content.setText("没有新消息");
                    } else if (allMsgModel.getSystemMessageEn().getTitle() != null) {
                        message_content.setText(allMsgModel.getSystemMessageEn().getTitle());
                    }
                    if (allMsgModel.getCommodityMesEn() == null) {
                        words_content.setText("没有新留言");
                    } else if (allMsgModel.getCommodityMesEn().getContent() != null) {
                        words_content.setText(allMsgModel.getCommodityMesEn().getContent());
                    }
                    if (allMsgModel.getComplaints() == null) {
                        // The complaint row checks getComplaints() itself, not a separate
                        // complaint entity, for its placeholder and content.
                        complaint_content.setText("暂无任何投诉信息");
                    } else if (allMsgModel.getComplaints().getContent() != null) {
                        complaint_content.setText(allMsgModel.getComplaints().getContent());
                    }
                }
            }
        });
    }
}
