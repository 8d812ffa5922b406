/*
 * Common base for the app's screens: onCreate wires up the application, the current user and the
 * input manager, and on API 19 and above draws under the status bar, recording that in
 * isImmersive. It also runs the photo flow: startGetAvatar offers camera or gallery,
 * onActivityResult sends the image to the system cropper for mode 0 or to CropImageUI for modes 1
 * and 2, and saveCropPhoto writes the cropped bitmap to disk. From there mode 0 uploads the bitmap
 * as Base64, while modes 1 and 2 show it and publish its path on OwnerAttestationAct. Request
 * codes 7 to 10 and isAvatar link these steps, and isAvatar and the camera path survive recreation
 * through the saved state.
 */
package com.zalvotra.transaction.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.personal.OwnerAttestationAct;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.view.UserView;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.CustomProgressDialog;
import com.zalvotra.transaction.view.dialog.FileUtils;
import com.zalvotra.transaction.view.dialog.MyPhotoSelectDialog;
import com.zalvotra.transaction.view.dialog.OnActionSelectedListener;
import com.zalvotra.transaction.view.dialog.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class BaseActivity extends FragmentActivity {

    protected BaseApplication mApp;
    protected UserView mUser;
    protected Activity mContext;

    /**
     * False below API 19; otherwise true so that subclasses know content sits behind the status
     * bar.
     */
    protected boolean isImmersive;

    /**
     * Picks the crop route and the destination of the result: 0 avatar upload, 1 front image, 2
     * back image, following the javadoc of startGetAvatar.
     */
    private int isAvatar = 0;
    private ImageView avatarImage;
    /**
     * Local file of the last saved crop; written in saveCropPhoto and read by upload.
     */
    protected String mAvatarUploadPath;
    /**
     * Camera output file; the camera result carries no data, so onActivityResult can only find the
     * photo through this field.
     */
    private String mUploadPhotoPath;

    protected InputMethodManager imm;

    private CustomProgressDialog progressDialog;

    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mApp = (BaseApplication) mContext.getApplication();
        mUser = mApp.getUserView();
        // The camera may outlive this screen: its photo path and crop route come back with it.
        if (savedInstanceState != null) {
            // Keys must match those written in onSaveInstanceState.
            mUploadPhotoPath = savedInstanceState.getString("mUploadPhotoPath");
            isAvatar = savedInstanceState.getInt("isAvatar");
        }
        isImmersive = false;
        // API 19 and 20 only get the translucent status flag.
        if (hasKitKat() && !hasLollipop()) {
            isImmersive = true;
            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (hasLollipop()) {
            Window window = mContext.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            isImmersive = true;
        }
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mUploadPhotoPath", mUploadPhotoPath);
        outState.putInt("isAvatar", isAvatar);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * 获取头像选择对话框
     *
     * @param imageView 被选中图片的控件
     * @param isAvatar  0 为头像，1 为正面，2 为反面
     */
    protected void startGetAvatar(final Context context, ImageView imageView, int isAvatar) {
        // Stored before the dialog opens, because the later results in onActivityResult and
        // saveCropPhoto rely on this view and mode.
        avatarImage = imageView;
        this.isAvatar = isAvatar;
        MyPhotoSelectDialog.showSheet(context, new String[]{"拍照上传", "手机相册"},
                new OnActionSelectedListener() {

                    @Override
                    public void onClick(int whichButton, Object... params) {
                        switch (whichButton) {
                            case 0:
                                //启动相机拍照上传
                                Intent intentFromCapture = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                String path = PathUtil
                                        .getImagePath(context);
                                File file = new File(path);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                // A random UUID name keeps earlier captures from being
                                // overwritten; the camera writes into this file through
                                // EXTRA_OUTPUT.
                                mUploadPhotoPath = path + "/"
                                        + UUID.randomUUID().toString();

                                File f = new File(
                                        mUploadPhotoPath);
                                if (!f.exists()) {
                                    try {
                                        f.createNewFile();
                                    } catch (IOException e) {
                                    }
                                }
                                intentFromCapture.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(f));
                                // Request code 7 marks the camera route in onActivityResult, and 8
                                // marks the gallery route.
                                startActivityForResult(intentFromCapture, 7);
                                break;
                            case 1:
                                //启动相册选择照片
                                Intent intent = new Intent(
                                        Intent.ACTION_PICK, null);

                                intent.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");

                                startActivityForResult(intent, 8);
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 7://拍照上传
                if (resultCode == Activity.RESULT_OK) {
                    // Only a notice; processing continues with whatever directory getImagePath
                    // returns.
                    if (!PathUtil.isSDStorage()) {
                        Toast.makeText(this, "无可用SD卡，将使用内部存储,", Toast.LENGTH_SHORT).show();
                    }
                    File file = new File(mUploadPhotoPath);

                    //加载原图为bitmap
                    Bitmap bm = BitmapFactory
                            .decodeFile(mUploadPhotoPath);

                    String path = PathUtil
                            .getImagePath(BaseActivity.this);
                    //保存本地
                    try {
                        // Keeps only the name after the last slash, so for a path such as
                        // ".../img/abc" the bitmap is saved again as "abc" in the image directory.
                        String fileName = mUploadPhotoPath.substring(mUploadPhotoPath.lastIndexOf("/") + 1);
                        FileUtils.saveBitmap(bm, fileName, path, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // An isAvatar outside 0 to 2 ends the flow here with nothing cropped.
                    switch (isAvatar) {
                        case 0:
                            startPhotoZoom(Uri.fromFile(file));
                            break;
                        case 1:
                        case 2:
                            startCropImageUI(Uri.fromFile(file));
                            break;
                    }

                } else {
                    Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
                }
                break;
            case 8://相册选择照片
                // A null Intent is treated as a cancel before the result code is even checked.
                if (data == null) {
                    Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (resultCode == Activity.RESULT_OK) {
                    if (!PathUtil.isSDStorage()) {
                        Toast.makeText(this, "无可用SD卡，将使用内部存储,", Toast.LENGTH_SHORT).show();
                    }
                    // The gallery result is a content URI that goes straight to cropping, with no
                    // local copy made first.
                    Uri uri = data.getData();
                    switch (isAvatar) {
                        case 0:
                            startPhotoZoom(uri);
                            break;
                        case 1:
                        case 2:
                            startCropImageUI(uri);
                            break;
                    }

                } else {
                    Toast.makeText(this, "照片获取失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case 9: // 普通裁剪返回数据
                // Any result code other than Activity.RESULT_CANCELED goes on to saveCropPhoto.
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
                    return;
                }
                saveCropPhoto(data);
                break;
            // Same handling as code 9, but this result comes from CropImageUI.
            case 10: // 其他裁剪返回数据
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
                    return;
                }
                saveCropPhoto(data);
                break;
        }
    }

    /**
     * The system crop action with return-data true returns the bitmap in the result extras under
     * "data", which is where saveCropPhoto reads it for mode 0.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// 设置crop=true有这句才能出来最后的裁剪页面.
        intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
        intent.putExtra("aspectY", 1);// x:y=1:1
        intent.putExtra("outputX", 200);// 图片输出大小
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);// 裁剪白边的问题
        intent.putExtra("noFaceDetection", true);// 关闭人脸识别
        intent.putExtra("return-data", true);// 如果为false则不返回值并使用一个uri保存图片
        startActivityForResult(intent, 9);
    }

    /**
     * saveCropPhoto reads this screen's result from a "bundle" extra, so CropImageUI must return
     * it under that key.
     */
    protected void startCropImageUI(Uri uri){
        Intent mIntent = new Intent(mContext, CropImageUI.class);
        mIntent.putExtra("uri", uri);
        startActivityForResult(mIntent, 10);
    }

    /**
     * 裁剪后保存的照片
     */
    protected void saveCropPhoto(Intent data) {
        // Precondition: data is non-null, since both branches call methods on it.
        Bundle extras = null;
        switch (isAvatar) {
            case 0:
                extras = data.getExtras();
                break;
            case 1:
            case 2:
                extras = data.getBundleExtra("bundle");
                break;
        }
        if (extras != null) {
            Bitmap bitmap = extras.getParcelable("data");
            // A new UUID-based name per crop, so each crop lands in its own .png file.
            String avatarFileName = "zm_" + UUID.randomUUID().toString() + ".png";
            // A missing bitmap ends the flow silently, with no toast.
            if (bitmap != null) {
                try {
                    String path = PathUtil
                            .getImagePath(BaseActivity.this);
                    FileUtils.saveBitmap(bitmap, avatarFileName, path, true);
                    // Set only when the save succeeds. On IOException the failure is shown and
                    // nothing is uploaded or shown.
                    mAvatarUploadPath = path + File.separator + avatarFileName;
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(BaseActivity.this, "图片保存失败",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Mode 0 only shows the image after the server accepts it; modes 1 and 2 show it
                // at once and hand the path to OwnerAttestationAct's static fields.
                switch (isAvatar) {
                    case 0:
                        upload(bitmap);
                        break;
                    case 1:
                        setAvatar(bitmap);
                        OwnerAttestationAct.img_zheng_path = mAvatarUploadPath;
                        break;
                    case 2:
                        setAvatar(bitmap);
                        OwnerAttestationAct.img_fan_path = mAvatarUploadPath;
                        break;
                }
            }
        } else {
            Toast.makeText(BaseActivity.this, "获取裁剪照片错误",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void setAvatar(Bitmap bitmap) {
        if (avatarImage != null) {
            avatarImage.setImageBitmap(bitmap);
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * 上拉刷新 下拉改变标签
     */
    protected void setPullToRefDateDown(PullToRefreshBase ptr) {
        // getLoadingLayoutProxy(false, true) addresses only the end (pull-up) loading layout,
        // while the last-updated label goes to both layouts through the no-argument proxy.
        ptr.getLoadingLayoutProxy(false, true)
                .setPullLabel(getString(R.string.up_pull));
        ptr.getLoadingLayoutProxy(false, true)
                .setReleaseLabel(getString(R.string.pull_center));
        ptr.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel(getString(R.string.loading));
        // Stamps the current time as month-day hours:minutes at the moment of the call, not when a
        // refresh finishes.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        String str = sdf.format(new Date(System.currentTimeMillis()));
        ptr.getLoadingLayoutProxy().setLastUpdatedLabel(str);
    }

    /**
     * 下拉刷新 上拉改变标签
     */
    protected void setPullToRefDateUp(PullToRefreshBase ptr) {
        // Same as setPullToRefDateDown except that the end layout's pull label is a fixed string.
        ptr.getLoadingLayoutProxy(false, true)
                .setPullLabel("下拉刷新");
        ptr.getLoadingLayoutProxy(false, true)
                .setReleaseLabel(getString(R.string.pull_center));
        ptr.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel(getString(R.string.loading));
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        String str = sdf.format(new Date(System.currentTimeMillis()));
        ptr.getLoadingLayoutProxy().setLastUpdatedLabel(str);
    }

    public void showProgressDialog(String msg) {
        // The message is applied only when the dialog is created; calling again while one is still
        // open shows it with its old text. Dismissing clears the reference, so the next call
        // builds a new dialog with the new message.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // After onDestroy the dialog is neither dismissed nor released.
        if (progressDialog != null && !destroyed) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    private void upload(final Bitmap bitmap) {
        // Reads the file that saveCropPhoto saved, so it must run after mAvatarUploadPath is set;
        // a failed read gives null, which is sent as is.
        String avatar = getStringBase64(mAvatarUploadPath);


        // Built with isProgress true and SAVE, so the save dialog opens right away on mContext; on
        // success the bitmap is shown and the app's in-memory image cache is emptied so that no
        // cached image from before is served.
        ManagerEngine.getSingleton().getUserManager()
                .updateUserHead(mApp.getUserView().getToken(), mApp.getUserView().getId(), avatar, new ActivityTaskCallback<String>(mContext, true, TypeEnum.SAVE) {

                    @Override
                    public void success(String s) {
                        showToast("保存成功");
                        setAvatar(bitmap);
                        clearCache(mApp.imageCache.mCache);
                    }
                });
    }

    /**
     * 将照片转为Base64字符串
     */
    @Nullable
    protected String getStringBase64(String path) {
        String avatar = null;
        File file = new File(path);
        FileInputStream inputFile = null;
        try {
            inputFile = new FileInputStream(file);
            // Sizes the buffer to the whole file and fills it with one read call; Base64.DEFAULT
            // output contains line breaks.
            byte[] buffer = new byte[(int) file.length()];
            inputFile.read(buffer);
            inputFile.close();
            avatar = Base64.encodeToString(buffer, Base64.DEFAULT);//将流转为字符串


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when the file is missing or cannot be read.
        return avatar;
    }

    /**
     * 获得用户信息
     */
    protected void getUserInfo() {
        // The no-argument callback opens no dialog and its fail shows nothing; on success the
        // app's stored user is replaced.
        ManagerEngine.getSingleton().getUserManager()
                .getUserInfo(mApp.getUserView().getToken(), mApp.getUserView().getId(), new ActivityTaskCallback<UserView>() {
                    @Override
                    public void success(UserView userView) {
                        mApp.updateUser(userView);
                        showToast("保存成功");
                    }
                });
    }

    /**
     * 图片上传 请求读取SD卡权限
     * Checks if the app has permission to write to device storage
     * <p>
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks only write access, but when it is missing asks for both read and write with request
     * code 1.
     */
    public static void verifyStoragePermissions(Activity activity) {
// Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * 将 Double 转为 float
     */
    protected float fromDouble(Double o) {
        // Unboxing a null Double throws NullPointerException.
        return o.floatValue();
    }

    /**
     * 清理缓存
     */
    public void clearCache(LruCache<String, Bitmap> mMemoryCache) {
        // Logs the size before and after evictAll; a null or already empty cache is left alone.
        if (mMemoryCache != null && mMemoryCache.size() > 0) {
            Log.d("CacheUtils", "mMemoryCache.size() " + mMemoryCache.size());
            mMemoryCache.evictAll();
            Log.d("CacheUtils", "mMemoryCache.size()" + mMemoryCache.size());
        }
    }

}
