/*
 * Hosts a two-page product browser with a price page at index 0 and an auction page at index 1. It
 * also owns the area used to filter both pages. On creation it requests one AMap location fix and
 * broadcasts the resulting district as LOADING_DATA. The user can replace that district through a
 * bottom popup city picker, which broadcasts the same action. The search button sends the typed
 * keyword, together with the latest area, as a broadcast whose action depends on the current page.
 * The area field is the state shared by the location callback, the picker and the search. The tab
 * headers follow the pager's selection through changeState.
 */
package com.zalvotra.transaction.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.fragment.product.AuctionFragment;
import com.zalvotra.transaction.fragment.product.PriceFragment;
import com.zalvotra.transaction.view.TitleBar;
import com.zalvotra.transaction.view.adressSelect.CityPicker;

import java.util.ArrayList;

public class ProductFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 声明AMapLocationClient类对象
     */
    public AMapLocationClient mLocationClient = null;
    /**
     * 声明定位回调监听器
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    Log.d("地址信息","具体信息" + aMapLocation.toString());
                    Intent loading_data = new Intent("LOADING_DATA");
                    loading_data.putExtra("address",aMapLocation.getDistrict());
                    tv_address.setText(aMapLocation.getDistrict());
                    // area is read back from the intent just built, so it always equals the
                    // address that was broadcast.
                    area = loading_data.getStringExtra("address");
                    mContext.sendBroadcast(loading_data);
                } else {//定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                    tv_address.setText("失败");
                    Intent loading_data = new Intent("LOADING_DATA");
                    loading_data.putExtra("address","");
                    area = loading_data.getStringExtra("address");
                    mContext.sendBroadcast(loading_data);
                }
            }
        }
    };
    /**
     * 声明mLocationOption对象
     */
    public AMapLocationClientOption mLocationOption = null;
    /**
     * The order is fixed: index 0 is PriceFragment and index 1 is AuctionFragment. The tab click
     * handlers and the search branch rely on these indices.
     */
    private ArrayList<Fragment> fragments;
    private TitleBar titleBar;
    /** The area last broadcast with LOADING_DATA: the fix's district, "" after a failed fix, or the picker's choice. */
    private String area = "";
    private EditText et_search;
    private TextView tab_price,tab_auction,search,tv_address;
    private ViewPager viewPager;
    private PopupWindow popupWindow;
    CityPicker cp;
    Button btn_ok,btn_back;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product,null);
        titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        tab_price = (TextView) view.findViewById(R.id.tab_price);
        tab_auction = (TextView) view.findViewById(R.id.tab_auction);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        et_search = (EditText) view.findViewById(R.id.et_search);
        search = (TextView) view.findViewById(R.id.search);
        search.setOnClickListener(this);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_address.setOnClickListener(this);
        initTitleBar();
        initViewPager();
        // The location client is created only after tv_address has been looked up, because the
        // listener writes to it when a fix arrives. The client is given the application context.
        mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Only one fix is requested, so onLocationChanged delivers a single result for this view's
        // creation rather than a stream of updates.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
        return view;
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor( R.color.title_bar_bg));
    }

    private void initViewPager() {

        // With zero duration, the price tab starts enlarged to 1.2, matching what changeState(0)
        // produces for the initially selected page.
        tab_price.animate().scaleX( 1.2f).setDuration(0);
        tab_price.animate().scaleY( 1.2f).setDuration(0);

        fragments = new ArrayList<>();
        fragments.add(new PriceFragment());
        fragments.add(new AuctionFragment());

        // The adapter uses the activity's support fragment manager, and it returns the same two
        // prebuilt fragment instances from the list.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getActivity().getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });

        // Swiping and tab clicks both end here: setCurrentItem from a tab click also fires
        // onPageSelected, so changeState is the only place tab styles are set.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changeState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tab_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        tab_auction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Position 0 highlights the price tab. Any other position highlights the auction tab. The
     * selected tab gets the title bar color and scale 1.2, and the other tab gets black and scale
     * 1.0, animated over 200 ms.
     */
    private void changeState(int position) {
        if (position == 0) {
            tab_price.setTextColor(getResources().getColor( R.color.title_bar_bg));
            tab_auction.setTextColor(getResources().getColor( R.color.black));
            tab_price.animate().scaleX( 1.2f).setDuration(200);
            tab_price.animate().scaleY( 1.2f).setDuration(200);
            tab_auction.animate().scaleX( 1f).setDuration(200);
            tab_auction.animate().scaleY( 1f).setDuration(200);

        } else {
            tab_price.setTextColor(getResources().getColor( R.color.black));
            tab_auction.setTextColor(getResources().getColor( R.color.title_bar_bg));
            tab_price.animate().scaleX( 1f).setDuration(200);
            tab_price.animate().scaleY( 1f).setDuration(200);
            tab_auction.animate().scaleX( 1.2f).setDuration(200);
            tab_auction.animate().scaleY( 1.2f).setDuration(200);
        }
    }

    private void showSelectAddress(View v) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.setting_address_select,null);
        // A new popup and picker are inflated on every tap of the address view, replacing the
        // previous popupWindow, cp and button fields.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // 显示屏的宽度和高度
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The height is two fifths of the screen height in pixels, in integer arithmetic. For
        // example, 1920 px gives 1920 * 2 / 5 = 768 px.
        popupWindow.setHeight(dm.heightPixels * 2 / 5);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);//允许点击外部关闭改popupwindow

        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // This dims the whole activity window. PopupDismissListener restores full opacity on every
        // dismiss path, including ok and back.
        backgroundAlpha(0.5f);
        // These flag changes are made after showAtLocation, and the update() call below applies
        // them to the popup that is already showing.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        //刷新状态
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupDismissListener());

        cp = (CityPicker) view.findViewById(R.id.citypicker);
        btn_ok = (Button) view.findViewById(R.id.btn_address_ok);
        btn_ok.setOnClickListener( this );

        btn_back = (Button) view.findViewById(R.id.btn_address_back);
        btn_back.setOnClickListener( this );

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_address:
                showSelectAddress(v);
                break;
            case R.id.search:
                //隐藏软件盘
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                final String search_key = et_search.getText().toString();
                // An empty keyword only shows a toast. Otherwise the broadcast action follows the
                // current page, and the address is the area last broadcast with LOADING_DATA.
                if (TextUtils.isEmpty(search_key)){
                    showToast("请输入搜索关键字");
                }else {
                    // Page 0 sends SEARCH_PRICE_DATA and page 1 sends SEARCH_AUCTION_DATA. Both
                    // carry the same "address" and "key" extras.
                    if (viewPager.getCurrentItem() == 0){
                        Intent data_price = new Intent("SEARCH_PRICE_DATA");
                        data_price.putExtra("address",area);
                        data_price.putExtra("key",search_key);
                        mContext.sendBroadcast(data_price);
                    }else if (viewPager.getCurrentItem() == 1){
                        Intent data_auction = new Intent("SEARCH_AUCTION_DATA");
                        data_auction.putExtra("address",area);
                        data_auction.putExtra("key",search_key);
                        mContext.sendBroadcast(data_auction);
                    }

                }
                break;
            case R.id.btn_address_ok:
                // Only the last space-separated part of the picker's string is used. For example,
                // "X Y Z" splits into three parts, and addresses[2] is "Z". A string with no space
                // is used whole.
                String address = cp.getCity_string();
                Intent loading_data = new Intent("LOADING_DATA");
                if (address.contains(" ")){
                    String[] addresses = address.split(" ");
                    tv_address.setText(addresses[addresses.length-1]);
                    loading_data.putExtra("address",addresses[addresses.length-1]);
                }else {
                    tv_address.setText(address);
                    loading_data.putExtra("address",address);
                }
                // Storing the picked area here makes later searches use it in place of the
                // location fix's district.
                area = loading_data.getStringExtra("address");
                mContext.sendBroadcast(loading_data);
                // The dismiss triggers PopupDismissListener, which restores the window's full
                // opacity.
                popupWindow.dismiss();
                break;
            case R.id.btn_address_back:
                popupWindow.dismiss();
                break;
        }
    }

    //设置屏幕透明度0.0-1.0 1表示完全不透明
    public void backgroundAlpha(float bgAlpha) {
        final WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mContext.getWindow().setAttributes(lp);
    }

    //添加pop窗口关闭事件
    public class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }

    }
}
