/*
 * Lists the auctions the current user joined, paged from the user manager and shown through
 * OwnerJoinAdapter in a pull-to-refresh list. onCreate first starts a default-address lookup that
 * stores the address on mUser, and then initTitleBar loads page 1 with a loading indicator. A
 * pull-down reloads page 1 and replaces the rows. A pull-up fetches the next page and appends it,
 * until an empty page sets loadMore and later pull-ups stop asking the server. Tapping a row opens
 * the launch detail screen or the won-item screen, or shows a toast, chosen by the row's results
 * code.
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
import com.zalvotra.transaction.adapter.OwnerJoinAdapter;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.AddressModel;
import com.zalvotra.transaction.server.model.ProductJoinModel;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class OwnerJoinAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    /**
     * Set once a fetch comes back null or empty; while it is true a pull-up only closes its
     * indicator, and only a pull-down clears it.
     */
    private boolean loadMore;
    /**
     * The page last requested: a pull-down resets it to 1, a pull-up advances it, and a failed
     * pull-up takes it back by one.
     */
    private int page = 1;
    private PullToRefreshListView ptrListView;
    private OwnerJoinAdapter adapter;
    private List<ProductJoinModel> models;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_join);
        // Starts the default-address lookup before the list load; nothing in this screen waits for
        // it to finish.
        initData();
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // initTitleBar also fires the first page request, whose callback fills models and adapter,
        // yet those are assigned only a few lines below; this order relies on the result arriving
        // after onCreate returns.
        initTitleBar();
        ptrListView = (PullToRefreshListView) findViewById(R.id.list_owner_join);
        setPullToRefDateDown(ptrListView);
        models = new ArrayList<>();
        adapter = new OwnerJoinAdapter(mContext, models, mApp);
        ptrListView.setAdapter(adapter);
        initRefreshListener();
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // PullToRefreshListView counts its refresh header as row 0, so position 1 maps to
                // adapter item 0.
                ProductJoinModel model = (ProductJoinModel) adapter.getItem(position - 1);
                // Results 2 opens the launch detail with the item id and "from" set to "ta", 1
                // hands the whole model to the won-item screen, 3 and 4 only show a toast, and any
                // other value does nothing.
                if (model.getResults() == 2) {
                    Intent intent = new Intent(mContext, OwnerLaunchProductDetailAct.class);
                    intent.putExtra("cid", model.getId());
                    intent.putExtra("from", "ta");
                    startActivity(intent);
                } else if (model.getResults() == 3) {
                    showToast("您没有拍到，请耐心等待下次！");
                } else if (model.getResults() == 1) {
                    Intent intent = new Intent(mContext, OwnerJoinTonedAct.class);
                    intent.putExtra("product", model);
                    startActivity(intent);
                } else if (model.getResults() == 4) {
                    showToast("您已经拍中，耐心等待货物！");
                }
            }
        });

    }

    private void initData() {
        ManagerEngine.getSingleton().getUserManager().getUserAddressByUserId(mApp.getUserView().getToken(), mApp.getUserView().getId(), new ActivityTaskCallback<List<AddressModel>>() {

            @Override
            public void success(List<AddressModel> addressModels) {
                if (addressModels != null && addressModels.size() > 0) {
                    for (AddressModel addressModel : addressModels) {
                        // Only an address flagged "1" whose type is not 2 is stored; if several
                        // qualify, each overwrites the one before, so the last in the list wins,
                        // and a null or empty list leaves mUser unchanged.
                        if ("1".equals(addressModel.getDefaultAddress())) {
                            if (addressModel.getType() != 2) {

                                mUser.setUserAddressEn(addressModel);
                            }
                        }
                    }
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
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle("我参与的");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
        // Unlike onRefresh, this first-load callback replaces the rows without a size check and
        // touches neither loadMore nor the refresh indicator, while page stays at its initial 1.
        ManagerEngine.getSingleton().getUserManager().getCommodityAuctionByMyJoin(mUser.getToken(), mUser.getId(), 1, new ActivityTaskCallback<List<ProductJoinModel>>(mContext, true, TypeEnum.GETDATA) {
            @Override
            public void success(List<ProductJoinModel> productJoinModels) {
                models.clear();
                models.addAll(productJoinModels);
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onClick(View v) {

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
                // nextPage already writes the field, so this assignment stores the same value; for
                // example, page 2 becomes 3 and page 3 is requested.
                page = nextPage();
                onRefresh("2", page);
            }
        });
    }

    /**
     * The page argument shadows the field: the request uses the value passed in, while the failure
     * path adjusts the field itself.
     */
    public void onRefresh(final String type, int page) {
        if ("1".equals(type)) {
            loadMore = false;
        } else if (loadMore) {
            ptrListView.postDelayed(new Runnable() {
                public void run() {
                    ptrListView.onRefreshComplete();
                }
            }, 1000);
            return;
        }
        ManagerEngine.getSingleton().getUserManager().getCommodityAuctionByMyJoin(mUser.getToken(), mUser.getId(), page, new ActivityTaskCallback<List<ProductJoinModel>>() {
            @Override
            public void success(List<ProductJoinModel> productJoinModels) {
                // A non-empty page replaces the rows on pull-down and is appended on pull-up; an
                // empty or null page, from either direction, leaves the rows as they were and
                // marks the list as exhausted.
                if (productJoinModels != null && productJoinModels.size() > 0) {
                    if ("1".equals(type)) {
                        models.clear();
                        models.addAll(productJoinModels);
                    } else {
                        models.addAll(productJoinModels);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    loadMore = true;
                }
                // The indicator is closed on every success path, whether or not the page had rows.
                ptrListView.onRefreshComplete();
            }

            @Override
            public void fail(String eCode, String eMessage) {
                // On failure the list keeps its rows, the indicator is closed and a pull-up's
                // page is taken back.
                if ("2".equals(type)) OwnerJoinAct.this.page--;
                ptrListView.onRefreshComplete();
                adapter.notifyDataSetChanged();
                showToast(eMessage);
            }
        });
    }

    /**
     * Pre-increments the field and returns the new value, so a page of 1 becomes 2.
     */
    private int nextPage() {
        return ++page;
    }
}
