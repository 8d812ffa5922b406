/*
 * Shows one launched item with its bids. The item id and a from value arrive as intent extras, and
 * one detail request in onCreate fills the item fields and the bid list, which is shown through
 * AuctionPriceAdapter. The adapter reports each bid row back through the callback field, which
 * binds a click listener that either opens the dialer for the bidder or confirms the deal with
 * that bid. After a confirmed deal, getAuctionData reloads the first page of bids into the same
 * models list the adapter holds.
 */
package com.zalvotra.transaction.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.adapter.AuctionPriceAdapter;
import com.zalvotra.transaction.adapter.OnClickListener;
import com.zalvotra.transaction.adapter.ProductDetailImgAdapter;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.AuctionModel;
import com.zalvotra.transaction.server.model.OwnerLaunchProductModel;
import com.zalvotra.transaction.util.DataFormatUtils;
import com.zalvotra.transaction.view.MyListView;
import com.zalvotra.transaction.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class OwnerLaunchProductDetailAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView nick;
    private TextView price;
    private TextView name;
    private TextView location;
    private TextView num;
    private TextView time;
    private MyListView images;
    private RatingBar rank;
    private ImageView avatar;
    private MyListView reviews;
    private AuctionPriceAdapter auctionAdapter;
    private ProductDetailImgAdapter imgAdapter;
    /**
     * Bid list owned here and shared with auctionAdapter; it is refilled in place and then
     * followed by notifyDataSetChanged.
     */
    private List<AuctionModel> models;
    private int cid;
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_launch_product_detail);

        // Falls back to 0 when the extra is missing; the value is passed unchanged to every
        // request made here.
        cid = getIntent().getIntExtra("cid", 0);
        from = getIntent().getStringExtra("from");

        models = new ArrayList<>();
        // initView must run first because initTitleBar uses the titleBar it looks up.
        initView();
        initTitleBar();

        // The callback field is already set at this point, since field initializers run before
        // onCreate.
        auctionAdapter = new AuctionPriceAdapter(mContext, models, callback, mApp, from);
        reviews.setAdapter(auctionAdapter);

        ManagerEngine.getSingleton().getUserManager().getCommodityAuctionByLaunchDetail(mUser, cid, new ActivityTaskCallback<OwnerLaunchProductModel>() {
            @Override
            public void success(OwnerLaunchProductModel productModel) {
                nick.setText(productModel.getNickName());
                // The price and the address are shown with fixed text in front of the server
                // values.
                price.setText("￥" + productModel.getPrice());
                name.setText(productModel.getContent());
                location.setText("来自" + productModel.getAddress());
                time.setText(DataFormatUtils.getIntervalTime(productModel.getTime()));
                // Appending an empty string makes a String; an int passed to setText would be
                // taken as a string resource id.
                num.setText(productModel.getAuctionNum() + "");
                rank.setRating(mApp.fromDouble(productModel.getRank()));
                mApp.loadImageByVolley(avatar, productModel.getHead(), R.drawable.avatar, false);
                // Photos and bids are each applied only when present, so a missing list leaves
                // that part of the screen as it was.
                if (productModel.getPhotos() != null) {
                    imgAdapter = new ProductDetailImgAdapter(mContext, productModel.getPhotos(), mApp);
                    images.setAdapter(imgAdapter);
                }
                if (productModel.getAuctionEns() != null) {
                    models.clear();
                    models.addAll(productModel.getAuctionEns());
                    auctionAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void fail(String code, String description) {
                showToast(description);
            }
        });
    }

    private OnClickListener callback = new OnClickListener() {
        @Override
        public void callback(final View view, final Object id, final Type type, Object... params) {
            // The first extra argument must be the AuctionModel of the row; the cast fails for any
            // other type.
            final AuctionModel model = (AuctionModel) params[0];
            // setOnClickListener replaces any earlier listener on the view, so if the adapter
            // hands over a reused view, it ends up bound to the model from the latest call.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (type) {
                        case type_1://打电话
                            // ACTION_DIAL only opens the dialer with the number filled in; the
                            // user still places the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getUserMain().getPhone()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                        case type_2://确认交易
                            // Sends the item id with the chosen bid's id; on success the bid list
                            // is fetched again so the rows show the new state.
                            ManagerEngine.getSingleton().getUserManager().updateCommodityAuctionResults(mUser, cid, model.getId(), new ActivityTaskCallback<String>() {
                                @Override
                                public void success(String s) {
                                    showToast("与他交易");
                                    getAuctionData();
                                }

                                @Override
                                public void fail(String code, String description) {
                                    showToast(description);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    };

    private void getAuctionData() {
        // Only the first page of bids is requested, and an empty result keeps the rows already
        // shown.
        ManagerEngine.getSingleton().getUserManager().getCommodityAuctionByPage(mUser, cid, 1, new ActivityTaskCallback<List<AuctionModel>>() {
            @Override
            public void success(List<AuctionModel> auctionModels) {
                if (auctionModels.size() > 0) {
                    models.clear();
                    models.addAll(auctionModels);
                    auctionAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        nick = (TextView) findViewById(R.id.nick);
        price = (TextView) findViewById(R.id.price);
        name = (TextView) findViewById(R.id.name);
        location = (TextView) findViewById(R.id.location);
        num = (TextView) findViewById(R.id.num);
        time = (TextView) findViewById(R.id.time);
        images = (MyListView) findViewById(R.id.images);
        rank = (RatingBar) findViewById(R.id.rank);
        avatar = (ImageView) findViewById(R.id.avatar);
        reviews = (MyListView) findViewById(R.id.reviews);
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
        titleBar.setTitle("出价详情");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
