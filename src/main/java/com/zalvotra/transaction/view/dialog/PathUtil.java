/*
 * Builds paths for the app's folders. The base folder is on external storage when that storage is
 * mounted, and otherwise in the app's cache directory. Fixed subfolders are appended to it for
 * images, voice, video, logs, thumbnails, updates and downloads. The class also derives file names
 * from URLs, dropping the extension, so that downloads can be placed under those folders.
 */
package com.zalvotra.transaction.view.dialog;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathUtil {

	private static final String FOLDER_NAME = "/babybox"; 
	private static final String DOWNLOAD = "/download";
	private static final String IMAGE = "/image";
	
	private static final String VOICE = "/voice";
	private static final String VIDEO = "/video";
	private static final String THUMBNAIL = "/thumbnail";
	private static final String LOG = "/log";
	private static final String UPDATE = "/update";
    private static final String CACHE = "/zm-y";
	
	/**
	 * Read once, when the class loads, while the mounted check in each method is made on every
	 * call.
	 */
	private static String mSdRootPath = Environment.getExternalStorageDirectory().getPath();
	
	public static String getStorageDirectory(Context context) {
        String directory = context.getCacheDir().getPath();
        // 有外部存储时用SD卡根目录,否则用应用缓存目录
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) ? mSdRootPath + FOLDER_NAME : directory
                + FOLDER_NAME;
    }
	
	/**
	 * Same rule as getStorageDirectory, with CACHE in place of FOLDER_NAME.
	 */
	public static String getStorageDirectoryCache(Context context) {
        String directory = context.getCacheDir().getPath();
        // 有外部存储时用SD卡根目录,否则用应用缓存目录
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) ? mSdRootPath + CACHE : directory
                + CACHE;
    }
	
	/**
	 * 根据文件url获得文件名
	 * @param url
	 * @return
	 */
	public static String getFileName(String url) {
		// Returns the text after the last slash. With no slash, lastIndexOf gives -1, so the whole
		// string comes back.
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		return fileName;
	}
	
	public static String getFileNameUnend(String fullPath){
		// Cuts at the last dot, so b.c.jpg becomes b.c; without a dot the input comes back
		// unchanged.
		return fullPath.contains(".") ? fullPath.substring(0,fullPath.lastIndexOf(".")) : fullPath;
	}
	
	public static String getFileNameUnendDefault(String fullPath) {
		// Needs a dot: with none, substring(0, -1) throws StringIndexOutOfBoundsException.
		return fullPath.substring(0,fullPath.lastIndexOf("."));
	}
	
	public static String getThumbnailPath(Context context){
		String directory = getStorageDirectory(context);
		return directory + THUMBNAIL;
	}
	
	public static String getUpdateApkPath(Context context) {
		String directory = getStorageDirectory(context);
		// Only this path ends with a slash, so a file name can be appended to it directly.
		return directory + UPDATE+"/";
	}
	
	/**
     * 获取图片的文件路径
     * 
     * @param context
     * @return
     */
	public static String getImagePath(Context context){
		String directory = getStorageDirectory(context);
		return directory + IMAGE;
	}
	
	/**
     * 获取text的文件路径
     * 
     * @param context
     * @return
     */
	public static String getTextPath(Context context){
		String directory = getStorageDirectoryCache(context);
		// Appends CACHE to a base that already ends in CACHE, so the result ends in /zm-y/zm-y.
		return directory + CACHE;
	}
	
	/**
     * 获取语音的文件路径
     * 
     * @param context
     * @return
     */
	public static String getVoicePath(Context context){
		String directory = getStorageDirectory(context);
		return directory + VOICE;
	}
	
	/**
     * 获取视频的文件路径
     * 
     * @param context
     * @return
     */
	public static String getVideoPath(Context context){
		String directory = getStorageDirectory(context);
		return directory + VIDEO;
	}
	
	
	/**
     * 获取缩略图下载的文件路径
     * 
     * @param context
     * @return
     */
	public static String getThumbnailDownLoadPath(Context context){
		String directory = getStorageDirectory(context);
		return directory + DOWNLOAD + THUMBNAIL;
	}
	
	/**
     * 获取图片下载的文件路径
     * 
     * @param context
     * @return
     */
	public static String getImageDownLoadPath(Context context){
		String directory = getStorageDirectory(context);
		return directory + DOWNLOAD + IMAGE;
	}
	
	/**
     * 根据资源文件地址获取图片下载的文件路径
     * 
     * @param context,url
     * @return
     */
	public static String getImageDownLoadPath(Context context,String url){
		// For a URL ending in /pic.jpg, this gives the image download folder, then a separator,
		// then pic.
		return getImageDownLoadPath(context) + File.separator + getFileNameUnend(getFileName(url));
	}
	
	/**
     * 获取语音下载的文件路径
     * 
     * @param context
     * @return
     */
	public static String getVoiceDownLoadPath(Context context){
		String directory = getStorageDirectory(context);
		return directory + DOWNLOAD + VOICE;
	}
	
	/**
     * 根据资源文件地址获取语音下载的文件路径
     * 
     * @param context,url
     * @return
     */
	public static String getVoiceDownLoadPath(Context context,String url){
		return getVoiceDownLoadPath(context) + File.separator + getFileNameUnend(getFileName(url));
	}
	
	/**
     * 获取视频下载的文件路径
     * 
     * @param context
     * @return
     */
	public static String getVideoDownLoadPath(Context context){
		String directory = getStorageDirectory(context);
		return directory + DOWNLOAD + VIDEO;
	}
	
	/**
     * 获取日志的文件路径
     * 
     * @param context
     * @return
     */
	public static String getLogPath(Context context){
		String directory = getStorageDirectory(context);
		return directory + LOG;
	}
	
	/** 是否包含SD卡存储空间 */
	public static boolean isSDStorage(){
		// The same mounted test the directory methods use to choose between external storage and
		// the cache directory.
		return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
	}
	
	public static enum MediaType{
		IMAGE,
		VOICE,
		VIDEO;
	}
	
	
}
