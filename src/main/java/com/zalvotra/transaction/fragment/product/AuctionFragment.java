/*
 * Shows auction products in a pull-to-refresh list and keeps the list in step with the server and
 * with app broadcasts. onCreateView builds the list, adapter and listeners, registers a broadcast
 * receiver and requests page 1. Pull-down reloads page 1, pull-up appends the next page, and a
 * LOADING_DATA or SEARCH_AUCTION_DATA broadcast resets paging and reloads page 1 with a new
 * address and key. The refresh listener, the receiver and the network callbacks all share the
 * models list, page, loadMore, key and address. Row, grid and user taps open ProductDetailAct or
 * UserInfoAct, and detail screens are tagged with from=auction.
 */
package com.zalvotra.transaction.fragment.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.product.ProductDetailAct;
import com.zalvotra.transaction.activity.vip.UserInfoAct;
import com.zalvotra.transaction.adapter.AuctionAdapter;
import com.zalvotra.transaction.adapter.OnClickListener;
import com.zalvotra.transaction.fragment.BaseFragment;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.ProductModel;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.MyGrideView;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞拍
 */
public class AuctionFragment extends BaseFragment {

    /**
     * The single list the adapter is built on. Every load clears or appends to this same instance
     * and then calls notifyDataSetChanged; nothing assigns a new list after onCreateView.
     */
    private List<ProductModel> models;
    private AuctionAdapter adapter;
    private PullToRefreshListView ptrListView;

    /**
     * The adapter passes row views here with the row's product id, and the fragment attaches
     * navigation to them. For type_2, a click on the view opens UserInfoAct for the ProductModel
     * in param[0]. For type_3, the view is a MyGrideView whose taps open the product. Other types
     * attach nothing, but id is cast to Integer first, so it must be an Integer for every type.
     */
    private OnClickListener callback = new OnClickListener() {
        @Override
        public void callback(View view, Object id, Type type, Object... param) {
            final int productID = (Integer) id;
            if (type == Type.type_2) {
                final ProductModel model = (ProductModel) param[0];
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, UserInfoAct.class);
                        intent.putExtra("userId", model.getuId());
                        startActivity(intent);
                    }
                });
            } else if (type == Type.type_3) {
                MyGrideView gv = (MyGrideView) view;
                // Touches that the grid reports through this listener open the same detail screen
                // as a cell tap, with from=auction and the row's productID.
                gv.setOnTouchInvalidPositionListener(new MyGrideView.OnTouchInvalidPositionListener() {
                    @Override
                    public boolean onTouchInvalidPosition(int motionEvent) {
                        Intent intent = new Intent(mContext, ProductDetailAct.class);
                        intent.putExtra("from", "auction");
                        intent.putExtra("productID", productID);
                        startActivity(intent);
                        return false;
                    }
                });

                // Every cell opens the row's product, not a per-cell item: productID is captured
                // from the callback and the position i is not used.
                gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Intent intent = new Intent(mContext, ProductDetailAct.class);
                        intent.putExtra("from", "auction");
                        intent.putExtra("productID", productID);
                        startActivity(intent);
                    }
                });
            }
        }
    };
    private LoadDataBroadcastReceiver receiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auction, null);
        // Created before the adapter, so the adapter and every later load share this one list.
        models = new ArrayList<>();
        registerReceiver();
        ptrListView = (PullToRefreshListView) view.findViewById(R.id.list_auction_product);
        setPullToRefDateDown(ptrListView);
        initRefreshListener();
        initListener();
        adapter = new AuctionAdapter(mContext, models, callback, mApp);
        ptrListView.setAdapter(adapter);

        // Initial load of page 1 with an empty key and address; a null result leaves the list
        // empty. It does not change page or loadMore. Unlike onRefresh, it passes mContext, true
        // and GETDATA to the callback.
        ManagerEngine.getSingleton().getProductManager().getCommodityByGoods(1, "", "", 2, new ActivityTaskCallback<List<ProductModel>>(mContext, true, TypeEnum.GETDATA) {
            @Override
            public void success(List<ProductModel> productModels) {
                models.clear();
                if (null != productModels) {
                    models.addAll(productModels);
                }
                adapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    private void initListener() {
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is shifted by one before indexing models, so position 1 opens
                // models.get(0) and position 3 opens models.get(2).
                ProductModel model = models.get(i - 1);
                Intent intent = new Intent(mContext, ProductDetailAct.class);
                intent.putExtra("productID", model.getId());
                intent.putExtra("from", "auction");//区分不同页面
                startActivity(intent);
            }
        });
    }

    /**
     * Only LOADING_DATA and SEARCH_AUCTION_DATA reach this fragment. It registers on the activity
     * and unregisters in onDestroyView, so each view has one.
     */
    private void registerReceiver() {
        receiver = new LoadDataBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addAction("LOADING_DATA");
        filter.addAction("SEARCH_AUCTION_DATA");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext.unregisterReceiver(receiver);
    }


    /**
     * This is set when a page comes back null or empty. While it is set, pull-up sends no request.
     * A pull-down or a broadcast clears it.
     */
    private boolean loadMore;

    private void initRefreshListener() {
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Pull-down always restarts paging at 1, and onRefresh with type 1 clears
                // loadMore.
                page = 1;
                onRefresh("1", page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // page is advanced before the request is made. Example: with page 3 loaded,
                // pull-up asks for 4, and a failure steps it back to 3. While loadMore is set,
                // onRefresh returns early but the increment has already happened; a pull-down or
                // broadcast sets page back to 1.
                page = nextPage();
                onRefresh("2", page);
            }
        });
    }

    /**
     * A type of "1" replaces the list and any other value appends. Both keep to the last search
     * key, which a reload broadcast clears.
     */
    public void onRefresh(final String type, int page) {
        if ("1".equals(type)) {
            loadMore = false;
        } else if (loadMore) {
            ptrListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrListView.onRefreshComplete();
                }
            }, 1000);
            return;
        }

        // The page argument, not the field, is sent. The fourth argument is 2 in every request of
        // this class. This callback uses the no-argument constructor, unlike the initial load and
        // the search.
        ManagerEngine.getSingleton().getProductManager().getCommodityByGoods(page, key, address, 2, new ActivityTaskCallback<List<ProductModel>>() {
            @Override
            public void success(List<ProductModel> productModels) {
                // A null or empty page blocks further pull-ups; on pull-down it empties the list.
                if (null != productModels && productModels.size() > 0) {
                    // Example: with 10 rows shown, a pull-up page of 10 makes 20 rows, while a
                    // pull-down page of 10 replaces them with those 10.
                    if ("1".equals(type)) {
                        models.clear();
                        models.addAll(productModels);
                    } else {
                        models.addAll(productModels);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    if ("1".equals(type)) {
                        models.clear();
                        adapter.notifyDataSetChanged();
                    }
                    loadMore = true;
                }
                // The indicator is ended on every success, whether data came back or not.
                ptrListView.onRefreshComplete();
            }

            @Override
            public void fail(String code, String description) {
                // A failure also ends the refresh before the shared handling in super.fail runs. A
                // failed pull-up steps page back, so the next one asks for the same page.
                if ("2".equals(type)) AuctionFragment.this.page--;
                ptrListView.onRefreshComplete();
                adapter.notifyDataSetChanged();
                super.fail(code, description);
            }
        });
    }

    /**
     * This is the last page loaded or being loaded. nextPage increments before returning, so the
     * first pull-up asks for page 2.
     */
    private int page = 1;

    private int nextPage() {
        page++;
        return page;
    }

    /**
     * Location filter sent with each pull refresh. Only the broadcast receiver assigns it.
     */
    private String address = "";

    /**
     * The key of the search the list shows, "" for none. Pull refreshes send it with the address.
     */
    private String key = "";

    /**
     * Resets paging before loading, so the next pull-up after a broadcast asks for page 2 of the
     * new result set.
     */
    private class LoadDataBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This runs before the action check, so a search broadcast also changes the address.
            // It is null when the extra is absent. Either broadcast loads page 1 afresh.
            address = intent.getStringExtra("address");
            page = 1;
            loadMore = false;
            if ("LOADING_DATA".equals(action)) {
                // This reloads page 1 without a key and replaces the list.
                key = "";
                // A null result leaves the list empty. This load neither sets loadMore nor calls
                // onRefreshComplete.
                ManagerEngine.getSingleton().getProductManager().getCommodityByGoods(1, "", address, 2, new ActivityTaskCallback<List<ProductModel>>() {

                    @Override
                    public void success(List<ProductModel> productModels) {
                        models.clear();
                        if (null != productModels) {
                            models.addAll(productModels);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            } else if ("SEARCH_AUCTION_DATA".equals(action)) {
                // The new key replaces any earlier one and is sent by later pull refreshes;
                // getStringExtra returns null if the extra is missing.
                key = intent.getStringExtra("key");
                // Unlike the reload above, this callback gets mContext, true and TypeEnum.SEARCH.
                ManagerEngine.getSingleton().getProductManager().getCommodityByGoods(1, key, address, 2, new ActivityTaskCallback<List<ProductModel>>(mContext, true, TypeEnum.SEARCH) {
                    @Override
                    public void success(List<ProductModel> productModels) {
                        models.clear();
                        if (null != productModels) {
                            models.addAll(productModels);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

}
