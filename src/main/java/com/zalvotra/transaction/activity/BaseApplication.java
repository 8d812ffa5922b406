/*
 * Holds process-wide state: the logged-in user, a stack of open activities, a shared Volley image
 * queue and bitmap cache, and the current WeChat order model. The user lives in two places at
 * once: the in-memory baseUser and the private "UserView" preferences file, with the bank-card
 * flag kept in a separate "Setting" file. setUserView replaces the whole record after login,
 * updateUser merges only non-null fields, cancelUser blanks every stored key, and getUserView
 * rebuilds the object from preferences on each call. onCreate must have run before
 * loadImageByVolley, since it builds the queue and cache that method uses.
 */
package com.zalvotra.transaction.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.AddressModel;
import com.zalvotra.transaction.server.model.WxOrderModel;
import com.zalvotra.transaction.server.view.UserView;
import com.zalvotra.transaction.util.BitmapCache;

import java.util.Stack;

public class BaseApplication extends Application {
	/** 用来管理Activity的栈 */
	private Stack<Activity> stack = new Stack<Activity>();
	/**
	 * Public so other code can reach it; created in onCreate and shared by every ImageLoader built
	 * in loadImageByVolley.
	 */
	public BitmapCache imageCache;
	private UserView baseUser;
	/**
	 * Address object kept only in memory; getUserView copies it into the user, so after a process
	 * restart it stays null until setUserView or updateUser sets it again.
	 */
	private AddressModel model;
	private RequestQueue imageRequestQueue;
	private WxOrderModel wxOrderModel;

	public WxOrderModel getWxOrderModel() {
		return wxOrderModel;
	}

	public void setWxOrderModel(WxOrderModel wxOrderModel) {
		this.wxOrderModel = wxOrderModel;
	}

	/**
	 * Reuses one UserView and overwrites its fields from preferences on every call, so changes
	 * made directly on the returned object last only until the next call. Missing keys fall back
	 * to defaults: empty strings, the third-party login label for name and ID card, and "1" for
	 * typeNum.
	 */
	public UserView getUserView() {

		SharedPreferences sharedPreferences = getSharedPreferences("UserView",
				Context.MODE_PRIVATE);
		if (baseUser == null) {
			baseUser = new UserView();
		}
		baseUser.setId(sharedPreferences.getInt("userID", 123456));
		baseUser.setPhone(sharedPreferences.getString("phone", ""));
		baseUser.setPassword(sharedPreferences.getString("password", ""));
		baseUser.setNickname(sharedPreferences.getString("nickName", ""));
		baseUser.setName(sharedPreferences.getString("name", "第三方登录"));
		baseUser.setIdCard(sharedPreferences.getString("idCard", "第三方登录"));
		baseUser.setHead(sharedPreferences.getString("head", ""));
		baseUser.setSex(sharedPreferences.getString("sex", ""));
		baseUser.setFrontPhoto(sharedPreferences.getString("frontPhoto", ""));
		baseUser.setOppositePhoto(sharedPreferences.getString("oppositePhoto",
				""));
		baseUser.setAudit(sharedPreferences.getString("audit", ""));
		baseUser.setReason(sharedPreferences.getString("reason", ""));
		baseUser.setToken(sharedPreferences.getString("token", ""));
		// typeNum is stored as text: "1" parses to 1.0 and a stored "2.0" parses back to 2.0. Text
		// that is not a number throws NumberFormatException here.
		baseUser.setTypeNum(Double.parseDouble(sharedPreferences.getString(
				"typeNum", "1")));
		// The address object comes from the in-memory field, not from preferences; only its text
		// is persisted, under defaultAddress.
		baseUser.setUserAddressEn(model);
		baseUser.setAddress(sharedPreferences.getString("defaultAddress", ""));
		return baseUser;
	}

	/**
	 * Called with the server's user after a login; replaces the cached user and address and
	 * rewrites the whole preferences record in one commit at the end.
	 */
	public void setUserView(UserView user) {
		baseUser = user;
		model = user.getUserAddressEn();
		SharedPreferences sharedPreferences = getSharedPreferences("UserView",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		SharedPreferences sp = getSharedPreferences("Setting",
				Context.MODE_PRIVATE);
		editor.putInt("userID", user.getId());
		editor.putString("phone", user.getPhone());
		// The password key is removed rather than written, so getUserView returns an empty
		// password after this call.
		editor.remove("password");
		editor.putString("nickName", user.getNickname());
		editor.putString("name", user.getName());
		editor.putString("idCard", user.getIdCard());
		editor.putString("head", user.getHead());
		editor.putString("sex", user.getSex());
		editor.putString("frontPhoto", user.getFrontPhoto());
		editor.putString("oppositePhoto", user.getOppositePhoto());
		editor.putString("audit", user.getAudit());
		editor.putString("reason", user.getReason());
		editor.putString("token", user.getToken());
		// A null typeNum is saved as "1", matching the default getUserView reads; otherwise the
		// Double's text is saved, e.g. 3.0 becomes "3.0".
		editor.putString("typeNum", user.getTypeNum() == null ? "1" : user.getTypeNum() + "");
		// The bank-card flag goes to the Setting file and is committed at once; null or any value
		// other than 0 and 1 leaves the earlier flag as it was.
		if(user.getIsBindCard()!=null){
			if(user.getIsBindCard().intValue()==0){
				sp.edit().putBoolean("isBindBankCard", false).commit();
			}else if(user.getIsBindCard().intValue()==1){
				sp.edit().putBoolean("isBindBankCard", true).commit();
			}
		}
		if(user.getUserAddressEn()!=null){
			editor.putString("defaultAddress",user.getUserAddressEn().getAddress());
		}else{
			// With no address object, a fixed notice string is stored as the default address text.
			editor.putString("defaultAddress","还没有设置默认地址！");
		}
		editor.commit();
	}

	/**
	 * Merges a partial user: each non-null field is written both to preferences and to the cached
	 * user, while null fields keep their current values. If nothing was cached yet, it starts from
	 * a blank UserView.
	 */
	public void updateUser(UserView user) {
		if(user == null){
			return;
		}
		if(baseUser == null){
			baseUser = new UserView();
		}
		SharedPreferences sharedPreferences = getSharedPreferences("UserView",
				Context.MODE_PRIVATE | Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		SharedPreferences sp = getSharedPreferences("Setting",
				Context.MODE_PRIVATE);
		if(user.getNickname() != null){
			editor.putString("nickName", user.getNickname());
			baseUser.setNickname(user.getNickname());
		}
		if(user.getSex() != null){
			editor.putString("sex", user.getSex());
			baseUser.setSex(user.getSex());
		}
		if(user.getHead() != null){
			editor.putString("head", user.getHead());
			baseUser.setHead(user.getHead());
		}
		if(user.getPhone() != null){
			editor.putString("phone", user.getPhone());
			baseUser.setPhone(user.getPhone());
		}
		if(user.getAudit() != null){
			editor.putString("audit", user.getAudit());
			baseUser.setAudit(user.getAudit());
		}
		
		// The password is kept in memory only and is not written to preferences here.
		if(user.getPassword() != null){
			baseUser.setPassword(user.getPassword());
		}
		if(user.getFrontPhoto() != null){
			editor.putString("frontPhoto", user.getFrontPhoto());
			baseUser.setFrontPhoto(user.getFrontPhoto());
		
		}
		if(user.getOppositePhoto() != null){
			editor.putString("oppositePhoto", user.getOppositePhoto());
			baseUser.setOppositePhoto(user.getOppositePhoto());
		}
		if(user!=null&&user.getUserAddressEn()!=null){
			model = user.getUserAddressEn();
			// The no-default-address text in the incoming user wins over its address object: that
			// text is stored and the cached user's address object is left unchanged, though the
			// in-memory model still switches to the new object.
			if("没有默认地址".equals(user.getAddress())){
				editor.putString("defaultAddress", "没有默认地址");
				baseUser.setAddress("没有默认地址");
			}else{
				editor.putString("defaultAddress",user.getUserAddressEn().getAddress());
				baseUser.setAddress(user.getUserAddressEn().getAddress());
				baseUser.setUserAddressEn(user.getUserAddressEn());
			}
		}
		if(user.getIsBindCard()!=null){
			if(user.getIsBindCard().intValue()==0){
				sp.edit().putBoolean("isBindBankCard", false).commit();
				baseUser.setIsBindCard(0);
			}else if(user.getIsBindCard().intValue()==1){
				sp.edit().putBoolean("isBindBankCard", true).commit();
				baseUser.setIsBindCard(1);
			}
		}
		if(user.getTypeNum()!=null){
			editor.putString("typeNum", user.getTypeNum() + "");
			baseUser.setTypeNum(user.getTypeNum());
		}
		
		editor.commit();
	}

	/**
	 * Logs out by blanking each stored key, setting userID to 0 and typeNum to "1", and dropping
	 * the cached user and address; the bank-card flag in the Setting file is not cleared.
	 */
	public void cancelUser() {
		SharedPreferences sharedPreferences = getSharedPreferences("UserView",
				Context.MODE_PRIVATE | Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("userID", 0);
		editor.putString("phone", "");
		editor.putString("password", "");
		editor.putString("nickName", "");
		editor.putString("name", "");
		editor.putString("idCard", "");
		editor.putString("head", "");
		editor.putString("sex", "");
		editor.putString("frontPhoto", "");
		editor.putString("oppositePhoto", "");
		editor.putString("audit", "");
		editor.putString("reason", "");
		editor.putString("token", "");
		editor.putString("typeNum", "1");
		editor.putString("defaultAddress", "");
		baseUser = new UserView();
		model = null;
		editor.commit();
	}

	public void onCreate() {
		super.onCreate();
		// The manager engine is initialized first with the application context, before any
		// activity calls into it.
		ManagerEngine.getSingleton().init(this);

		imageRequestQueue = Volley.newRequestQueue(this);
		imageCache = new BitmapCache();
	}

	/** 通过Volley的框架加载图片 */
	public void loadImageByVolley(ImageView mImageView, String imgUrl,
			int defaultIcon, boolean thumbnail) {
		// A new ImageLoader is built per call, but all of them share one request queue and bitmap
		// cache, so a repeated URL can be served from the cache. The default icon is shown both
		// while loading and on error.
		ImageLoader imageLoader = new ImageLoader(imageRequestQueue, imageCache);
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				mImageView, defaultIcon, defaultIcon);
		imageLoader.get(imgUrl, listener);
	}

	public Stack<Activity> getStack() {
		return stack;
	}

	/**
	 * 移除一个Activity
	 * 
	 * @param activity
	 */
	public void removeStack(Activity activity) {
		// Removes the activity from tracking and also finishes it, so callers need not call finish
		// themselves.
		stack.remove(activity);
		activity.finish();
	}

	/**
	 * 添加一个Activity
	 */
	public void addStack(Activity activity) {
		stack.add(activity);
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAll() {
		// Finishes each tracked activity in insertion order; clearing only after the loop keeps
		// the indexes stable while it runs.
		for (int i = 0; i < stack.size(); i++) {
			stack.get(i).finish();
		}
		stack.clear();
	}

	/**
	 * 判断等级
	 * 
	 * @param img
	 * @param rank
	 */
	public void pdRank(ImageView img, double rank) {
		// Maps the rank to one of nine badge images in half-unit bands: below 1.5 gives grade 1,
		// 2.7 falls in [2.5, 3) and gives grade 4, and 5 or more gives grade 9. NaN fails every
		// comparison and also ends at grade 9.
		if (rank < 1.5) {
			img.setImageResource(R.mipmap.sy_vip_grade_1);
		} else if (rank < 2) {
			img.setImageResource(R.mipmap.sy_vip_grade_2);
		} else if (rank < 2.5) {
			img.setImageResource(R.mipmap.sy_vip_grade_3);
		} else if (rank < 3) {
			img.setImageResource(R.mipmap.sy_vip_grade_4);
		} else if (rank < 3.5) {
			img.setImageResource(R.mipmap.sy_vip_grade_5);
		} else if (rank < 4) {
			img.setImageResource(R.mipmap.sy_vip_grade_6);
		} else if (rank < 4.5) {
			img.setImageResource(R.mipmap.sy_vip_grade_7);
		} else if (rank < 5) {
			img.setImageResource(R.mipmap.sy_vip_grade_8);
		} else {
			img.setImageResource(R.mipmap.sy_vip_grade_9);
		}
	}
	
	public float fromDouble(Double num){
		// Unboxing throws NullPointerException when num is null; otherwise the value is narrowed
		// to float, e.g. 2.5 becomes 2.5f.
		double n = num;
		return (float) n;
	}
}
