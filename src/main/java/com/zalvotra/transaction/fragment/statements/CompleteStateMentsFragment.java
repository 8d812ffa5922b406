/*
 * Shows the user's settled statements as a pull-to-refresh list, loaded page by page through the
 * product manager's alreadySettled call. onCreateView builds the list and adapter around one
 * models list and loads page 1; pulling down reloads page 1 and pulling up asks for the next page
 * through onRefresh. The page counter and the loadMore flag are fields shared by the refresh
 * listener and the request callbacks, and the adapter's row callback does nothing here.
 */
package com.zalvotra.transaction.fragment.statements;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.adapter.OnClickListener;
import com.zalvotra.transaction.adapter.WaitStatementAdapter;
import com.zalvotra.transaction.fragment.BaseFragment;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.WaitStatementModel;
import com.zalvotra.transaction.util.TypeEnum;

import java.util.ArrayList;
import java.util.List;

public class CompleteStateMentsFragment extends BaseFragment {

    private PullToRefreshListView ptrListView;
    private WaitStatementAdapter adapter;
    /**
     * Rows are only cleared or appended in place, each time followed by notifyDataSetChanged on
     * the adapter built over this list.
     */
    private List<WaitStatementModel> models;
    /**
     * Set once a request returns an empty or null page; while it is set, pull-ups close the
     * indicator without a request, and only a pull-down clears it.
     */
    private boolean loadMore;

    //回调
    private OnClickListener callback = new OnClickListener() {
        @Override
        public void callback(View v, Object obj, Type type, Object... args) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_complete, null);
        models = new ArrayList<>();
        ptrListView = (PullToRefreshListView) v.findViewById(R.id.list_complete);
        setPullToRefDateDown(ptrListView);
        initRefreshListener();
        adapter = new WaitStatementAdapter(mContext, models, callback, 1);
        ptrListView.setAdapter(adapter);

        //获取数据
        ManagerEngine.getSingleton().getProductManager().alreadySettled(mApp.getUserView(), 1, new ActivityTaskCallback<List<WaitStatementModel>>(mContext, true, TypeEnum.GETDATA) {

            @Override
            public void success(List<WaitStatementModel> rxModels) {
                // Clearing before the null check means a null first reply shows an empty list.
                models.clear();
                if (rxModels != null) {
                    models.addAll(rxModels);
                }

                adapter.notifyDataSetChanged();
            }
        });
        return v;
    }

    private void initRefreshListener() {
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                onRefresh("1", page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // nextPage increments the field before the request, so two pull-ups from a fresh
                // load ask for pages 2 and then 3.
                page = nextPage();
                onRefresh("2", page);
            }
        });
    }

    /**
     * Page last asked for: a pull-down resets it to 1, a pull-up pre-increments it, and a failed
     * pull-up steps it back.
     */
    private int page = 1;

    /**
     * type "1" is a pull-down reload and any other value a pull-up append; pg is the page to
     * fetch.
     */
    public void onRefresh(final String type, int pg) {
        if ("1".equals(type)) {
            loadMore = false;
        } else {
            // With loadMore set, the pull-up sends nothing and only closes its indicator after
            // 1000 ms.
            if (loadMore) {
                ptrListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrListView.onRefreshComplete();
                    }
                }, 1000);
                return;
            }
        }
        ManagerEngine.getSingleton().getProductManager().alreadySettled(mApp.getUserView(), pg, new ActivityTaskCallback<List<WaitStatementModel>>() {
            @Override
            public void success(List<WaitStatementModel> waitStatementModels) {
                // An empty or null page leaves the rows as they are, even on a reload, and sets
                // loadMore so later pull-ups stop asking.
                if (waitStatementModels != null && waitStatementModels.size() > 0) {
                    if ("1".equals(type)) {
                        models.clear();
                        models.addAll(waitStatementModels);
                    } else {
                        models.addAll(waitStatementModels);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    loadMore = true;
                }
                // The indicator is closed on both branches, so a pull always ends.
                ptrListView.onRefreshComplete();
            }

            @Override
            public void fail(String code, String description) {
                // A failed pull-up steps page back, so the next one asks for the same page.
                if ("2".equals(type)) page--;
                ptrListView.onRefreshComplete();
                adapter.notifyDataSetChanged();
                showToast(description);
            }
        });
    }

    private int nextPage() {
        return ++page;
    }
}
