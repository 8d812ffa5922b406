/*
 * Lets the user publish a delivery task for an order passed in as a ProductOutPutModel, with the
 * form prefilled from that model. onCreate also asks for one high-accuracy location fix, and a
 * successful fix fills the start address and its coordinates. Pressing publish checks the
 * commission, then geocodes both typed addresses on a worker thread. The handler brings the result
 * back to the main thread, where publish() builds a PublishWlView and sends it through
 * saveHelpTake. On success, the returned order is passed to PayWlAct. The coordinate and text
 * fields are shared state: the worker thread writes them and publish() reads them once the handler
 * message arrives.
 */
package com.zalvotra.transaction.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.OrderWlModel;
import com.zalvotra.transaction.server.model.ProductOutPutModel;
import com.zalvotra.transaction.server.view.PublishWlView;
import com.zalvotra.transaction.view.TitleBar;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 发布任务页面
 */
public class PublishWlAct extends BaseActivity implements OnClickListener,OnItemSelectedListener{

    /**
     * mSetAddress is filled by a successful location fix and can still be edited; mGetAddress,
     * mContent, mGetName and mGetPhone start from the model's values.
     */
    private EditText mContent,mSetAddress,mGetAddress,mPrice,mGetName,mGetPhone;
    /**
     * getLatLong writes these on the worker thread. They start at 0.0 and keep the last successful
     * match across repeated presses of publish.
     */
    private double setlatitude,setlongitude,getlatitude,getlongitude;
    private String content,getAddress,setAddress,price,name,phone;
    private Spinner levels;

    private Button btn_publish;
    private TitleBar titleBar;
    private  Geocoder geocoder;
    private List<Address> setAdr,getAdr;
    private ProductOutPutModel model;

    /**
     * Set true by a successful fix and false by a failed one. publish() uses it to pick which
     * start coordinates are sent.
     */
    private boolean isLocation = false;
    private double locationLatitude, locationLongitude;
    private PublishWlView view = null;
    /**
     * The spinner position, sent as text; 0 when nothing is selected.
     */
    private int directNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_wl);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        initTitleBar();


        // This is null when the extra is missing. initValues then closes the page, and publish()
        // needs the model for its order number.
        model = (ProductOutPutModel) getIntent().getSerializableExtra("ProductOutPutModel");
        initView();
        initValues();


        // The location fix is requested even when initValues has just called finish(); onDestroy
        // releases the client, so no fix reaches the page once it is gone.
        mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置单次定位
        mLocationOption.setOnceLocation(true);
        //单次定位时返回最近的定位结果
        mLocationOption.setOnceLocationLatest(true);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        // The dialog opened here is closed at the start of onLocationChanged, whatever the fix
        // returns.
        showProgressDialog("加载数据");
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

        titleBar.setTitle("发布任务");
        titleBar.setTitleSize(18f);
        titleBar.setTitleColor(Color.WHITE);

        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
    }

    private void initView() {
        levels = (Spinner) findViewById(R.id.goods_level);
        levels.setOnItemSelectedListener(this);

        mContent = (EditText)findViewById(R.id.et_content);
        mSetAddress = (EditText)findViewById(R.id.et_set_address);
        mGetAddress = (EditText)findViewById(R.id.et_get_address);
        mPrice = (EditText)findViewById(R.id.et_price);
        mGetName = (EditText)findViewById(R.id.et_get_name);
        mGetPhone = (EditText)findViewById(R.id.et_get_phone);
        btn_publish = (Button)findViewById(R.id.btn_publish);
        btn_publish.setOnClickListener(this);
    }

    private void initValues() {
        // Without a model the page cannot build a task, so it shows a toast and finishes instead
        // of showing empty fields.
        if(model != null){
            mContent.setText(model.getcTitle());
            mGetAddress.setText(model.getPickUpAddress());
            mGetName.setText(model.getPickUpName());
            mGetPhone.setText(model.getuPhone());
        }else{
            showToast("初始化失败");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_publish:

                // These four values are read on the main thread before the worker starts.
                // publish() reads them later, after geocoding has finished.
                content = mContent.getText().toString();
                price = mPrice.getText().toString();
                name = mGetName.getText().toString();
                phone = mGetPhone.getText().toString();

                // Only the commission is required. Trimming means input such as "  " counts as
                // empty. dismissProgressDialog also closes any dialog still showing.
                if(TextUtils.isEmpty(price.trim())){
                    showToast("请输入佣金");
                    dismissProgressDialog();
                }else {
                    showProgressDialog("发布中");
                    // Geocoder.getFromLocationName is a blocking lookup, so it runs off the main
                    // thread; the handler carries the outcome back.
                    GetPositionThread gpThread =new GetPositionThread();
                    gpThread.start();
                }

                break;
        }
    }

    public class GetPositionThread extends Thread{
        @Override
        public void run() {
            super.run();
            // Message 0 goes on to publish(). A lookup that found nothing leaves the coordinates
            // already in the fields, which are 0.0 if never set. Message 1 means the lookup
            // service failed: the user is told and nothing is published.
            handler.sendEmptyMessage(getLatLong() ? 0 : 1);
        }
    }

    /**
     * Each address is resolved to at most one match. On an empty result, that pair of coordinates
     * keeps its earlier value. Answers false when the lookup itself failed (an IOException).
     */
    private boolean getLatLong() {
        setAddress = mSetAddress.getText().toString();
        getAddress = mGetAddress.getText().toString();
        // Locale.CHINA sets the language used for the address lookup and its results.
        geocoder= new Geocoder(mContext,Locale.CHINA);
        try {
            setAdr=geocoder.getFromLocationName(setAddress, 1);
        } catch (IOException e)  {
            e.printStackTrace();
            return false;
        }
        // Both null and empty results are skipped, so a lookup that matched nothing leaves the
        // earlier coordinates in place.
        if(setAdr != null && setAdr.size() != 0){
            Address returnAdd = setAdr.get(0);
            setlongitude = returnAdd.getLongitude();
            setlatitude = returnAdd.getLatitude();
        }
        try {
            getAdr=geocoder.getFromLocationName(getAddress, 1);
        } catch (IOException e)  {
            e.printStackTrace();
            return false;
        }
        if(getAdr != null && getAdr.size() != 0){
            Address returnAdd = getAdr.get(0);
            getlongitude = returnAdd.getLongitude();
            getlatitude = returnAdd.getLatitude();
        }
        return true;
    }

    /**
     * A Handler built with no Looper argument is bound to the thread that creates it. This field
     * is set up when the activity is constructed on the main thread, so handleMessage, and
     * publish() with it, run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
               publish();
            }else if(msg.what==1){
                dismissProgressDialog();
                showToast("地址解析失败，请稍后重试");
            }
        }
    };

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position is the zero-based index of the chosen spinner item; the first item sends "0".
        directNum = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        directNum = 0;
    }
    private void publish() {
        // After a successful fix, the start coordinates come from the fix
        // (locationLatitude/locationLongitude). Otherwise they come from geocoding the typed
        // address (setlatitude/setlongitude). Editing the start address after a fix does not
        // change which pair is sent.
        if(isLocation){
            // Numbers are turned into text by string concatenation; for example, a coordinate that
            // was never set is sent as "0.0".
            view = new PublishWlView(mUser.getToken() , "" + mUser.getId(), content, getAddress, name, phone, "" + getlatitude, "" + getlongitude, setAddress,""+ locationLatitude, ""+ locationLongitude, "" + price, model.getOrderNumber(), "" + directNum);
        }else{
            view = new PublishWlView(mUser.getToken() , "" + mUser.getId(), content, getAddress, name, phone, "" + getlatitude, "" + getlongitude, setAddress,""+ setlatitude, ""+ setlongitude, "" + price, model.getOrderNumber(), "" + directNum);
        }

        // On success this page stays open underneath PayWlAct. On failure the server's description
        // is shown, and the user can press publish again.
        ManagerEngine.getSingleton().getUserManager().saveHelpTake(view, new ActivityTaskCallback<OrderWlModel>() {
            @Override
            public void success(OrderWlModel orderWlModel) {
                dismissProgressDialog();
                Intent intent = new Intent(mContext, PayWlAct.class);
                intent.putExtra("order",orderWlModel);
                startActivity(intent);
            }

            @Override
            public void fail(String code, String description) {
                dismissProgressDialog();
                showToast(description);
            }
        });
    }

    /**
     * Created in onCreate and released in onDestroy.
     */
    public AMapLocationClient mLocationClient = null;

    @Override
    protected void onDestroy() {
        // Releases the location client, which would otherwise keep its listener and this page.
        mLocationClient.onDestroy();
        super.onDestroy();
    }

    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            dismissProgressDialog();
            // A null result leaves isLocation and the address field unchanged; only the dialog is
            // closed.
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    //解析定位结果
                    isLocation = true;
                    Log.d("地址信息","具体信息" + aMapLocation.toString());
                    // The address text goes into the start field, so geocoding also resolves it
                    // later. publish() still sends the coordinates of the fix.
                    mSetAddress.setText(aMapLocation.getAddress());//获取重编码地址
                    locationLatitude = aMapLocation.getLatitude();
                    locationLongitude = aMapLocation.getLongitude();
                } else {
                    // A failed fix clears the flag, so publish() falls back to the geocoded start
                    // coordinates.
                    isLocation = false;
                    //定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                    showToast("定位失败，请手动输入您的地址！");

                }
            }
        }
    };

    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;
}
