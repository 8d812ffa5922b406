/*
 * Shows the signed-in user's launched items as a paged pull-to-refresh list and opens a detail
 * screen for a tapped row. initTitleBar also sends the first request for page 1, and
 * initRefreshListener routes pull-down to a reload of page 1 and pull-up to the next page, both
 * through onRefresh. The models list is shared with the adapter and is changed in place before
 * each notifyDataSetChanged, while page and loadMore carry state from one gesture to the next.
 */
package com.zalvotra.transaction.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.adapter.OwnerLaunchAdapter;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.ProductLaunchModel;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class OwnerLaunchAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private OwnerLaunchAdapter adapter;
    private PullToRefreshListView ptrListView;
    /**
     * One-based number of the page last requested.
     */
    private int page;
    /**
     * Set when a page comes back null or empty; while it is set, pull-up sends no request, and
     * only a pull-down clears it.
     */
    private boolean loadMore;
    private List<ProductLaunchModel> models;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_launch);
        titleBar = (TitleBar) findViewById(R.id.title_bar);

        ptrListView = (PullToRefreshListView) findViewById(R.id.list_owner_launch);
        setPullToRefDateDown(ptrListView);
        page = 1;
        models = new ArrayList<>();
        adapter = new OwnerLaunchAdapter(mContext, models, mApp);
        ptrListView.setAdapter(adapter);
        initRefreshListener();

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
        titleBar.setTitle("我发起的");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);

        // First load of page 1; it replaces the list but, unlike onRefresh, leaves loadMore and
        // the refresh indicator alone.
        ManagerEngine.getSingleton().getUserManager().getCommodityAuctionByMyLaunch(mUser.getToken(), mUser.getId(), 1, new ActivityTaskCallback<List<ProductLaunchModel>>(mContext, true, TypeEnum.GETDATA) {
            @Override
            public void success(List<ProductLaunchModel> productLaunchModels) {
                models.clear();
                models.addAll(productLaunchModels);
                adapter.notifyDataSetChanged();
            }
        });

        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from the pull-to-refresh list count the header row it adds on top, so
                // one is subtracted to reach the adapter index.
                ProductLaunchModel model = (ProductLaunchModel) adapter.getItem(position-1);
                Intent intent = new Intent(mContext, OwnerLaunchProductDetailAct.class);
                intent.putExtra("cid", model.getId());
                intent.putExtra("from", "owner");
                startActivity(intent);
            }
        });
    }

    private void initRefreshListener() {
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                page = 1;
                // Type "1" marks a reload that replaces the list and type "2" marks an append;
                // onRefresh branches on these strings.
                onRefresh("1", page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // page rises before onRefresh checks loadMore, so each skipped pull-up keeps
                // raising it until a pull-down sets it back to 1.
                page = nextPage();
                onRefresh("2", page);
            }
        });
    }

    /**
     * The page parameter shadows the field, which is why the fail branch names
     * OwnerLaunchAct.this.page.
     */
    public void onRefresh(final String type, int page) {
        if("1".equals(type)){
            loadMore = false;
        }else{
            if (loadMore) {
                // With nothing more to load, the pull-up gesture is only closed, after one second,
                // and no request is made.
                ptrListView.postDelayed(new Runnable() {
                        public void run() {
                            ptrListView.onRefreshComplete();
                        }
                    }, 1000);
                return;
            }
        }
        ManagerEngine.getSingleton().getUserManager().getCommodityAuctionByMyLaunch(mUser.getToken(), mUser.getId(), page, new ActivityTaskCallback<List<ProductLaunchModel>>() {
            @Override
            public void success(List<ProductLaunchModel> productLaunchModels) {
                // A null or empty page leaves the list unchanged and sets loadMore.
                if (productLaunchModels != null && productLaunchModels.size() > 0) {
                    if ("1".equals(type)) {
                        models.clear();
                        models.addAll(productLaunchModels);
                    } else {
                        models.addAll(productLaunchModels);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    loadMore = true;
                }
                // The indicator is closed on both success paths so the list does not stay in its
                // loading state.
                ptrListView.onRefreshComplete();
            }

            @Override
            public void fail(String code, String description) {
                // Rolls back a failed pull-up: with page 3 loaded, pull-up asks for 4 and fails,
                // page returns to 3, and the next pull-up asks for 4 again.
                if ("2".equals(type)) OwnerLaunchAct.this.page--;
                ptrListView.onRefreshComplete();
                adapter.notifyDataSetChanged();
                showToast(description);
            }
        });
    }

    private int nextPage() {
        return ++page;
    }

    @Override
    public void onClick(View v) {
    }
}
