/*
 * Shows the image at the Uri passed in the intent inside a cropping view and, on save, writes the
 * crop as a randomly named JPEG in the app's image folder. A successful save opens
 * PublishDetailActivity with that file's path and then finishes every activity tracked by the
 * application, this one included, while cancel returns RESULT_CANCELED to the caller. The activity
 * registers itself on the application stack so finishAll can reach it.
 */
package com.zalvotra.transaction.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.view.cropimage.CropImageView3;
import com.zalvotra.transaction.view.dialog.FileUtils;
import com.zalvotra.transaction.view.dialog.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 裁剪图片
 */

public class CropImageUIPublish extends BaseActivity {

	private Uri uri;
	private String from;
	private String imgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp.addStack(this);
		from = getIntent().getStringExtra("from");
		uri = getIntent().getParcelableExtra("uri");
		cropImage3();
	}

	private void cropImage3() {
		setContentView(R.layout.cropimage);
		final CropImageView3 mCropImage = (CropImageView3) findViewById(R.id.cropImg);
		String path = uri.getPath();
		// The Uri's path is read as a file path; if the file can't be decoded, decodeFile returns
		// null.
		Bitmap bm = BitmapFactory.decodeFile(path);
		BitmapDrawable bd = new BitmapDrawable(bm);
		// The crop view receives the image together with a 320 by 320 crop size.
		mCropImage.setDrawable(bd,320,320);
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bitmap cropImage = mCropImage.getCropImage();
				// 保存裁图后的图片
				String imgFileName = "zm_" + UUID.randomUUID().toString()
						+ ".jpg";
				if (cropImage != null) {
					try {
						String path = PathUtil.getImagePath(mContext);
						FileUtils.saveBitmap(cropImage, imgFileName,path, true);
						// imgPath is set only after saveBitmap returns without an IOException, so
						// the null check below catches a failed save.
						imgPath = path + File.separator + imgFileName;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
					if (imgPath == null) {
						showToast("图片保存失败");
						return;
					}
					Intent intent=new Intent(mContext,PublishDetailActivity.class);
					intent.putExtra("path", imgPath);
					intent.putExtra("from", "CAMERA");
					startActivity(intent);
					// finishAll closes every tracked activity, this one included, once the publish
					// screen has been started.
					mApp.finishAll();
			}
		});
		
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, new Intent());
				finish();
			}
		});
		
	}

	/**
	 * Scales the bitmap with one matrix from the per-axis ratios: for a 640x480 source and a
	 * 320x240 target both factors are 0.5, giving a 320x240 result.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {

		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();

		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();

		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
	}

}
