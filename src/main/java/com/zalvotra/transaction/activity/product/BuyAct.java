/*
 * Shows a product and lets the user pick a delivery address before opening payment. onCreate reads
 * the "productModel" extra and binds every view inside initTitleBar. Each onResume refetches the
 * user's addresses, keeps those whose type is not 2, stores the default one on mUser, fills the
 * product views and rebuilds the address popup. Choosing an address, either by default or from the
 * popup, sets address_id, and the submit handler needs it to be nonzero before it builds an
 * OrderView and starts PayAct. The popup dims the window while it is shown and restores it when
 * dismissed.
 */
package com.zalvotra.transaction.activity.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.activity.personal.OwnerAddressAct;
import com.zalvotra.transaction.adapter.BaseSuperAdapter;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.AddressModel;
import com.zalvotra.transaction.server.model.ProductModel;
import com.zalvotra.transaction.server.view.OrderView;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class BuyAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private ImageView img_product;
    private ImageView img_avatar;
    private TextView tv_name;
    private TextView tv_content;
    private TextView tv_location;
    private TextView tv_words_num;
    private TextView tv_phone;
    private TextView tv_address;
    private TextView tv_price;
    private Button btn_bottom_submit;
    private LinearLayout ll_select_address;

    /**
     * Rebuilt on every successful address load, after models is filled, so whenever models is
     * non-empty this popup already exists for onClick to show.
     */
    private ListAddressPopupWindow mAddressPopupWindow;

    private ProductModel model;
    private RatingBar rank;

    /**
     * Addresses whose type is not 2; the popup and its adapter are handed this same list, so the
     * list index of a tapped row is also its index here.
     */
    private List<AddressModel> models;

    /**
     * 0 means no address has been chosen yet, which blocks submit.
     */
    private int address_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        mApp.addStack(this);

        models = new ArrayList<>();
        // May be null when the extra is missing; initData and submit both check it before use.
        model = (ProductModel) getIntent().getSerializableExtra("productModel");

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        initTitleBar();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here instead of in onCreate refreshes the list when the user comes back from
        // OwnerAddressAct after adding an address.
        initData();
    }

    private void initData() {
        //获取地址列表
        ManagerEngine.getSingleton().getUserManager().getUserAddressByUserId(mApp.getUserView().getToken(), mApp.getUserView().getId(), new ActivityTaskCallback<List<AddressModel>>(mContext, true, TypeEnum.GETDATA) {
            @Override
            public void success(List<AddressModel> addressModels) {
                // Clearing first keeps repeated onResume calls from duplicating entries.
                models.clear();
                if (addressModels != null && addressModels.size() > 0) {
                    ll_select_address.setEnabled(true);
                    // Resetting the default means an address that is no longer default, or no
                    // longer listed, does not carry over from an earlier load; if several
                    // addresses are marked "1", the last one wins.
                    mUser.setUserAddressEn(null);
                    for (AddressModel model : addressModels) {
                        if (model.getType() != 2) {
                            models.add(model);
                        }
                        if ("1".equals(model.getDefaultAddress()) && model.getType() != 2) {
                            mUser.setUserAddressEn(model);
                        }
                    }
                }

                // Product details are only filled when at least one address survives the filter;
                // otherwise the placeholder text set below is what submit later compares against.
                if (models.size() > 0) {
                    if (model == null) {
                        showToast("初始化商品失败！");
                    } else {
                        initViewValues(model);
                    }

                } else {
                    tv_phone.setVisibility(View.GONE);
                    tv_address.setText("没有地址，请前往个人中心设置。");
                }

                // Built even when models is empty, so that a listener exists; onClick never shows
                // the popup in that case.
                mAddressPopupWindow = new ListAddressPopupWindow(mContext, models);
                mAddressPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        lightOn();

                    }
                });
                mAddressPopupWindow.setOnAddressSelectedListener(new ListAddressPopupWindow.OnAddressSelectedListener() {
                    @Override
                    public void onSelected(AddressModel model) {
                        tv_phone.setText(model.getName() + model.getPhone());
                        if (tv_phone.getVisibility() == View.GONE) {
                            tv_phone.setVisibility(View.VISIBLE);
                        }
                        tv_address.setText(model.getAddress());
                        // A manual pick replaces any default chosen in initViewValues.
                        address_id = model.getId();
                        mAddressPopupWindow.dismiss();
                    }
                });
            }
        });

    }

    private void initViewValues(ProductModel model) {
        // A blank photo path hides the image view instead of loading an empty URL.
        if (TextUtils.isEmpty(model.getPhoto().trim())) {
            img_product.setVisibility(View.GONE);
        } else {
            img_product.setVisibility(View.VISIBLE);
            mApp.loadImageByVolley(img_product, model.getPhoto(), R.drawable.sy_shangpintu1, false);
        }
        // Type 0 loads the seller's avatar and rating from the model, and type 1 shows a fixed
        // avatar with 5 stars; any other value leaves both views as they are.
        if (model.getCommodityType() == 0) {
            mApp.loadImageByVolley(img_avatar, model.getHead(), R.drawable.avatar, false);
            rank.setRating(mApp.fromDouble(model.getRank()));
        } else if (model.getCommodityType() == 1) {
            img_avatar.setImageResource(R.drawable.guan_avatar);
            rank.setRating(5);
        }
        tv_name.setText(model.getNickName());
        tv_content.setText(model.getContent());
        tv_location.setText("来自 "+model.getAddress());
        tv_words_num.setText(model.getMessageNum() + "");
        tv_price.setText(model.getPrice()+"");


        // Preselects the default address; otherwise address_id is 0 until the user picks one.
        if (mUser.getUserAddressEn() != null && "1".equals(mUser.getUserAddressEn().getDefaultAddress())) {
            address_id = mUser.getUserAddressEn().getId();
            tv_phone.setText(mUser.getUserAddressEn().getName() + " " + mUser.getUserAddressEn().getPhone());
            tv_phone.setVisibility(View.VISIBLE);
            tv_address.setText(mUser.getUserAddressEn().getAddress());
        } else {
            address_id = 0;
            tv_phone.setVisibility(View.GONE);
            tv_address.setText("没有默认地址");
        }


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
        titleBar.setTitle("购买商品");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);

        // Every view is bound here, and initData's callback depends on it; onCreate calls this
        // before onResume can start that request.
        img_product = (ImageView) findViewById(R.id.img_product);
        img_avatar = (ImageView) findViewById(R.id.img_avatar);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_words_num = (TextView) findViewById(R.id.tv_words_num);
        rank = (RatingBar) findViewById(R.id.rank);

        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);

        tv_price = (TextView) findViewById(R.id.tv_price);

        btn_bottom_submit = (Button) findViewById(R.id.btn_bottom_submit);
        btn_bottom_submit.setOnClickListener(this);

        ll_select_address = (LinearLayout) findViewById(R.id.ll_select_address);
        ll_select_address.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_address:
                // With no usable address the user is sent to OwnerAddressAct, and onResume reloads
                // the list on return.
                if (models.size() > 0) {
                    mAddressPopupWindow.setAnimationStyle(R.style.dir_popupwindow_anim);
                    // Anchored under the submit button with no offset, then the window is dimmed;
                    // the dismiss listener undoes the dimming.
                    mAddressPopupWindow.showAsDropDown(btn_bottom_submit, 0, 0);
                    lightOff();
                } else {
                    Intent intent = new Intent(mContext, OwnerAddressAct.class);
                    startActivity(intent);
                }

                break;
            case R.id.btn_bottom_submit:
                // Catches the case where addresses exist but none is default and none has been
                // picked yet.
                if (address_id == 0){
                    showToast("请选择收获地址！");
                }else {
                    // Matches the exact placeholder initData writes when the filtered list is
                    // empty, so this text must stay in step with that line.
                    if ("没有地址，请前往个人中心设置。".equals(tv_address.getText().toString())) {
                        showToast("没有地址");
                    } else {
                        if (model == null) {
                            showToast("初始化商品失败！");
                        } else if (model.getuId() == mUser.getId()) {
                            showToast("不能购买自己的产品！");
                        } else {
                            Intent intent = new Intent(mContext, PayAct.class);
                            // OrderView takes the token, user id, product id, chosen address id,
                            // the literal "1", the price as a string and "1" again; PayAct
                            // receives it as the "order" extra.
                            intent.putExtra("order", new OrderView(mUser.getToken(), mUser.getId(), model.getId(), address_id, "1", model.getPrice() + "", "1"));
                            startActivity(intent);
                        }
                    }
                    // This break sits inside the else branch; the other branch still leaves the
                    // switch because this is the last case.
                    break;
                }

        }
    }

    /**
     * Static, so it holds no reference to the activity; selection is passed back only through
     * OnAddressSelectedListener.
     */
    private static class ListAddressPopupWindow extends PopupWindow {
        private OnAddressSelectedListener mOnAddressSelectedListener;

        public void setOnAddressSelectedListener(OnAddressSelectedListener mOnAddressSelectedListener) {
            this.mOnAddressSelectedListener = mOnAddressSelectedListener;
        }

        View mConvertView;

        int mWidth;
        int mHeight;


        List<AddressModel> mDatas;
        private ListView mListView;

        public ListAddressPopupWindow(Context context, List<AddressModel> datas) {
            // Size is worked out first because setWidth and setHeight below use mWidth and
            // mHeight.
            calWidthAndHeight(context);

            mConvertView = LayoutInflater.from(context).inflate(R.layout.selected_address_popwindow, null);
            mDatas = datas;


            setContentView(mConvertView);
            setWidth(mWidth);
            setHeight(mHeight);
            setFocusable(true);
            setTouchable(true);
            setOutsideTouchable(true);
            // Older platform versions need a background drawable before outside touches and the
            // back key dismiss a popup.
            setBackgroundDrawable(new BitmapDrawable());
            // An ACTION_OUTSIDE touch dismisses the popup and is consumed; every other touch
            // returns false and passes through.
            setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean flag = false;
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        dismiss();
                        flag = true;
                    }
                    return flag;
                }
            });

            // Views must be set up before the listener, since the listener is attached to
            // mListView.
            initPopupWindowViews(context);
            initPopupWindowListener();

        }

        private void initPopupWindowListener() {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes mDatas, the list the adapter also draws from, so the
                    // row and the model match.
                    if (mOnAddressSelectedListener != null) {
                        mOnAddressSelectedListener.onSelected(mDatas.get(position));
                    }
                }
            });
        }

        private void initPopupWindowViews(Context context) {
            mListView = (ListView) mConvertView.findViewById(R.id.lv_adddress_list);
            mListView.setAdapter(new ListAddressAdapter(context, mDatas));
        }

        private void calWidthAndHeight(Context context) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);

            mWidth = outMetrics.widthPixels;
            // Full screen width and 40% of its height, e.g. a 1920-pixel-tall screen gives a
            // 768-pixel popup.
            mHeight = (int) (outMetrics.heightPixels * 0.4);

        }

        private class ListAddressAdapter extends BaseSuperAdapter<AddressModel> {

            public ListAddressAdapter(Context context, List<AddressModel> list) {
                super(context, list);
            }


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // Inflates and caches the child views only for new rows; recycled rows take them
                // back from the tag.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_owner_address, parent, false);
                    holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
                    holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                    holder.rl_edit = (RelativeLayout) convertView.findViewById(R.id.rl_edit);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                AddressModel model = mDatas.get(position);
                // The edit area of the shared row layout is hidden because this list is only for
                // choosing.
                holder.rl_edit.setVisibility(View.GONE);
                holder.tv_name.setText("姓名：" + model.getName());
                holder.tv_phone.setText("手机：" + model.getPhone());
                holder.tv_address.setText("收货地址：" + model.getAddress());
                return convertView;
            }

            class ViewHolder {
                TextView tv_name;
                TextView tv_phone;
                TextView tv_address;
                RelativeLayout rl_edit;
            }
        }

        public interface OnAddressSelectedListener {
            void onSelected(AddressModel model);
        }

    }

    /**
     * Sets window alpha back to full opacity; runs from the popup's dismiss listener.
     */
    private void lightOn() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    /**
     * 使该Activity变暗
     */
    private void lightOff() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 0.3 leaves the window at 30% opacity while the popup is open.
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addStack call in onCreate.
        mApp.removeStack(this);
    }
}
