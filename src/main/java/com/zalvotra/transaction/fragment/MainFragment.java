/*
 * Shows the home screen: a banner of four images, a paged product list inside a pull-to-refresh
 * scroll view, and a keyword search. onCreateView builds the views and shares one models list with
 * the adapter. onActivityCreated then loads the banner and the first page. Pull-down, pull-up and
 * search all request through searchList and mutate models in place before notifying the adapter.
 * The page, searchKey and loadMore fields carry the paging state between those requests. Taps on
 * list rows, shop areas and image grids open the shop or product detail screens.
 */
package com.zalvotra.transaction.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.product.ProductDetailAct;
import com.zalvotra.transaction.activity.vip.UserInfoAct;
import com.zalvotra.transaction.adapter.MainAdapterTest;
import com.zalvotra.transaction.adapter.OnClickListener;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.HotImgModel;
import com.zalvotra.transaction.server.model.ProductModel;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.MyGrideView;
import com.zalvotra.transaction.view.MyListView;
import com.zalvotra.transaction.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment implements View.OnClickListener, BGABanner.Adapter, BGABanner.OnItemClickListener {

    private TitleBar titleBar;
    private BGABanner banner;
    private MyListView myListView;
    private PullToRefreshScrollView ptrScrollView;//刷新加载
    private List<ProductModel> models;//商品列表数据
    private MainAdapterTest adapter;//商品列表数据适配器

    private EditText et_search;//搜索关键字输入框
    private TextView search;//搜索按钮

    /**
     * Handed to the adapter, which calls it per row with a row view, a position as id and the
     * row's ProductModel in params[0]. type_2 arms the user area to open that shop; type_3 arms
     * the image grid so both an item tap and a touch outside any item open the product detail.
     * Other types are ignored.
     */
    private OnClickListener callback = new OnClickListener() {
        @Override
        public void callback(View view, Object id, Type type, Object... params) {
            // Throws ClassCastException if the adapter passes a non-Integer id.
            int position = (int) id;
            final ProductModel model = (ProductModel) params[0];
            if (type == Type.type_2) { //点击用户区域
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, UserInfoAct.class);
                        intent.putExtra("userId", model.getuId()); //传店铺拥有着id到店铺页面
                        startActivity(intent);
                    }
                });
            } else if (type == Type.type_3) { //点击图片区域
                MyGrideView mgv =(MyGrideView) view;
                //若没有点中本行中的item，则将事件执行到itemLayout的点击事件
                mgv.setOnTouchInvalidPositionListener(new MyGrideView.OnTouchInvalidPositionListener() {
                    @Override
                    public boolean onTouchInvalidPosition(int motionEvent) {
                        // Both branches put the same productID; only the "from" extra differs,
                        // telling ProductDetailAct whether the product is normal or an auction.
                        Intent intent = new Intent(mContext, ProductDetailAct.class);
                        //商品类型：1为普通，其余为拍卖
                        if (1 == model.getType()) { //普通商品
                            intent.putExtra("from", "normal");
                            intent.putExtra("productID",model.getId());
                        } else { //拍卖
                            intent.putExtra("from", "auction");
                            intent.putExtra("productID",model.getId());
                        }
                        startActivity(intent);
                        return false;
                    }
                });
            //点击item
                mgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(mContext, ProductDetailAct.class);
                        //商品类型：1为普通，其余为拍卖
                        if (1 == model.getType()) { //普通商品
                            intent.putExtra("from", "normal");
                            intent.putExtra("productID",model.getId());
                        } else { //拍卖
                            intent.putExtra("from", "auction");
                            intent.putExtra("productID",model.getId());
                        }
                        startActivity(intent);
                    }
                });


            }
        }
    };
    /**
     * Set when a page request returns null. While it is set, pull-up requests are skipped until a
     * pull down or a search clears it.
     */
    private boolean loadMore;
    /**
     * Holds the page last requested, not the page last loaded; nextPage advances it before each
     * pull-up request.
     */
    private int page = 1;
    /** The key of the search the list shows, "" for none. Pull-ups keep to it; a pull down clears it. */
    private String searchKey = "";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the banner, adapter and scroll view that initData's
        // callbacks touch already exist.
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_main, null);
        // This list instance is passed to the adapter below, so every later update must clear or
        // add to it rather than replace the reference.
        models = new ArrayList<>();
        titleBar = (TitleBar) fragmentView.findViewById(R.id.title_bar);
        myListView = (MyListView) fragmentView.findViewById(R.id.list_main_product);

        ptrScrollView = (PullToRefreshScrollView) fragmentView.findViewById(R.id.ptrScrollView);
        // Labels the pull-up footer and stamps the last-updated time before the refresh listener
        // is attached.
        setPullToRefDateDown(ptrScrollView);
        initRefreshListener();
        adapter = new MainAdapterTest(mContext, models, callback, mApp);
        myListView.setAdapter(adapter);

        et_search = (EditText) fragmentView.findViewById(R.id.et_search);
        search = (TextView) fragmentView.findViewById(R.id.search);
        search.setOnClickListener(this);
        banner = (BGABanner) fragmentView.findViewById(R.id.banner_main_rotate);
        banner.setOnItemClickListener(this);
        initTitleBar();
        initListener();

        return fragmentView;
    }

    private void initRefreshListener() {
        // Pull down resets paging to page 1 and clears the search box and key. Pull up advances
        // page before requesting, so the first load-more asks for page 2.
        ptrScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                //初始化搜索框
                et_search.setText("");
                searchKey = "";
                page =1;
                onRefresh("1",page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                page = nextPage();
                onRefresh("2",page);
            }
        });
    }



    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initListener() {
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, ProductDetailAct.class);
                // Position indexes models directly, which assumes the list view has no header
                // rows.
                ProductModel model = models.get(position);
                //商品类型：1为普通，其余为拍卖
                if (1 == model.getType()) { //普通商品
                    intent.putExtra("from", "normal");
                    intent.putExtra("productID",model.getId());
                } else { //拍卖
                    intent.putExtra("from", "auction");
                    intent.putExtra("productID",model.getId());
                }
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // A new view starts again at unsearched page 1.
        page = 1;
        searchKey = "";
        //获取轮播图的借口存放
        final List<String> hotList = new ArrayList<>();
        // The banner gets its adapter only after the image call succeeds, so fillBannerItem is
        // never called before there is data to fill.
        ManagerEngine.getSingleton().getHomeManager().getImg(new ActivityTaskCallback<HotImgModel>() {
            @Override
            public void success(HotImgModel hotImgModel) {
                // Always four entries, including any null photo fields, so the banner shows four
                // pages.
                hotList.add(hotImgModel.getPhoto1());
                hotList.add(hotImgModel.getPhoto2());
                hotList.add(hotImgModel.getPhoto3());
                hotList.add(hotImgModel.getPhoto4());
                banner.setAdapter(MainFragment.this);
                banner.setData(hotList, null);
            }
        });
        //获取首页的数据

        ManagerEngine.getSingleton().getHomeManager().getList(1,new ActivityTaskCallback<List<ProductModel>>(mContext,true,TypeEnum.GETDATA){
            @Override
            public void success(List<ProductModel> productModels) {
                models.clear();
                if (productModels != null) {
                    models.addAll(productModels);
                }
                adapter.notifyDataSetChanged();
                onRefresh("1",1);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the search button is registered with this listener; other ids fall through the
            // switch unchanged.
            case R.id.search:
                //隐藏键盘
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                //搜索按钮
                String search_key = et_search.getText().toString();

                if (TextUtils.isEmpty(search_key)) {
                    showToast("请输入搜索关键字");
                } else {
                    //刷新列表
                    ManagerEngine.getSingleton().getHomeManager().searchList(1, search_key, new ActivityTaskCallback<List<ProductModel>>(mContext, true,TypeEnum.SEARCH) {
                        @Override
                        public void success(List<ProductModel> productModels) {
                            // An empty result keeps the current list and only shows a toast.
                            // Results restart paging at page 1, and pull-ups then load more of them.
                            if (productModels != null && productModels.size() >0) {
                                // search_key is captured from the enclosing scope, so the key
                                // stored is the one typed when the button was pressed, not the
                                // box's current text.
                                searchKey = search_key;
                                page = 1;
                                loadMore = false;
                                models.clear();
                                models.addAll(productModels);
                                adapter.notifyDataSetChanged();
                            }else {
                                showToast("没有数据");
                            }
                        }
                    });
                }
                break;
        }
    }


    @Override
    public void fillBannerItem(BGABanner banner, View view, Object model, int position) {
        // model is one of the photo strings from hotList, loaded by Glide into the banner's
        // ImageView; the same drawable is shown while loading and on error.
        Glide.with(getActivity())
                .load(model)
                .placeholder(R.drawable.sy_shangpintu1)
                .error(R.drawable.sy_shangpintu1)
                .into((ImageView) view);
    }

    @Override
    public void onBannerItemClick(BGABanner banner, View view, Object model, int position) {
        // The toast shows the tapped banner item's model, which is one of the photo strings.
        Toast.makeText(mContext, model.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * type "1" replaces the list with page 1; type "2" appends the given page. The page parameter
     * hides the field, which is why fail writes MainFragment.this.page.
     */
    public void onRefresh(final String type,int page) {
        if ("1".equals(type)){
            loadMore= false;
        }else if(loadMore){
            // While loadMore is set, a pull-up sends no request; the indicator is closed after
            // 1000 ms so it still shows briefly before snapping back.
            ptrScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrScrollView.onRefreshComplete();
                }
            },1000);
            return;
        }

        //type  1刷新，page = 1；2为加载，page = page + 1
        ManagerEngine.getSingleton().getHomeManager().searchList(page, searchKey, new ActivityTaskCallback<List<ProductModel>>() {
            @Override
            public void success(List<ProductModel> productModels) {
                // A null body sets loadMore, but an empty non-null list does not: it appends
                // nothing and leaves pull-ups enabled.
                if (productModels!=null) {
                    if ("1".equals(type)) {
                        models.clear();
                        models.addAll(productModels);
                    } else {
                        models.addAll(productModels);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    //没有数据
                    loadMore = true;
                }
                // Called on both branches so the pull indicator never stays open after a reply.
                ptrScrollView.onRefreshComplete();
            }


            @Override
            public void fail(String code, String description) {
                // Steps back the page nextPage advanced, so a retry asks for the same page; for
                // example page 3 fails, page becomes 2, and the next pull-up requests 3 again.
                if ("2".equals(type)) MainFragment.this.page--;
                ptrScrollView.onRefreshComplete();
                adapter.notifyDataSetChanged();
                super.fail(code, description);
            }
        });
    }

    private int nextPage() {
        // page is advanced before use, so it holds the page being requested; a failed pull-up
        // steps it back.
        page++;
        return page;
    }
}
