/*
 * Runs the real-name verification screen: it shows a panel chosen by the user's audit status, lets
 * the user photograph the front and back of an ID card, and submits both images as Base64 strings.
 * A photo tap records the pending side in isAvatar and photoImage and starts the camera into a new
 * file. The camera result goes on to the crop screen, and saveCropPhoto saves the cropped bitmap
 * and fills the matching static side path. Submission needs both paths set. The screen also shows
 * the bound bank card and starts AddBankAct to add or edit it, keeping a bound flag in the
 * "Setting" preferences.
 */
package com.zalvotra.transaction.activity.personal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.adapter.BankCardAdapter;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.BankCardModel;
import com.zalvotra.transaction.server.view.UserView;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;
import com.zalvotra.transaction.view.dialog.FileUtils;
import com.zalvotra.transaction.view.dialog.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 实名认证
 *
 */
public class OwnerAttestationAct extends BaseActivity implements View.OnClickListener {

    private Button btn_submit;
    private ImageView img, img_zheng, img_fan, sf_fan, sf_zheng, renzheng_zheng, renzheng_fan;
    private LinearLayout weirenzheng, yirenzheng, dengdairenzheng;
    private TitleBar titleBar;

    /**
     * Target file of the current camera capture, set in startCamera and read back when request
     * 12345 returns.
     */
    private String mUploadPhotoPath;
    /**
     * Path of the last saved cropped image; it is copied into a side path only after the save
     * succeeds.
     */
    protected String mPhotoUploadPath;
    /**
     * Which ID side the pending photo is for: 1 front, 2 back. It stays 0 until a camera launch,
     * and with 0 a cropped image is saved but given to neither side.
     */
    private int isAvatar = 0;
    // 身份证正反面的图片地址
    public static String img_zheng_path;
    public static String img_fan_path;
    /**
     * ImageView chosen by the last photo tap; setAvatar paints the cropped bitmap into it.
     */
    private ImageView photoImage;
    private ImageView iv_add_bank_card;
    private ListView lv_bank_card;
    /**
     * Holds at most one card: initBankCard clears it before adding the fetched card, and the edit
     * branch reads index 0.
     */
    private List<BankCardModel> models;
    private BankCardAdapter adapter;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_attestation);
        // The "Setting" preferences hold the isBindBankCard flag, read in initTitleBar and onClick
        // and set when AddBankAct returns OK.
        sharedPreferences = getSharedPreferences("Setting", MODE_PRIVATE);
        models = new ArrayList<BankCardModel>();
        // The adapter wraps the same list object, so later changes to models appear after
        // notifyDataSetChanged.
        adapter = new BankCardAdapter(mContext, models);
       
	    titleBar = (TitleBar) findViewById(R.id.title_bar);
	    weirenzheng = (LinearLayout) findViewById(R.id.weirenzheng);
	    yirenzheng = (LinearLayout) findViewById(R.id.yirenzheng);
	    dengdairenzheng = (LinearLayout) findViewById(R.id.dengdairenzheng);
	    img_zheng = (ImageView) findViewById(R.id.img_zheng);
	    img_fan = (ImageView) findViewById(R.id.img_fan);
	    img = (ImageView) findViewById(R.id.img);
	    renzheng_fan = (ImageView) findViewById(R.id.renzheng_fan);
	    renzheng_zheng = (ImageView) findViewById(R.id.renzheng_zheng);
	    sf_zheng = (ImageView) findViewById(R.id.sf_zheng);
	    sf_zheng.setOnClickListener(this);
	    sf_fan = (ImageView) findViewById(R.id.sf_fan);
	    sf_fan.setOnClickListener(this);
	    btn_submit = (Button) findViewById(R.id.btn_submit);
	    btn_submit.setOnClickListener(this);
        iv_add_bank_card = (ImageView) findViewById(R.id.iv_add_bank_card);
        lv_bank_card = (ListView) findViewById(R.id.lv_bank_card);
        iv_add_bank_card.setOnClickListener(this);
        lv_bank_card.setAdapter(adapter);
    
        // Called last because it touches btn_submit, the status panels and iv_add_bank_card, which
        // must already be bound.
        initTitleBar();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        titleBar.setImmersive(isImmersive); // 设置沉浸式
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg)); // 背景
        titleBar.setLeftImageResource(R.mipmap.back); // 左侧图标
        titleBar.setLeftTextBackground(R.drawable.btn_back); // 左侧背景
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }); // 左侧事件
        titleBar.setTitle("实名认证"); // 标题
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY); // 底部分割线
        titleBar.setDividerHeight(3); // 分割线高度

        // mUser comes from the base class. Comparing literal-first means a null audit value
        // matches no branch and leaves the layout's default visibility. Status 0 and 2 both show
        // the upload panel and submit button and differ only in the status image.
        if ("0".equals(mUser.getAudit())) {
            btn_submit.setVisibility(View.VISIBLE);
            weirenzheng.setVisibility(View.VISIBLE);
            img.setImageResource(R.mipmap.rz_weirenzheng);
            yirenzheng.setVisibility(View.GONE);
        } else if ("3".equals(mUser.getAudit())) {// 实名认证成功
            weirenzheng.setVisibility(View.GONE);
            yirenzheng.setVisibility(View.VISIBLE);
            mApp.loadImageByVolley(renzheng_zheng, mUser.getFrontPhoto(), R.drawable.rz_zheng, false);
            mApp.loadImageByVolley(renzheng_fan, mUser.getOppositePhoto(), R.drawable.rz_fan, false);
            btn_submit.setVisibility(View.GONE);
        } else if ("1".equals(mUser.getAudit())) {// 待认证
            weirenzheng.setVisibility(View.GONE);
            yirenzheng.setVisibility(View.GONE);
            btn_submit.setVisibility(View.GONE);
            dengdairenzheng.setVisibility(View.VISIBLE);
        } else if ("2".equals(mUser.getAudit())) {// 未通过
            img.setImageResource(R.mipmap.rz_weitongguo);
            btn_submit.setVisibility(View.VISIBLE);
            weirenzheng.setVisibility(View.VISIBLE);
            yirenzheng.setVisibility(View.GONE);
        }
        // The edit icon is shown and the card fetched only once a card has been recorded as bound.
        if(sharedPreferences.getBoolean("isBindBankCard", false)){
        	iv_add_bank_card.setImageResource(R.mipmap.sd_bianji);
        	initBankCard();
        }else{
        	iv_add_bank_card.setImageResource(R.mipmap.zh_tianjia);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Both sides must have a saved crop: with only the front taken, img_fan_path is
                // still null and the toast is shown instead of a request.
                if (!TextUtils.isEmpty(img_zheng_path) && !TextUtils.isEmpty(img_fan_path)) {
                    // Both images travel inline as Base64 text built from the saved cropped files.
                    String str_zheng = getStringBase64(img_zheng_path);
                    String str_fan = getStringBase64(img_fan_path);
                    // The application's shared user view is changed in place and passed to the
                    // upload.
                    UserView userView = mApp.getUserView();
                    userView.setFrontPhoto(str_zheng);
                    userView.setOppositePhoto(str_fan);
                    ManagerEngine.getSingleton().getUserManager().updateIDCodePhoto(userView,
                            new ActivityTaskCallback<String>(mContext, true, TypeEnum.SUBMIT) {
                                @Override
                                public void success(String s) {
                                	// On success the panels switch to the waiting state, the same
                                	// state initTitleBar shows for status 1.
                                	getUserInfo();
                                    weirenzheng.setVisibility(View.GONE);
                                    dengdairenzheng.setVisibility(View.VISIBLE);
                                    btn_submit.setVisibility(View.GONE);
                                }
                            });
                } else {
                    showToast("您还没有选择图片！");
                }
                break;
            case R.id.iv_add_bank_card:
            	// Edit passes the first loaded card and add passes none; until a card has loaded,
            	// the tap adds. Both come back through request 9999.
            	if(sharedPreferences.getBoolean("isBindBankCard", false) && !models.isEmpty()){
            		Intent intent = new Intent(mContext, AddBankAct.class);
            		intent.putExtra("from", "edit");
            		intent.putExtra("model", models.get(0));
            		startActivityForResult(intent, 9999);
            	}else{
            		Intent intent = new Intent(mContext, AddBankAct.class);
                	intent.putExtra("from", "add");
                	startActivityForResult(intent, 9999);
            	}
                break;
            case R.id.sf_zheng:
                // Both sides share one flow; the second argument of startCamera picks which static
                // path the cropped photo will fill.
                verifyStoragePermissions(mContext);
                startCamera(img_zheng, 1);
                break;
            case R.id.sf_fan:
                verifyStoragePermissions(mContext);
                startCamera(img_fan, 2);
                break;

        }
    }

    private void setAvatar(Bitmap bitmap) {
        if (photoImage != null) {
            photoImage.setImageBitmap(bitmap);
        }
    }
    /**
     * Fetches the user's bank card and makes it the only entry in the list.
     */
    private void initBankCard() {
    	ManagerEngine.getSingleton().getUserManager().getBankCard(mUser, new ActivityTaskCallback<BankCardModel>() {
    		@Override
    		public void success(BankCardModel bankCardModel) {
    			models.clear();
    			models.add(bankCardModel);
    			adapter.notifyDataSetChanged();
    		}
    	});
    }

    /**
     * 拍照
     *
     * @param img
     * @param isAvatar
     */
    private void startCamera(ImageView img, int isAvatar) {
        // Kept in fields because the crop result arrives in a later callback and must know which
        // view and side to fill.
        this.photoImage = img;
        this.isAvatar = isAvatar;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The image directory is created when missing so the empty target file below can be made
        // in it.
        String imagePath = PathUtil.getImagePath(mContext);
        File path = new File(imagePath);
        if (!path.exists()) {
            path.mkdirs();
        }
        // A random UUID name gives each capture its own file, so a retaken photo never overwrites
        // the previous one.
        mUploadPhotoPath = imagePath + "/" + UUID.randomUUID().toString();
        File file = new File(mUploadPhotoPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        // 仅仅是相机拍照到指定路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // The camera writes straight to the EXTRA_OUTPUT file; request code 12345 routes the
        // result to the camera branch below.
        startActivityForResult(intent, 12345);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        	// The bank card result is handled before the switch, which has no case for 9999: an OK
        	// result sets the flag, shows the edit icon and reloads the card.
        	if(requestCode == 9999 && resultCode == RESULT_OK){
        		iv_add_bank_card.setImageResource(R.mipmap.sd_bianji);
        		sharedPreferences.edit().putBoolean("isBindBankCard", true).commit();
        		initBankCard();
        	}
        
        switch (requestCode) {
            // Request 10 is the crop screen's result, reached after startCropImageUI in the camera
            // branch.
            case 10:
                // 裁剪图片处理
                if (resultCode == RESULT_CANCELED) {// 取消上传
                    Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
                    return;
                } else {// 图片加载到画面
                    saveCropPhoto(data);
                }
                break;
            case 12345:// 相机返回
                if (resultCode != RESULT_OK) {
                    Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (!PathUtil.isSDStorage()) {
                        Toast.makeText(this, "无可用SD卡，将使用内部存储,", Toast.LENGTH_SHORT).show();
                    }
                    File file = new File(mUploadPhotoPath);
                    // The camera's image is decoded from mUploadPhotoPath and saved again under
                    // the same directory and name.
                    Bitmap bm1 = BitmapFactory.decodeFile(mUploadPhotoPath);
                    String imagePath = PathUtil.getImagePath(this);
                    try {
                        // Everything after the last slash is the UUID name built in startCamera: a
                        // path dir/x gives x, so the re-save targets the camera's own file.
                        String imageName = mUploadPhotoPath.substring(mUploadPhotoPath.lastIndexOf("/") + 1);
                        FileUtils.saveBitmap(bm1, imageName, imagePath, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Cropping works on the camera file; its result comes back as request 10.
                    startCropImageUI(Uri.fromFile(file));
                }
                break;
        }
    }

    @Override
    protected void saveCropPhoto(Intent data) {
        // The crop result carries a Bundle under "bundle" with the bitmap as "data"; without that
        // bundle only an error toast is shown and no path changes.
        Bundle extras = data.getBundleExtra("bundle");
        if (extras != null) {
            Bitmap bitmap = extras.getParcelable("data");
            // The zm_ prefix plus a random UUID gives every crop its own PNG file in the image
            // directory.
            String avatarFileName = "zm_" + UUID.randomUUID().toString() + ".png";
            if (bitmap != null) {
                try {
                    String photoPath = PathUtil.getImagePath(this);
                    FileUtils.saveBitmap(bitmap, avatarFileName, photoPath, true);
                    mPhotoUploadPath = photoPath + File.separator + avatarFileName;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Not saved: neither side takes the last saved path.
                    Toast.makeText(this, "获取裁剪照片错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The side recorded by startCamera decides the static path: 1 fills
                // img_zheng_path, 2 fills img_fan_path, and any other value leaves both unchanged.
                switch (isAvatar) {
                    case 1:
                        setAvatar(bitmap);
                        img_zheng_path = mPhotoUploadPath;
                        break;
                    case 2:
                        setAvatar(bitmap);
                        img_fan_path = mPhotoUploadPath;
                        break;
                }
            }
        } else {
            Toast.makeText(this, "获取裁剪照片错误", Toast.LENGTH_SHORT).show();
        }
    }
}
