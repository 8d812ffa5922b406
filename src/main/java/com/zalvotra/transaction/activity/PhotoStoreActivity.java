/*
 * Lists device images from MediaStore in a grid and tracks which paths the user ticks. onCreate
 * fills photos, putting a "camera" marker first when from is "publish". Item clicks then toggle
 * paths in selected and refresh the adapter, which reads selected to tick each cell. In "edit"
 * mode every change rewrites the activity result, so however the screen closes it returns the
 * current selection. In "publish" mode the Done action starts PublishDetailActivity with the
 * selection, and the camera cell takes a photo whose path waits in mCameraPath until
 * onActivityResult sends it on to CropImageUIPublish.
 */
package com.zalvotra.transaction.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.adapter.BaseSuperAdapter;
import com.zalvotra.transaction.util.ImageLoader;
import com.zalvotra.transaction.view.TitleBar;
import com.zalvotra.transaction.view.dialog.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 选择手机中的图片。from 为 "publish" 时打开发布页（首格拍照，经 CropImageUIPublish）；
 * from 为 "edit" 时以 EDITER_PICTURE 为初始选择，返回结果码 12345（返回键也一样）
 */
public class PhotoStoreActivity extends BaseActivity {
    /**
     * Request code that onActivityResult matches to recognise the camera's return.
     */
    private static final int REQUEST_CAMERA = 11;

    private TitleBar titleBar;
    private String from;
    /**
     * Grid data: the optional "camera" marker first, then image file paths. The adapter holds this
     * same list, so additions show after notifyDataSetChanged.
     */
    private List<String> photos = new ArrayList<>();
    /**
     * Ticked paths in click order. It is an ArrayList because it is passed to
     * putStringArrayListExtra.
     */
    private ArrayList<String> selected = new ArrayList<>();
    private PhotoAdapter adapter;
    /**
     * Output file of the pending camera shot, set in openCamera and read in onActivityResult.
     */
    private String mCameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_store);
        // Registered in the app's stack here and removed again in onDestroy.
        mApp.addStack(this);
        from = getIntent().getStringExtra("from");
        // "camera" marks the camera cell, as "add" marks the add tile in PublishDetailActivity.
        if ("publish".equals(from)) {
            photos.add("camera");
        } else if ("edit".equals(from)) {
            // Starting from the passed list and writing the result at once means closing without
            // any tap still returns the original selection.
            selected.addAll(getIntent().getStringArrayListExtra("EDITER_PICTURE"));
            updateResult();
        }
        // Runs after the camera marker is added, so the marker stays at position 0, ahead of the
        // newest photo.
        queryPhotos();
        initTitleBar();
        GridView gv_photos = (GridView) findViewById(R.id.gv_photos);
        // The adapter gets the photos list itself, not a copy, so click positions index the same
        // list that the grid draws.
        adapter = new PhotoAdapter(this, photos);
        gv_photos.setAdapter(adapter);
        gv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = photos.get(position);
                if ("camera".equals(path)) {
                    openCamera();
                    return;
                }
                // A second tap on a ticked path removes it; List.remove(Object) drops the equal
                // string, and the contains check stops the same path being added twice.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else {
                    selected.add(path);
                }
                // Only edit mode refreshes the result on each toggle; publish mode hands the
                // selection over in the Done action instead.
                if ("edit".equals(from)) {
                    updateResult();
                }
                // Redraws the cells so each CheckBox reflects the new contents of selected.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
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
        titleBar.setTitle("选择图片");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
        titleBar.setActionTextColor(Color.WHITE);
        // Done: in publish mode the selection goes to a new PublishDetailActivity. In every mode
        // the screen then finishes, so in edit mode the caller gets the result already set by
        // updateResult.
        titleBar.addAction(new TitleBar.TextAction("完成") {
            @Override
            public void performAction(View view) {
                if ("publish".equals(from)) {
                    Intent intent = new Intent(mContext, PublishDetailActivity.class);
                    intent.putExtra("from", "IMAGES");
                    intent.putStringArrayListExtra("SELCTED_PICTURE", selected);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    /**
     * PublishDetailActivity 只在结果码为 12345 时换上所选图片，所以每次改动都设好结果
     */
    private void updateResult() {
        Intent intent = new Intent();
        // A copy is stored so that later toggles of selected do not alter the list inside an
        // Intent already passed to setResult.
        intent.putStringArrayListExtra("SELCTED_PICTURE", new ArrayList<>(selected));
        setResult(12345, intent);
    }

    private void queryPhotos() {
        // Asks only for the DATA column (the file path) of external images, newest modification
        // first; a null cursor leaves the list as it was.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is DATA, the only projected column.
                photos.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    private void openCamera() {
        // Creates the image directory if needed, then names the file with a random UUID so that
        // successive shots do not overwrite each other.
        String path = PathUtil.getImagePath(mContext);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mCameraPath = path + "/" + UUID.randomUUID().toString() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full picture to this file URI, which is why
        // onActivityResult ignores data and rebuilds the URI from mCameraPath.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraPath)));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled shots do nothing beyond the super call.
        super.onActivityResult(requestCode, resultCode, data);
        // The shot goes through CropImageUIPublish, which opens PublishDetailActivity and closes
        // this screen with finishAll.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            Intent intent = new Intent(mContext, CropImageUIPublish.class);
            intent.putExtra("uri", Uri.fromFile(new File(mCameraPath)));
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApp.removeStack(this);
    }

    /**
     * Builds grid cells in code: a fixed-height FrameLayout holding an ImageView as child 0 and a
     * top-right CheckBox as child 1. getView relies on those indices when it reuses a cell.
     */
    private class PhotoAdapter extends BaseSuperAdapter<String> {
        private int size;

        PhotoAdapter(Context context, List<String> list) {
            super(context, list);
            // Cell height is a third of the screen width; for example, a 1080 px wide screen gives
            // cells 360 px tall.
            size = context.getResources().getDisplayMetrics().widthPixels / 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                FrameLayout cell = new FrameLayout(mContext);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                cell.addView(new ImageView(mContext), new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                CheckBox check = new CheckBox(mContext);
                // The box is neither clickable nor focusable, so taps reach the grid's item click
                // listener, which owns selection; the box only shows state.
                check.setClickable(false);
                check.setFocusable(false);
                cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
                convertView = cell;
            }
            ImageView image = (ImageView) ((FrameLayout) convertView).getChildAt(0);
            CheckBox check = (CheckBox) ((FrameLayout) convertView).getChildAt(1);
            String path = getItem(position);
            // The camera marker shows a centred system camera icon and no check box. Because cells
            // are recycled, both branches reset the scale type and the check visibility.
            if ("camera".equals(path)) {
                image.setTag(null);
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setImageResource(android.R.drawable.ic_menu_camera);
                check.setVisibility(View.GONE);
            } else {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Photos are loaded by ImageLoader from their file path; the check mirrors whether
                // selected holds this path.
                ImageLoader.getInstance(1, ImageLoader.Type.LIFO).loadImage(path, image);
                check.setVisibility(View.VISIBLE);
                check.setChecked(selected.contains(path));
            }
            return convertView;
        }
    }
}
