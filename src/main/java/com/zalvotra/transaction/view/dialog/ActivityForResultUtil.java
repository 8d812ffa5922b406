/*
 * Request codes for the avatar photo flows: camera capture, gallery pick, system crop and custom
 * crop.
 */
package com.zalvotra.transaction.view.dialog;

public class ActivityForResultUtil {
	/** 上传头像 调取系统相机照相返回结果 */
	public static final int REQUESTCODE_UPLOADAVATAR_CAMERA = 7;
	/** 上传头像 调取系统图库选择图片返回结果 */
	public static final int REQUESTCODE_UPLOADAVATAR_LOCATION = 8;
	/** 上传头像 调取系统裁剪图库图片返回结果 */
	public static final int REQUESTCODE_UPLOADAVATAR_CROP = 9;
	/** 上传头像 自定义裁剪返回结果 */
	public static final int REQUESTCODE_CUSTOM_UPLOADAVATAR_CROP = 10;
}
