/*
 * Lazily builds one shared Gson on the first createGson call, registering the custom Date
 * serialization and deserialization adapters, and returns that same instance on every later call.
 */
package com.zalvotra.transaction.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class GsonUtil {

	private static Gson gson = null;

	public static Gson createGson() {
		if (gson == null) {
			/**
			 * 1.因为new Date().getTime()==当前时间毫秒数
			 * 2.Date的两个重写的方法的Constructor 和getTime（）
			 */
			gson = new GsonBuilder()
					    		/*....registerTypeAdapter 方法作用:可以将有些问题的类型
					    		 * 根据自己的需求写对应方法解决....*/
					.registerTypeAdapter(Date.class, new UtilDateSerialization())
					.registerTypeAdapter(Date.class, new UtilDateDeserialization())
					.create();
		}
		return gson;
	}
}
