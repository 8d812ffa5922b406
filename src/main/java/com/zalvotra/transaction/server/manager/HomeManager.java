/*
 * Sends the home screen requests: paged product lists, keyword search and the home image data.
 * Each method fills a parameter map and sends it through BaseManager.send2server. With the map it
 * gives a ServerListener that names the type the reply should be parsed into. The list replies use
 * Gson TypeTokens.
 */
package com.zalvotra.transaction.server.manager;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.server.ServerListener;
import com.zalvotra.transaction.server.model.HotImgModel;
import com.zalvotra.transaction.server.model.ProductModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 *  Used to provide homepage display data
 *
 */
public class HomeManager extends BaseManager{

    public HomeManager(Context context) {
        super(context);
    }

    //获取上线首页列表
    public void getList(int page,final ActivityTaskCallback<List<ProductModel>> activityTaskCallback){
        Map<String,String> maps = new HashMap<>();
        // The page number is sent as its decimal string; for example, page 2 becomes "2".
        maps.put("page",page+"");
        // The anonymous TypeToken subclass captures List<ProductModel> together with its element
        // type, which a Class literal cannot express because of erasure.
        send2server("/commodity/getCommodityByPage.do", maps, new ServerListener<List<ProductModel>>(new TypeToken<List<ProductModel>>(){}.getType(),activityTaskCallback){

        });
    }
    //商品搜索列表
    public void searchList(int page,String searchKey,final ActivityTaskCallback<List<ProductModel>> activityTaskCallback){
        Map<String,String> maps = new HashMap<>();
        maps.put("page",page+"");
        maps.put("search",searchKey);
        // This is the same endpoint as getList; the extra "search" key is the only difference
        // between the two requests.
        send2server("/commodity/getCommodityByPage.do", maps, new ServerListener<List<ProductModel>>(new TypeToken<List<ProductModel>>(){}.getType(),activityTaskCallback){

        });
    }
    //首页轮播图
    public void getImg(final ActivityTaskCallback<HotImgModel> activityTaskCallback){
        Map<String,String> maps = new HashMap<>();
        // The type is fixed at "1", and callers have no way to ask for another.
        maps.put("type","1");
        send2server("/homeImage/getHomeImageByType.do", maps, new ServerListener<HotImgModel>(HotImgModel.class,activityTaskCallback){

        });
    }

}
