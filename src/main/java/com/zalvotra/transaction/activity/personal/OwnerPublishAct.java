/*
 * Shows a paged, pull-to-refresh list of products published either by another user ("TA") or by
 * the signed-in user ("ME"), chosen by the "from" intent extra. onCreate wires the adapter to the
 * shared models list and then loads page 1. Pull-down calls onRefresh with type "1" to reload from
 * page 1, and pull-up calls it with type "2" to append the next page. The page and loadMore fields
 * carry the paging state between these calls. When "from" is neither value, no title is set and no
 * request is ever made.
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
import com.zalvotra.transaction.activity.product.ProductDetailAct;
import com.zalvotra.transaction.adapter.OwnerPublishAdapter;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.ProductModel;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class OwnerPublishAct extends BaseActivity implements View.OnClickListener {


    private PullToRefreshListView ptrListView;
    private OwnerPublishAdapter adapter;
    /**
     * Backing list handed to the adapter in onCreate. It is never reassigned, only cleared and
     * refilled in place, so the adapter always reads the current contents.
     */
    private List<ProductModel> models;

    private TitleBar titleBar;

    /**
     * TA/ME
     * 判断是TA的还是自己的动态,如果是TA的,从Intent中取得他的ID
     */
    private String from; //TA/ME

    /**
     * Set to true when a page comes back empty. After that, each pull-up is cut short in onRefresh
     * until a pull-down clears it again.
     */
    private boolean loadMore;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_publish);


        models = new ArrayList<>();
        adapter = new OwnerPublishAdapter(mContext, models, mApp);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // initTitleBar also reads the "from" extra, so it has to run before initData and
        // onRefresh, which both branch on that value.
        initTitleBar();

        ptrListView = (PullToRefreshListView) findViewById(R.id.list_owner_publish);
        setPullToRefDateDown(ptrListView);
        ptrListView.setAdapter(adapter);

        initRefreshListener();

        initData();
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
        if ("TA".equals(from)){
            titleBar.setTitle("TA售卖的");
        }else if("ME".equals(from)){
            titleBar.setTitle("我发布的");
        }
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
    }

    private void initData() {

        if ("TA".equals(from)){
            // If the "userId" extra is missing, this falls back to the signed-in user's own id.
            int userId = getIntent().getIntExtra("userId", mUser.getId());
            // The first load always asks for page 1, which matches the starting value of the page
            // field.
            ManagerEngine.getSingleton().getUserManager().getCommodityByHisSelling(userId, 1
                    , new ActivityTaskCallback<List<ProductModel>>(mContext, true, TypeEnum.GETDATA) {
                        @Override
                        public void success(List<ProductModel> models) {
                            // The list is refilled in place rather than replaced, because the
                            // adapter keeps a reference to this exact list object.
                            OwnerPublishAct.this.models.clear();
                            OwnerPublishAct.this.models.addAll(models);
                            adapter.notifyDataSetChanged();
                        }
                    });
        }else if("ME".equals(from)){
            ManagerEngine.getSingleton().getUserManager().getCommodityByMySend(mApp.getUserView().getToken(), mApp.getUserView().getId(), 1
                    , new ActivityTaskCallback<List<ProductModel>>(mContext, true, TypeEnum.GETDATA) {
                        @Override
                        public void success(List<ProductModel> models) {
                            OwnerPublishAct.this.models.clear();
                            OwnerPublishAct.this.models.addAll(models);
                            adapter.notifyDataSetChanged();
                        }
                    });
        }


        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the list's header row, so one is subtracted to get the
                // adapter index. For example, a tap on the first product arrives as position 1 and
                // reads item 0.
                ProductModel model = (ProductModel) adapter.getItem(position-1);
                Intent i = new Intent(mContext, ProductDetailAct.class);
                i.putExtra("from", "review");
                i.putExtra("productID", model.getId());
                startActivity(i);
            }
        });

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Number of the last page requested. Pull-down resets it to 1, pull-up increments it, and a
     * failed pull-up steps it back.
     */
    private int page = 1;

    private void initRefreshListener() {

        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {// 下拉刷新
                page = 1;
                onRefresh("1", page);
            }


            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 上拉加载更多
                // nextPage raises the field before the request goes out. For example, after pages
                // 1 and 2 have loaded, this requests page 3.
                page = nextPage();
                onRefresh("2", page);
            }
        });
    }

    /**
     * The page parameter shadows the field, so the requests use the value passed in. Type "1"
     * replaces the list and any other type appends to it.
     */
    public void onRefresh(final String type, int page) {

        if ("1".equals(type)) {
            // A pull-down clears the end-of-list flag, so paging can resume once the data changes.
            loadMore = false;
        } else {
            if (loadMore) {
                // No request is made once the end has been reached. The refresh indicator is
                // simply closed after 1000 ms.
                ptrListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrListView.onRefreshComplete();
                    }
                }, 1000);

                return;
            }
        }

        if ("TA".equals(from)){
            int userId = getIntent().getIntExtra("userId", mUser.getId());
            ManagerEngine.getSingleton().getUserManager().getCommodityByHisSelling(userId, page, new ActivityTaskCallback<List<ProductModel>>() {
                @Override
                public void success(List<ProductModel> productModels) {
                    // An empty or null page leaves the list as it was and marks the end of paging,
                    // even on a pull-down.
                    if (productModels != null && productModels.size() > 0) {
                        if ("1".equals(type)) {
                            models.clear();
                            models.addAll(productModels);
                        } else {
                            models.addAll(productModels);
                        }
                        adapter.notifyDataSetChanged();
                    } else
                        loadMore = true;

                    ptrListView.onRefreshComplete();
                }

                @Override
                public void fail(String code, String description) {
                    // A failed pull-up undoes the increment. For example, if page 3 fails, the
                    // field goes back to 2 and the next pull-up asks for page 3 again.
                    if ("2".equals(type)) OwnerPublishAct.this.page--;
                    ptrListView.onRefreshComplete();
                    adapter.notifyDataSetChanged();

                    super.fail(code, description);
                }
            });
        }else if("ME".equals(from)){
            ManagerEngine.getSingleton().getUserManager().getCommodityByMySend(mApp.getUserView().getToken(), mApp.getUserView().getId(), page, new ActivityTaskCallback<List<ProductModel>>() {
                @Override
                public void success(List<ProductModel> productModels) {
                    if (productModels != null && productModels.size() > 0) {
                        if ("1".equals(type)) {
                            models.clear();
                            models.addAll(productModels);
                        } else {
                            models.addAll(productModels);
                        }
                        adapter.notifyDataSetChanged();
                    } else
                        loadMore = true;

                    ptrListView.onRefreshComplete();
                }

                @Override
                public void fail(String code, String description) {
                    // Same rollback as in the "TA" branch, so a retry asks for the page that
                    // failed.
                    if ("2".equals(type)) OwnerPublishAct.this.page--;
                    ptrListView.onRefreshComplete();
                    adapter.notifyDataSetChanged();

                    super.fail(code, description);
                }
            });
        }


    }

    /**
     * Pre-increments the shared page field and returns the new value.
     */
    private int nextPage() {
        ++page;
        return page;
    }


}
