/*
 * Shows one product's details with its message list and, in auction mode, its bid list, and lets
 * the user buy, bid, phone the seller or post a message. The "from" extra read in onCreate picks
 * the mode: it sets the bottom button's label and action, shows the auction section, or in
 * "review" mode hides the bottom bar and adds an edit action. onResume reloads the details by the
 * "productID" extra each time the screen comes back. It fills the views and stores model, phone,
 * toUserId and cId, which the click handlers and the message popup then read. The shared list
 * models is written by the detail load, by paging in onRefresh and by the reload after posting,
 * all kept in step through the page and loadMore fields.
 */
package com.zalvotra.transaction.activity.product;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.activity.LoginActivity;
import com.zalvotra.transaction.activity.personal.EditPublishDetailActivity;
import com.zalvotra.transaction.adapter.AuctionPriceAdapter;
import com.zalvotra.transaction.adapter.OnClickListener;
import com.zalvotra.transaction.adapter.ProductDetailImgAdapter;
import com.zalvotra.transaction.adapter.ProductReviewAdapter;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.ProductModel;
import com.zalvotra.transaction.server.model.WordsModel;
import com.zalvotra.transaction.util.DataFormatUtils;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.MyListView;
import com.zalvotra.transaction.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;

    private Button btn_bottom_submit;

    private TextView nick, price, name, location, num, time, auction_num;

    private ImageView avatar;

    private RatingBar rank;

    private MyListView images, reviews, auctions;

    private PullToRefreshScrollView scrollview;

    /**
     * Mode string from the launching intent: "price", "auction", "normal" or "review". Any other
     * value, including null, leaves the button label from the layout and gives the button no
     * action in onClick.
     */
    private String from;

    private RelativeLayout bottom;

    private LinearLayout dianhua, ll_auction, liuyan;

    /**
     * Seller's phone, taken from the last detail load and used to prefill the dialer.
     */
    private String phone;

    /**
     * Seller's user id and product id from the last detail load. The message popup uses both, and
     * the bid screen gets cId. They stay 0 until a load succeeds.
     */
    private int toUserId,cId;

    private ProductReviewAdapter reviewAdapter;

    /**
     * Backing list of reviewAdapter. It is created once in onCreate and only mutated, never
     * replaced, so notifyDataSetChanged keeps reaching the adapter.
     */
    private List<WordsModel> models;

    private ProductDetailImgAdapter imgAdapter;

    /**
     * Last loaded product. It is null until a detail request succeeds, and the buy, bid and edit
     * actions check for that.
     */
    private ProductModel model;

    private AuctionPriceAdapter auctionAdapter;

    private int id;

    /**
     * Passed to AuctionPriceAdapter in onResume. Its body is empty, so a callback the adapter
     * fires changes nothing on this screen.
     */
    private OnClickListener callback = new OnClickListener() {
        @Override
        public void callback(View v, Object id, Type type, Object... values) {

        }
    };

    /**
     * models must exist before reviewAdapter wraps it. id is read last, but it is first used in
     * onResume and in the pull handlers, which both run after onCreate returns. A missing
     * "productID" extra gives 0.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        mApp.addStack(this);

        // Read before initView, which uses it to pick the button label and which sections to show.
        from = getIntent().getStringExtra("from");
        models = new ArrayList<>();
        initView();

        initTitleBar();

        reviewAdapter = new ProductReviewAdapter(mContext, models, mApp);
        reviews.setAdapter(reviewAdapter);

        id = getIntent().getIntExtra("productID", 0);
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        btn_bottom_submit = (Button) findViewById(R.id.btn_bottom_submit);
        scrollview = (PullToRefreshScrollView) findViewById(R.id.scrollview);
        // Configures pull-down on the scroll view through BaseActivity. The listeners are attached
        // at the end of initView.
        setPullToRefDateDown(scrollview);
        nick = (TextView) findViewById(R.id.nick);
        price = (TextView) findViewById(R.id.price);
        avatar = (ImageView) findViewById(R.id.avatar);
        rank = (RatingBar) findViewById(R.id.rank);
        name = (TextView) findViewById(R.id.name);
        location = (TextView) findViewById(R.id.location);
        num = (TextView) findViewById(R.id.num);
        time = (TextView) findViewById(R.id.time);
        auction_num = (TextView) findViewById(R.id.auction_num);
        images = (MyListView) findViewById(R.id.images);
        reviews = (MyListView) findViewById(R.id.reviews);
        auctions = (MyListView) findViewById(R.id.auctions);
        bottom = (RelativeLayout) findViewById(R.id.bottom);
        dianhua = (LinearLayout) findViewById(R.id.dianhua);
        ll_auction = (LinearLayout) findViewById(R.id.ll_auction);
        liuyan = (LinearLayout) findViewById(R.id.liuyan);


        btn_bottom_submit.setOnClickListener(this);
        dianhua.setOnClickListener(this);
        liuyan.setOnClickListener(this);

        // Only the "auction" mode makes the bid count and bid list visible. "review" is the
        // seller's own view, so it shows no buy bar.
        if ("price".equals(from)) {
            btn_bottom_submit.setText("我要买");
        } else if ("auction".equals(from)) {
            btn_bottom_submit.setText("出个价");
            ll_auction.setVisibility(View.VISIBLE);
            auctions.setVisibility(View.VISIBLE);
        } else if ("normal".equals(from)) {
            btn_bottom_submit.setText("购买");
        } else if ("review".equals(from)) {
            bottom.setVisibility(View.GONE);
            titleBar.setActionTextColor(Color.WHITE);
            // The edit action passes whatever model holds when tapped. Until the first load
            // finishes model is null, and a tap does nothing.
            titleBar.addAction(new TitleBar.TextAction("编辑") {
                @Override
                public void performAction(View view) {
                    if (model == null) return;
                    Intent intent = new Intent(mContext, EditPublishDetailActivity.class);
                    intent.putExtra("product", model);
                    startActivity(intent);
                }
            });
        }


        initRefreshListener();
    }

    /**
     * Must run after initView, which assigns titleBar. The back control just finishes this
     * activity.
     */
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
        titleBar.setTitle("商品详情");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);


    }

    /**
     * Runs on every return to the screen, so coming back from login, editing or bidding refreshes
     * both the user and the details. mUser is re-read first because onClick checks its token.
     */
    protected void onResume() {
        super.onResume();
        mUser = mApp.getUserView();

        ManagerEngine.getSingleton().getProductManager().getProductDetails(id, new ActivityTaskCallback<ProductModel>(mContext, true, TypeEnum.GETDATA) {
            @Override
            public void success(ProductModel result) {
                model = result;
                // Type 1 shows the fixed self-run identity with five stars. Type 0 shows the
                // seller's rank, nickname and avatar. Any other value leaves these three views as
                // they were.
                if (result.getCommodityType() == 1) {
                    rank.setRating(5f);
                    nick.setText("官方自营");
                    avatar.setImageResource(R.drawable.guan_avatar);
                } else if (result.getCommodityType() == 0) {
                    rank.setRating(mApp.fromDouble(result.getRank()));
                    nick.setText(result.getNickName());
                    mApp.loadImageByVolley(avatar, result.getHead(), R.drawable.avatar, false);
                }

                price.setText(result.getPrice() + "");
                name.setText(result.getContent());
                location.setText("来自" + result.getAddress());
                // The time value is converted to a long, then formatted by DataFormatUtils as an
                // elapsed interval.
                time.setText(DataFormatUtils.getIntervalTime(Long.valueOf(result.getTime())));

                if (result.getPhotos() != null) {
                    imgAdapter = new ProductDetailImgAdapter(mContext, result.getPhotos(), mApp);
                    images.setAdapter(imgAdapter);
                }

                // Messages are replaced only when the response includes them, and paging then
                // starts over. Otherwise the previously shown list stays.
                if (result.getCommodityMesEns() != null) {
                    page = 1;
                    loadMore = false;
                    models.clear();
                    models.addAll(result.getCommodityMesEns());
                    reviewAdapter.notifyDataSetChanged();
                }

                // These three fields are set only here, so until this callback runs the dial, post
                // and bid paths use null or 0.
                phone=result.getPhone();
                toUserId=result.getuId();
                cId=result.getId();

                // Counts only the messages loaded so far. For example, three messages from this
                // response give a count of 3, even if more pages exist.
                num.setText("留言(" + models.size() + ")");
            }
        });

        // Auction mode sends a second request for the same id just to fill the bid list. It also
        // sets model, so whichever response arrives last wins. The bid count is the size of the
        // returned list.
        if ("auction".equals(from)) {
            ManagerEngine.getSingleton().getProductManager().getProductDetails(id, new ActivityTaskCallback<ProductModel>(mContext, true, TypeEnum.GETDATA) {
                @Override
                public void success(ProductModel result) {
                    model=result;
                    int size = result.getAuctionEns().size();
                    auction_num.setText(size + "");

                    auctionAdapter = new AuctionPriceAdapter(mContext, result.getAuctionEns(), callback, mApp, "ta");
                    auctions.setAdapter(auctionAdapter);
                }
            });
        }


    }

    /**
     * Each action that needs a login checks mUser's token first and sends the user to
     * LoginActivity when it is empty. Because onResume re-reads mUser, the check sees the new
     * token after the user returns from login.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bottom_submit:
                if ("price".equals(from)) {
                    if (TextUtils.isEmpty(mUser.getToken())) {//没有登陆情况
                        showToast("请先登录，才能购买！");
                        startActivity(new Intent(mContext, LoginActivity.class));
                    } else {
                        Intent intent=new Intent(mContext, BuyAct.class);
                        // The buy screen opens even before the details load, just without the
                        // "productModel" extra. When a model exists, it carries the number of
                        // messages loaded so far.
                        if(model!=null){
                            model.setMessageNum(models.size());
                            intent.putExtra("productModel",model);
                        }
                        startActivity(intent);
                    }
                } else if ("auction".equals(from)) {
                    if (TextUtils.isEmpty(mUser.getToken())) {//没有登陆情况
                        showToast("请先登录，才能出价！");
                        startActivity(new Intent(mContext, LoginActivity.class));
                    } else if(model==null){
                        // The details have not loaded yet, so there is no price to bid on.
                    } else if(model.getuId()==mUser.getId()){
                        showToast("不能给自己拍卖的商品出价！");
                    }else{
                        Intent intent=new Intent(mContext, AuctionPriceEditAct.class);
                        intent.putExtra("cid",cId);
                        // The bid screen gets the product id and its current price.
                        intent.putExtra("price",model.getPrice());
                        startActivity(intent);
                    }
                } else if ("normal".equals(from)) {
                    if (TextUtils.isEmpty(mUser.getToken())) {//没有登陆情况
                        showToast("请先登录，才能购买！");
                        startActivity(new Intent(mContext, LoginActivity.class));
                    } else {
                        Intent intent=new Intent(mContext, BuyAct.class);
                        if(model!=null){
                            model.setMessageNum(models.size());
                            intent.putExtra("productModel",model);
                        }
                        startActivity(intent);
                    }
                }
                break;
            case R.id.liuyan:
                if (TextUtils.isEmpty(mUser.getToken())) {//没有登陆情况
                    showToast("请先登录，才能留言！");
                    startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    showAlertDialog(R.layout.dialog_layout,view);
                    // Shows the soft keyboard along with the popup so the user can type straight
                    // away.
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.dianhua:
                // Opens the dialer with the number filled in but does not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 弹出留言输入框
     *
     * @param layout
     * @param v
     */
    private void showAlertDialog(int layout, View v) {
        // The popup view is inflated without a parent, and the PopupWindow sizes it to full width
        // and content height.
        View view = getLayoutInflater().inflate(layout, null);
        final EditText et_review=(EditText)view.findViewById(R.id.et_review);
        Button btn_submit=(Button)view.findViewById(R.id.btn_submit);

        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A translucent grey background. Making the window focusable lets its EditText take
        // keyboard input.
        ColorDrawable dw = new ColorDrawable(0x559e9e9e);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text only shows a toast and keeps the popup open so the user can type.
                if (TextUtils.isEmpty(et_review.getText().toString())) {
                    showToast("请先输入内容！");
                } else {
                    // The message is tied to this product (cId) and addressed to its seller
                    // (toUserId), both from the last detail load.
                    ManagerEngine.getSingleton().getUserManager().saveCommodityMessage(mUser, et_review.getText().toString(),cId,toUserId,new ActivityTaskCallback<String>() {
                        @Override
                        public void success(String result) {
                            showToast("发表成功");

                            // After a successful post, the list is replaced with page 1 only.
                            // Pages loaded earlier by pull-up are dropped, so paging starts over.
                            page = 1;
                            loadMore = false;
                            // Reloads page 1 through the user manager by cId, unlike the pull
                            // paging, which goes through the product manager by id.
                            ManagerEngine.getSingleton().getUserManager().getCommodityMessageByPage(cId,1, new ActivityTaskCallback<List<WordsModel>>() {
                                @Override
                                public void success(List<WordsModel> result) {
                                    models.clear();
                                    models.addAll(result);
                                    reviewAdapter.notifyDataSetChanged();
                                    num.setText("留言(" + models.size() + ")");
                                }
                            });
                        }

                        @Override
                        public void fail(String errorCode, String msg) {
                            showToast(msg);
                        }
                    });

                    // The popup closes as soon as the request is sent, before the post succeeds or
                    // fails. On failure only the toast remains, and the typed text is lost.
                    popupWindow.dismiss();
                }
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addStack call in onCreate.
        mApp.removeStack(this);
    }

    /**
     * True once a page came back empty. Further pull-ups are skipped until a reload of page 1
     * resets it.
     */
    private boolean loadMore;

    /**
     * Pull-down reloads page 1, replacing the list. Pull-up appends the next page.
     */
    private void initRefreshListener() {
        scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> scrollView) {
                page = 1;
                onRefresh("1", page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> scrollView) {
                // nextPage() advances the field before the request runs. Two pull-ups request
                // pages 2 and then 3; a failed one gives its page back.
                page = nextPage();
                onRefresh("2", page);
            }
        });
    }

    /**
     * Current message page. It is read and changed by the pull handlers, nextPage and onRefresh's
     * fail path, and set back to 1 by the detail load and after a post.
     */
    private int page = 1;

    /**
     * type "1" replaces the list and clears loadMore; any other type appends. The parameter page
     * shadows the field, which is why the fail branch names ProductDetailAct.this.page.
     */
    public void onRefresh(final String type, final int page) {
        if ("1".equals(type)) {
            loadMore = false;
        } else {
            // With no more pages, no request is sent. The refresh is still completed after 1000 ms
            // so the pull indicator closes. The field page was already advanced by
            // onPullUpToRefresh and is not given back here.
            if (loadMore) {
                scrollview.postDelayed(new Runnable() {

                    public void run() {
                        scrollview.onRefreshComplete();
                    }
                }, 1000);
                return;
            }
        }

        ManagerEngine.getSingleton().getProductManager().getCommodityMessageByPage(id, page, new ActivityTaskCallback<List<WordsModel>>() {
            @Override
            public void success(List<WordsModel> wordsModels) {
                // A null or empty page is treated as the end of the list: the shown messages stay
                // and loadMore is set. An empty page 1 also keeps the old list.
                if (wordsModels != null && wordsModels.size() > 0) {
                    if ("1".equals(type)) {
                        models.clear();
                        models.addAll(wordsModels);
                    } else {
                        models.addAll(wordsModels);
                    }
                    reviewAdapter.notifyDataSetChanged();
                } else {
                    loadMore = true;
                }
                scrollview.onRefreshComplete();
            }

            @Override
            public void fail(String errorCode, String msg) {
                // Example: at page 2, a pull-up moves the field to 3. If that request fails, the
                // field drops back to 2, so the next pull-up asks for page 3 again. A failed
                // pull-down changes nothing, since it already used page 1.
                if ("2".equals(type)) ProductDetailAct.this.page--;
                scrollview.onRefreshComplete();
                reviewAdapter.notifyDataSetChanged();
                showToast(msg);
            }
        });
    }

    /**
     * Increments the field and returns it, so from 1 the first call yields 2.
     */
    private int nextPage() {
        page += 1;
        return page;
    }
}
