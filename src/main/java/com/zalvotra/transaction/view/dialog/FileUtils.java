/*
 * Saves a bitmap as a JPEG or PNG file in a directory, creating the directory when it is missing.
 */
package com.zalvotra.transaction.view.dialog;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存图片到本地
 */
public class FileUtils {

	/**
	 * 把图片写到 path/fileName，目录不存在时创建；.png 存为 PNG，其余存为 JPEG
	 * @param cover 为 true 时覆盖同名文件，为 false 时保留已有文件
	 */
	public static void saveBitmap(Bitmap bitmap, String fileName, String path, boolean cover) throws IOException {
		if (bitmap == null) {
			throw new IOException("bitmap is null");
		}
		File dir = new File(path);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + path);
		}
		File file = new File(dir, fileName);
		if (file.exists() && !cover) {
			return;
		}
		// Lower-casing the name lets an upper-case .PNG extension still select PNG.
		Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = new FileOutputStream(file);
		try {
			// The quality of 90 matters only for JPEG, because PNG output is lossless. The stream
			// is closed in finally even when compress or flush fails.
			bitmap.compress(format, 90, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
