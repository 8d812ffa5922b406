/*
 * Shows the current user's feedback history in a pull-to-refresh list and offers a title-bar
 * action that opens FeedbackAct. onResume always loads page 1 and replaces the list. A pull-down
 * calls onRefresh with type "1", which replaces the list. A pull-up advances the page and calls
 * onRefresh with type "2", which appends. The page and loadMore fields are shared by the listeners
 * and the request callbacks: a null result sets loadMore, and a failed append rolls page back.
 */
package com.zalvotra.transaction.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.adapter.FeedbackAdapter;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.FeedBackModel;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class HelpFeedbackAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private PullToRefreshListView list_feedback;
    private FeedbackAdapter adapter;
    /**
     * Backing list shared with the adapter. Every change to it is followed by notifyDataSetChanged
     * so the list view shows the new contents.
     */
    private List<FeedBackModel> models;
    /**
     * Pages are 1-based. A pull-down or a resume resets this to 1 and a pull-up advances it by one.
     */
    private int page = 1;
    /**
     * Set once a request returns a null list, marking the end. Later pull-ups then send no request
     * until a pull-down or a resume clears it.
     */
    private boolean loadMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_feedback);
        models = new ArrayList<>();
        adapter = new FeedbackAdapter(mContext, models);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        list_feedback = (PullToRefreshListView) findViewById(R.id.list_feedback);
        list_feedback.setAdapter(adapter);
        setPullToRefDateDown(list_feedback);
        initTitleBar();
        list_feedback.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always fetches page 1 and replaces the list. Type "1" also clears
                // loadMore inside onRefresh.
                page = 1;
                onRefresh("1", page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number advances before the request is sent; a failed request takes it
                // back.
                page =  nextPage();
                onRefresh("2", page);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 and replaces the list on every resume, so an entry just sent from
        // FeedbackAct shows on return. Paging starts again from page 1.
        page = 1;
        loadMore = false;
        // A null result leaves the current list on screen unchanged. A non-null result replaces it
        // completely.
        ManagerEngine.getSingleton().getSettingManager().getFeedbackByType(mUser, 1,
                new ActivityTaskCallback<List<FeedBackModel>>(mContext, true, TypeEnum.GETDATA) {
                    @Override
                    public void success(List<FeedBackModel> feedBackModels) {
                        if (feedBackModels != null) {
                            models.clear();
                            models.addAll(feedBackModels);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setLeftImageResource(R.mipmap.back);
        titleBar.setLeftTextBackground(R.drawable.btn_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setTitle("帮助反馈");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(new TitleBar.TextAction("意见反馈") {
            @Override
            public void performAction(View view) {
                startActivity(new Intent(mContext, FeedbackAct.class));
            }
        });
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * type "1" replaces the list and any other value appends to it. The page parameter is the page
     * to fetch, and it shadows the field of the same name.
     */
    public void onRefresh(final String type, int page) {
        if ("1".equals(type)) {
            loadMore = false;
        } else {
            // Once the end has been reached, a pull-up sends no request. The refresh indicator is
            // closed one second later instead of right away.
            if (loadMore) {
                list_feedback.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        list_feedback.onRefreshComplete();
                    }
                }, 1000);
                return;
            }
        }
        ManagerEngine.getSingleton().getSettingManager().getFeedbackByType(mUser, page,
                new ActivityTaskCallback<List<FeedBackModel>>() {
                    @Override
                    public void success(List<FeedBackModel> feedBackModels) {
                        // Tracing the cases: if page 2 returns 10 items, they are appended after
                        // the page 1 items. A null result appends nothing and sets loadMore. An
                        // empty list appends nothing and leaves loadMore false, so the next
                        // pull-up still sends a request.
                        if (feedBackModels != null) {
                            if("1".equals(type)) {
                                models.clear();
                                models.addAll(feedBackModels);
                            }else {
                                models.addAll(feedBackModels);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                           loadMore = true;
                        }
                        list_feedback.onRefreshComplete();
                    }

                    @Override
                    public void fail(String code, String description) {
                        // HelpFeedbackAct.this is needed because the parameter shadows the field.
                        // For example, if a pull-up for page 3 fails, the field drops back to 2,
                        // so the next pull-up asks for page 3 again.
                        if ("2".equals(type)) HelpFeedbackAct.this.page--;
                        list_feedback.onRefreshComplete();
                        adapter.notifyDataSetChanged();
                        // After closing the indicator, the base callback's failure handling runs
                        // as well.
                        super.fail(code, description);
                    }
                });
    }

    /**
     * Increments the shared page field and returns the new value, so the caller's assignment and
     * the field always agree.
     */
    private int nextPage() {
        page++;
        return page;
    }

}
