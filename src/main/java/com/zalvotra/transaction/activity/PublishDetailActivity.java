/*
 * Builds a product listing form and sends it to the server. The image list paths ends with the
 * "add" placeholder tile: onCreate seeds it from the launching intent, the grid adapter's callback
 * opens the picker or removes a path, and onActivityResult rebuilds it from the picker's answer. A
 * one-shot location request fills the address label and the coordinates; the city picker popup can
 * later overwrite the label but not the coordinates. On publish the form is checked field by
 * field, each real image is encoded to Base64 JPEG inside a JSON array, and the assembled view
 * goes to the product manager; success opens the success screen and closes this form.
 */
package com.zalvotra.transaction.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.adapter.ImgAdapter;
import com.zalvotra.transaction.adapter.OnClickListener;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.view.PublishProductView;
import com.zalvotra.transaction.util.BitUtils;
import com.zalvotra.transaction.util.GsonUtil;
import com.zalvotra.transaction.util.MPermissionUtils;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.MyGrideView;
import com.zalvotra.transaction.view.TitleBar;
import com.zalvotra.transaction.view.adressSelect.CityPicker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PublishDetailActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    /**
     * Real image paths followed by the "add" placeholder as the last entry; getJsonByPaths skips
     * that last entry, so the placeholder must stay at the end.
     */
    private ArrayList<String> paths;
    private MyGrideView mgv_select_img;
    private ImgAdapter adapter;
    private RelativeLayout rl_select_address;
    private TextView tv_location;
    private PopupWindow popupWindow;
    /**
     * Replaced each time the address popup opens; the OK button reads the chosen city string from
     * whichever picker is current.
     */
    private CityPicker cp;
    private EditText et_product_name;
    private EditText et_product_content;
    private EditText et_product_price;
    private EditText et_product_number;
    private Button btn_publish;
    private RelativeLayout rl_price;
    private RadioGroup rb;
    private LinearLayout ll_product_number;
    /**
     * Listing type sent with the product: "1" while rb_price is checked (the default), "2"
     * otherwise. The radio listener keeps it in step with the stock field.
     */
    private String type = "1";
    /**
     * The device's fix, set when location succeeds; null (sent empty) otherwise.
     */
    private String latitude, longitude;

    private OnClickListener callback = new OnClickListener() {
        @Override
        public void callback(View view, Object id, Type type, Object... params) {
            // params[0] is cast to the tile's path and captured so the delete handler removes that
            // exact string. List.remove drops only the first match, so a duplicated path leaves
            // one copy behind.
            final String path = (String) params[0];
            if (type == Type.type_1) {
                // 添加图片事件
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PhotoStoreActivity.class);
                        // "add" is the placeholder for the add-image tile. It is dropped from a
                        // copy so the picker gets only real paths and the grid keeps its tile
                        // whatever the picker answers.
                        ArrayList<String> selected = new ArrayList<>(paths);
                        selected.remove("add");
                        intent.putExtra("EDITER_PICTURE", selected);
                        intent.putExtra("from","edit");
                        startActivityForResult(intent, 12345);
                    }
                });

            } else if (type == Type.type_2) {
                // 删除图片事件
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 删除图片
                        paths.remove(path);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };

    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Any callback, success or failure, closes the locating dialog opened in onCreate.
            dismissProgressDialog();
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    // When province and city have the same name, the city is left out so the name
                    // is not shown twice; otherwise province, city and district are all shown.
                    if (aMapLocation.getProvince().equals(aMapLocation.getCity())) {
                        tv_location.setText(aMapLocation.getProvince() + " " + aMapLocation.getDistrict());
                    } else {
                        tv_location.setText(aMapLocation.getProvince() + " " + aMapLocation.getCity() + " " + aMapLocation.getDistrict());
                    }
                    // Coordinates become strings by concatenation with an empty string, e.g. 39.9
                    // becomes "39.9".
                    latitude = aMapLocation.getLatitude() + "";
                    longitude = aMapLocation.getLongitude() + "";

                    Log.d("地址信息", "具体信息" + aMapLocation.toString());
                } else {
                    dismissProgressDialog();
                    showToast("定位失败，请手动选择！");
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }

            }

        }
    };
    public AMapLocationClientOption mLocationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_detail);
        // The dialog stays up until the location listener is called.
        showProgressDialog("定位中");
        // Request code 2 asks for coarse and fine location. A denial shows the tips dialog, while
        // a grant does nothing further, because the location client below is started either way.
        MPermissionUtils.requestPermissionsResult(mContext, 2, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, new MPermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied() {
                MPermissionUtils.showTipsDialog(mContext);
            }
        });
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        paths = new ArrayList<>();
        Intent intent = getIntent();
        // Only the "CAMERA" and "IMAGES" sources seed images; any other or missing from value
        // starts with no images.
        if ("CAMERA".equals(intent.getStringExtra("from"))) {
            String path = intent.getStringExtra("path");
            paths.add(path);
        } else if ("IMAGES".equals(intent.getStringExtra("from"))) {
            paths.addAll(intent.getStringArrayListExtra("SELCTED_PICTURE"));
        }

        // Appended last so the grid shows an add tile after the real images.
        paths.add("add");

        initView();

        adapter = new ImgAdapter(this, paths, callback);
        mgv_select_img.setAdapter(adapter);
        initTitleBar();
        //定位
        //初始化定位
        mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置高精度定位模式
        //可选，设置是否单次定位。默认是false
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true); // 单次定位时获取最近的定位结果

        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }


    private void initView() {
        mgv_select_img = (MyGrideView) findViewById(R.id.mgv_select_img);
        ll_product_number = (LinearLayout) findViewById(R.id.ll_product_number);
        rl_select_address = (RelativeLayout) findViewById(R.id.rl_select_address);
        rl_select_address.setOnClickListener(this);
        tv_location = (TextView) findViewById(R.id.tv_location);
        et_product_name = (EditText) findViewById(R.id.et_product_name);
        et_product_content = (EditText) findViewById(R.id.et_product_content);
        et_product_price = (EditText) findViewById(R.id.et_product_price);
        et_product_number = (EditText) findViewById(R.id.et_product_number);
        btn_publish = (Button) findViewById(R.id.btn_publish);
        btn_publish.setOnClickListener(this);
        rl_price = (RelativeLayout) findViewById(R.id.rl_price);
        rl_price.setOnClickListener(this);
        rb = (RadioGroup) findViewById(R.id.rb);
        rb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_price) {
                    type = "1";
                    ll_product_number.setVisibility(View.VISIBLE);
                    // Switching back to the priced type clears the "1" that the other type forced
                    // in, so stock must be typed again.
                    if (!TextUtils.isEmpty(et_product_number.getText().toString().trim())) {
                        et_product_number.setText("");
                    }
                } else {
                    type = "2";
                    ll_product_number.setVisibility(View.GONE);
                    // The hidden stock field is set to "1" so that publish's stock check passes
                    // for this type.
                    et_product_number.setText("1");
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
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle("发布");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);

        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_select_address:
                showSelectAddress(v);
                break;
            // Only the address label changes here; latitude and longitude keep whatever the
            // location fix set.
            case R.id.btn_address_ok:
                popupWindow.dismiss();
                tv_location.setText(cp.getCity_string());
                break;
            case R.id.btn_address_back:
                popupWindow.dismiss();
                break;
            case R.id.rl_price:
                et_product_price.requestFocus();
                // Focuses the price field and toggles the soft keyboard, so a tap anywhere on the
                // price row starts price entry.
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.btn_publish:
                // A missing or empty login token stops publishing with a login toast.
                if (!TextUtils.isEmpty(mApp.getUserView().getToken())) {
                    publish();
                } else {
                    showToast("请登录!");
                }
                break;
        }
    }

    // 展示地址选择
    private void showSelectAddress(View v) {
        // 获取地址选择布局的视图
        View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.setting_address_select, null, false);
        // 创建PopupWindow实例，宽度铺满，高度随后设为屏幕高度的2/5
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        DisplayMetrics dis = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dis);
        // Height is two fifths of the screen height in pixels, multiplied before the integer
        // division: a 1920 px screen gives 768 px.
        popupWindow.setHeight(dis.heightPixels * 2 / 5);
        // 点击其他地方消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // 在屏幕底部显示
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // Dims the activity window to half opacity; PopupDismissListener restores full opacity on
        // any dismissal.
        backgroundAlpha(0.5f);
        // Focusable and outside-touch changes made after showAtLocation only take effect once
        // update() is called.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.update();
        // 添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new PopupDismissListener());
        // Views are looked up from this popup's own layout, so cp and both buttons belong to the
        // picker now on screen.
        cp = (CityPicker) popupWindow_view.findViewById(R.id.citypicker);
        Button btn_ok = (Button) popupWindow_view.findViewById(R.id.btn_address_ok);
        btn_ok.setOnClickListener(this);
        Button btn_back = (Button) popupWindow_view.findViewById(R.id.btn_address_back);
        btn_back.setOnClickListener(this);
    }

    public class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);

        }

    }

    /**
     * Changes the alpha of the whole activity window, where 1 is fully opaque.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * 重写onActivityResult,拿到图片路径
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker's list replaces the current one only when both request and result codes are
        // 12345; a cancel or any other result leaves the images as they were.
        if (requestCode == 12345 && resultCode == 12345) {
            paths.clear();
            paths.addAll(data.getStringArrayListExtra("SELCTED_PICTURE"));
            // Appended again so the placeholder stays the final entry.
            paths.add("add");
            adapter = new ImgAdapter(mContext, paths, callback);
            mgv_select_img.setAdapter(adapter);
        }
    }

    private String getJsonByPaths() {
        List<String> images = new ArrayList<>();
        // Stops one short of the end to skip the trailing placeholder. For [a.jpg, b.jpg, add] the
        // size is 3, so i runs 0 and 1 and two images are encoded; with only the placeholder, the
        // result is an empty JSON array.
        for (int i = 0; i < paths.size() - 1; i++) {
            // Each file is decoded with 800 and 600 passed as the target size; a null bitmap
            // becomes an empty string in the array.
            Bitmap bm = BitUtils.decodeSampledBitmapFromFile(paths.get(i), 800, 600);
            String img = bitmapToBase64(bm);
            images.add(img);
        }
        return GsonUtil.createGson().toJson(images);
    }

    /**
     * Returns the Base64 text of the bitmap compressed as JPEG at quality 90, or an empty string
     * when the bitmap is null or encoding throws.
     */
    public static String bitmapToBase64(Bitmap bitmap)

    {

        String result = "";
        ByteArrayOutputStream bos = null;
        try {

            if (null != bitmap) {

                bos = new ByteArrayOutputStream();//将bitmap放入字节数组流中

                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);// 将bitmap压缩成jpg图片，并将字节数组输出流中的数据写入到基础输出流中

                bos.flush();//将bos流缓存在内存中的数据全部输出，清空缓存

                // Closing a ByteArrayOutputStream does not clear its buffer, so toByteArray below
                // still returns the compressed bytes, and the second close in finally also has no
                // effect.
                bos.close();

                byte[] bitmapByte = bos.toByteArray();

                // Base64.DEFAULT wraps its output with line breaks, so the encoded text contains
                // newlines.
                result = Base64.encodeToString(bitmapByte, Base64.DEFAULT);

            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (null != bos) {

                try {

                    bos.close();

                } catch (IOException e) {

                    e.printStackTrace();

                }

            }

        }
        return result;
    }

    /**
     * Fields are checked in a fixed order and only the first failure is reported: title,
     * description, address, stock, then price.
     */
    private void publish() {
        final String title = et_product_name.getText().toString();
        final String content = et_product_content.getText().toString();
        final String price = et_product_price.getText().toString();
        final String number = et_product_number.getText().toString();
        // A title of only spaces counts as empty; the field is cleared as the error is shown, and
        // the description is handled the same way.
        if (TextUtils.isEmpty(title.trim())) {
            et_product_name.setError("请输入商品名称");
            et_product_name.setText("");
        } else if (TextUtils.isEmpty(content.trim())) {
            et_product_content.setError("请输入商品描述");
            et_product_content.setText("");
        } else if ("请选择地址".equals(tv_location.getText().toString())) {
            showToast("请选择地址！");
        } else if (TextUtils.isEmpty(number.trim())) {
            et_product_number.setError("请填写库存");
        } else if (TextUtils.isEmpty(price.trim())) {
            showToast("请输入价格！");
        } else {
            final PublishProductView view = new PublishProductView();
            view.setAddress(tv_location.getText().toString());
            view.setContent(content);
            // Every image is decoded and encoded here on the UI thread, before the request is
            // handed off.
            view.setImages(getJsonByPaths());
            view.setPrice(price);
            view.setTitle(title);
            view.setToken(mApp.getUserView().getToken());
            view.setUserId(mApp.getUserView().getId() + "");
            view.setType(type);
            view.setNumber(number);
            // These may still be null if no location fix succeeded, since the city picker never
            // sets them.
            view.setLatitude(latitude);
            view.setLongitude(longitude);
            // The callback is built with the PUBLISH type. Only success is overridden, opening the
            // success screen and closing this form.
            ManagerEngine.getSingleton().getProductManager().publish(view, new ActivityTaskCallback<String>(mContext, true, TypeEnum.PUBLISH) {
                @Override
                public void success(String s) {
                    startActivity(new Intent(mContext, PublishSuccessAct.class));
                    finish();
                }
            });
        }
    }
}
