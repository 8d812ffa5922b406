/*
 * Shows a picked image in a crop view and returns the cropped bitmap to the caller. onCreate
 * decodes the image named by the "uri" extra and hands it to CropImageView3 with 320 and 320 as
 * arguments. It then wires the two buttons: save sends the crop back, and cancel finishes with
 * RESULT_CANCELED and an empty Intent.
 */
package com.zalvotra.transaction.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.view.cropimage.CropImageView3;

import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪图片并返回：结果放在 "bundle" 的 "data" 中，取消返回 0
 */
public class CropImageUI extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		Uri uri = getIntent().getParcelableExtra("uri");
		// Declared final so the save listener can read it.
		final CropImageView3 mCropImage = (CropImageView3) findViewById(R.id.cropImg);
		mCropImage.setDrawable(new BitmapDrawable(getResources(), decode(uri)), 320, 320);
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("data", mCropImage.getCropImage());
				Intent intent = new Intent();
				intent.putExtra("bundle", bundle);
				setResult(RESULT_OK, intent);
				finish();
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
	 * file:// 和 content:// 都经 ContentResolver 读取
	 */
	private Bitmap decode(Uri uri) {
		// On IOException, for example when the URI cannot be opened, the stack trace is printed
		// and null is returned.
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// The finally block closes the stream whether decoding returns or throws.
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
