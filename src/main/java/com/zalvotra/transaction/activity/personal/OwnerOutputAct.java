/*
 * Shows a paged, pull-to-refresh list of sold products for one of three sources picked by the
 * "from" extra: "ME" and "AuctionME" are the current user's sales and auctions, and "TA" is
 * another user's sales. onCreate wires the views, then initData loads page 1 into the shared
 * models list that backs the adapter. Pull gestures go through onRefresh, which uses the page and
 * loadMore fields to choose between replacing rows, appending rows or skipping the request. The
 * detail screen reports a refund decision through the static SuccessListener slot, and onComplete
 * answers by reloading page 1.
 */
package com.zalvotra.transaction.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.activity.vip.RatedAct;
import com.zalvotra.transaction.adapter.OnClickListener;
import com.zalvotra.transaction.adapter.OwnerOutputAdapter;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.ProductOutPutModel;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 卖出的商品列表
 */
public class OwnerOutputAct extends BaseActivity implements View.OnClickListener,OwnerOutputProductDetailAct.SuccessListener {

    private TitleBar titleBar;
    private PullToRefreshListView ptrListView;
    /**
     * The same list object is handed to the adapter and is only changed in place with clear and
     * addAll, never reassigned, so notifyDataSetChanged is enough to show new rows.
     */
    private List<ProductOutPutModel> models;
    private OwnerOutputAdapter adapter;
    private boolean loadMore;
    /**
     * Row views are wired by the adapter through this callback. The id and extras depend on type:
     * type_1 passes the buyer phone as a String, type_2 an int comment id, and type_3 the row
     * model in params[0]. A mismatched payload throws ClassCastException only when the view is
     * clicked.
     */
    private OnClickListener callback = new OnClickListener() {
        @Override
        public void callback(View view, Object id,Type type ,Object ... params) {
            // A new listener is set every time the adapter calls back, replacing the view's
            // previous one, so a reused row view acts on the payload of the row it now shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == Type.type_1){   //给买家打电话
                        String phone = (String) id;
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }else if(type == Type.type_2) { //打开评论框
                        int cid = (int) id;
                        Intent intent = new Intent(mContext, RatedAct.class);
                        intent.putExtra("from", "Product");
                        intent.putExtra("cid", cid);
                        startActivity(intent);
                    }else if(type == Type.type_3){ //点击发布物流
                        ProductOutPutModel model = (ProductOutPutModel) params[0];
                        Intent intent = new Intent(mContext,PublishWlAct.class);
                        intent.putExtra("ProductOutPutModel",model);
                        startActivity(intent);
                    }
                }
            });
        }
    };
    /**
     * Set from the launching intent in initTitleBar. Null or any value other than the three known
     * strings leaves the title unset and loads nothing.
     */
    private String from;
    /**
     * The 1-based page last requested by a pull gesture; onRefresh's parameter shadows this field.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_output);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // initTitleBar also assigns from, so it has to run before the adapter is built and before
        // initData, because both read from.
        initTitleBar();

        ptrListView = (PullToRefreshListView) findViewById(R.id.list_owner_output);
        setPullToRefDateDown(ptrListView);
        models = new ArrayList<>();
        adapter = new OwnerOutputAdapter(mContext, models, mApp, callback,from);
        ptrListView.setAdapter(adapter);

        initRefreshListener();

        initData();

        //----------------------------------监听卖家拒绝，同意成功------------------------------------------------
        OwnerOutputProductDetailAct.setSuccessListener(this);

        //点击item 进入我卖出的商品详情
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the seller's own lists open the detail screen; taps on "TA" rows do
                // nothing.
                if ("AuctionME".equals(from) || "ME".equals(from)) {
                    // The list position counts the pull-to-refresh header row, so tapping the
                    // first product gives position 1, which maps to adapter item 0.
                    ProductOutPutModel model = (ProductOutPutModel) adapter.getItem(position - 1);
                    Intent intent = new Intent(mContext, OwnerOutputProductDetailAct.class);
                    intent.putExtra("ProductOutPutModel",model);
                    startActivity(intent);
                }
            }
        });
    }



    private void initTitleBar() {
        from = getIntent().getStringExtra("from");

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

        // "ME" and "AuctionME" get the same title; an unknown value leaves the title unset.
        if ("ME".equals(from)) {
            titleBar.setTitle("我卖出的");
        }else if("TA".equals(from)) {
            titleBar.setTitle("TA卖出的");
        }else if ("AuctionME".equals(from)) {
            titleBar.setTitle("我卖出的");
        }
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
    }

    /**
     * This always loads page 1 and replaces the whole list, so paging starts again from page 1.
     * It runs from onCreate and again after a refund answer arrives through onComplete.
     */
    private void initData() {
        // Example: after pull-ups have reached page 3, a reload from onComplete sets page back to
        // 1, so the next pull-up requests page 2.
        page = 1;
        loadMore = false;
        if ("ME".equals(from)) {//我自己的商品
            // The page argument is the literal 1, not the field. This callback uses the
            // constructor with the context, true and TypeEnum.GETDATA, while onRefresh uses the
            // no-argument constructor. Unlike onRefresh, an empty result here clears the rows.
            ManagerEngine.getSingleton().getUserManager().getCommodityByMySell(mApp.getUserView().getToken(), mApp.getUserView().getId(), 1,
                    new ActivityTaskCallback<List<ProductOutPutModel>>(mContext,true, TypeEnum.GETDATA) {
                @Override
                public void success(List<ProductOutPutModel> productOutPutModels) {
                    models.clear();
                    models.addAll(productOutPutModels);
                    adapter.notifyDataSetChanged();
                }
            });

        } else if ("TA".equals(from)) { //他人的商品
            // Without a "userId" extra this falls back to the current user's id, so the other-user
            // query then lists the current user's own sales.
            int userId = getIntent().getIntExtra("userId", mUser.getId());
            ManagerEngine.getSingleton().getUserManager().getCommodityByHisSell(userId, 1,
                    new ActivityTaskCallback<List<ProductOutPutModel>>(mContext,true, TypeEnum.GETDATA) {
                @Override
                public void success(List<ProductOutPutModel> productOutPutModels) {
                    models.clear();
                    models.addAll(productOutPutModels);
                    adapter.notifyDataSetChanged();
                }
            });

        } else if ("AuctionME".equals(from)) { //我的拍卖的商品
            ManagerEngine.getSingleton().getUserManager().getCommodityAuctionByMySell(
                    mUser.getToken(),mUser.getId(),1,
                    new ActivityTaskCallback<List<ProductOutPutModel>>(mContext,true,TypeEnum.GETDATA) {
                        @Override
                        public void success(List<ProductOutPutModel> productOutPutModels) {
                            models.clear();
                            models.addAll(productOutPutModels);
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void initRefreshListener() {
        //设置可以下拉刷新和上拉加载更多
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Resetting page keeps the counter in step with the rows being replaced, so a
                // later pull-up asks for page 2.
                page = 1;
                onRefresh("1", page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // page is advanced before the request. A failed load rolls it back; an empty one
                // does not.
                page = nextPage();
                onRefresh("2", page);
            }
        });
    }

    /**
     * type "1" is a pull-down, which replaces the rows. Any other value is a pull-up, which
     * appends them. The page parameter shadows the field. loadMore means an earlier append came
     * back empty: further pull-ups send no request until a pull-down or initData clears the flag.
     */
    public void onRefresh(final String type, int page) {

        if ("1".equals(type)) {
            loadMore = false;
        } else if (loadMore) {
            // The gesture still has to be ended with onRefreshComplete, here after a 1000 ms
            // delay. The caller has already advanced page, and this path does not roll it back, so
            // each blocked pull-up raises page by one; only a pull-down resets it.
            ptrListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrListView.onRefreshComplete();
                }
            }, 1000);
            return;
        }

        if ("ME".equals(from)) {//我自己
            ManagerEngine.getSingleton().getUserManager().getCommodityByMySell(mApp.getUserView().getToken(), mApp.getUserView().getId(), page,
                    new ActivityTaskCallback<List<ProductOutPutModel>>() {

                @Override
                public void success(List<ProductOutPutModel> productOutPutModels) {
                    // A null or empty page leaves the current rows untouched and sets loadMore,
                    // even on a pull-down. That blocks later pull-ups until the next pull-down or
                    // reload.
                    if (productOutPutModels != null && productOutPutModels.size() > 0) {
                        // Example: a pull-up for page 2 that returns 10 rows appends them after
                        // page 1's rows, while the same answer to a pull-down replaces the list
                        // with those 10.
                        if ("1".equals(type)) {
                            models.clear();
                            models.addAll(productOutPutModels);
                        } else {
                            models.addAll(productOutPutModels);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        loadMore = true;
                    }
                    ptrListView.onRefreshComplete();
                }

                @Override
                public void fail(String code,String description) {
                    // Only a pull-up rolls the counter back, because only a pull-up advanced it
                    // beforehand. The field is named through OwnerOutputAct.this because the
                    // parameter shadows it. Example: a pull-up from page 2 sets page to 3, and a
                    // failure returns it to 2, so the next pull-up requests page 3 again.
                    if ("2".equals(type)) OwnerOutputAct.this.page--;
                    ptrListView.onRefreshComplete();
                    adapter.notifyDataSetChanged();

                    // super.fail runs only after the list has left its refreshing state.
                    super.fail(code, description);
                }
            });

        } else if ("TA".equals(from)) { //他人的商品
            // Same fallback to the current user's id as in initData.
            int userId = getIntent().getIntExtra("userId", mUser.getId());
            ManagerEngine.getSingleton().getUserManager().getCommodityByHisSell(userId, page, new ActivityTaskCallback<List<ProductOutPutModel>>() {
                @Override
                public void success(List<ProductOutPutModel> productOutPutModels) {
                    // Same empty-page rule as the "ME" branch: the rows stay as they are and
                    // loadMore is set.
                    if (productOutPutModels != null && productOutPutModels.size() > 0) {
                        if ("1".equals(type)) {
                            models.clear();
                            models.addAll(productOutPutModels);
                        } else {
                            models.addAll(productOutPutModels);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        loadMore = true;
                    }
                    ptrListView.onRefreshComplete();
                }

                @Override
                public void fail(String code,String description) {
                    // Same pull-up rollback as the "ME" branch.
                    if ("2".equals(type)) OwnerOutputAct.this.page--;
                    ptrListView.onRefreshComplete();
                    adapter.notifyDataSetChanged();

                    super.fail(code, description);
                }
            });
        } else if ("AuctionME".equals(from)) { //我的拍卖的商品

            ManagerEngine.getSingleton().getUserManager().getCommodityAuctionByMySell(mUser.getToken(), mUser.getId(), page,
                    new ActivityTaskCallback<List<ProductOutPutModel>>() {
                        @Override
                        public void success(List<ProductOutPutModel> productOutPutModels) {
                            // Same empty-page rule as the "ME" branch.
                            if (productOutPutModels != null && productOutPutModels.size() > 0) {
                                if ("1".equals(type)) {
                                    models.clear();
                                    models.addAll(productOutPutModels);
                                } else {
                                    models.addAll(productOutPutModels);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                loadMore = true;
                            }
                            ptrListView.onRefreshComplete();
                        }

                        @Override
                        public void fail(String code, String description) {
                            // Same pull-up rollback as the "ME" branch.
                            if ("2".equals(type)) OwnerOutputAct.this.page--;
                            ptrListView.onRefreshComplete();
                            adapter.notifyDataSetChanged();

                            super.fail(code, description);
                        }
                    });
        }
    }

    /**
     * Pre-increments the field and returns the new value; onPullUpToRefresh is its only caller and
     * the only place page grows.
     */
    private int nextPage() {
        ++page;
        return page;
    }


    //卖家同意或拒绝退款后 刷新页面
    @Override
    public void onComplete() {
        // Runs inside the detail screen's success callback while that screen is still in front, so
        // this list is already reloaded when the user goes back.
        initData();
    }

    @Override
    protected void onDestroy() {
        // The listener is static: a finished screen leaves it, so it does not keep the screen.
        if (OwnerOutputProductDetailAct.mListener == this) OwnerOutputProductDetailAct.setSuccessListener(null);
        super.onDestroy();
    }
}
