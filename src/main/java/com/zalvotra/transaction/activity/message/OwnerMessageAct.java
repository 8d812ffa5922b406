/*
 * Lists messages about the user's own items, loaded page by page into a pull-to-refresh list;
 * tapping one opens the product detail screen for the product that message belongs to.
 * initTitleBar sends the first-page request once, in onCreate; nothing here reloads on resume.
 * Pull down reloads page one through onRefresh and pull up appends the next page. Each load edits
 * models in place and then notifies the adapter. page is the last page asked for, and loadMore,
 * set by an empty page, makes pull-ups end without a request until a pull down clears it.
 */
package com.zalvotra.transaction.activity.message;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.activity.product.ProductDetailAct;
import com.zalvotra.transaction.adapter.OwnerMessageAdapter;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.WordsModel;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class OwnerMessageAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
	private PullToRefreshListView ptrListView;
    private OwnerMessageAdapter adapter;
    private List<WordsModel> models;
    private int page = 1;
    private boolean loadMore;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_message);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
        // Called before ptrListView, models and adapter are assigned. The request inside uses them
        // only in its success handler, which depends on onCreate having assigned them by the time
        // it runs.
        initTitleBar();
        ptrListView = (PullToRefreshListView)findViewById(R.id.list_owner_message);
        models = new ArrayList<>();
        adapter = new OwnerMessageAdapter(mContext,models,mApp);
        ptrListView.setAdapter(adapter);
		setPullToRefDateDown(ptrListView);
        initRefreshListener();
        initListener();
	}
	
	private void initTitleBar() {
		titleBar.setImmersive(isImmersive);
		titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
		titleBar.setLeftImageResource(R.mipmap.back);
		titleBar.setLeftTextBackground(R.drawable.btn_back);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		titleBar.setTitle("我的消息");
		titleBar.setTitleSize(18);
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setDividerColor(Color.GRAY);
		titleBar.setDividerHeight(3);
		//获取我的消息
		ManagerEngine.getSingleton().getMsgManager().myCommodityMessage(mUser.getToken(), mUser.getId(),1,
      		  new ActivityTaskCallback<List<WordsModel>>(mContext,true, TypeEnum.GETDATA) {
				@Override
				public void success(List<WordsModel> models) {
					 // The parameter shadows the field, so the field is reached through
					 // OwnerMessageAct.this. The list is refilled in place so the adapter keeps
					 // its reference.
					 OwnerMessageAct.this.models.clear();
					 OwnerMessageAct.this.models.addAll(models);
					 adapter.notifyDataSetChanged();
				}
      	 });
	}
	
	/**
	 * 事件监听
	 */
	private void initListener(){
		ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The click position is one past the adapter index, so position 1 reads item 0.
            	WordsModel model = adapter.getItem(position-1);
                	Intent intent = new Intent(mContext,ProductDetailAct.class);
            		// ProductDetailAct receives "review" under the "from" extra and the message's
            		// product id under "productID".
            		intent.putExtra("from", "review");
            		intent.putExtra("productID", model.getCid());//获取该信息所属产品ID
            		startActivity(intent);
            }
        });
	}
	
	@Override
	public void onClick(View v) {
	}
	
	 private void initRefreshListener() {
	        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
	                @Override
	                public void onPullDownToRefresh(PullToRefreshBase<ListView>arg0) {
	                    page=1;
	                    onRefresh("1", page);
	                }
	                @Override
	                public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
	                	// Advances the field first, so from page 1 the pull-up requests page 2.
	                	page=nextPage();
	                    onRefresh("2", page);
	                }
	            });
	    }
	    
	    public  void onRefresh(final String type, int page) {
	        if("1".equals(type)){
	            loadMore =false;
	        }else{
	            if(loadMore){
	                // While loadMore is set no request is sent; the indicator is ended after one
	                // second so the pull-up does not keep spinning.
	                ptrListView.postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                        ptrListView.onRefreshComplete();
	                    }
	                },1000);
	                return;
	            }
	        }
	        ManagerEngine.getSingleton().getMsgManager().myCommodityMessage(mUser.getToken(), mUser.getId(),page,new ActivityTaskCallback<List<WordsModel>>(mContext,true, TypeEnum.GETDATA) {
	            @Override
	            public void success(List<WordsModel> result) {
	                // A null or empty result is taken to mean there are no more pages: loadMore is
	                // set and the list is left unchanged.
	                if(result!=null && result.size()>0)
	                {
	                	if("1".equals(type)){
	            		    models.clear();
	            		    models.addAll(result);
	                   }else{
	                	 models.addAll(result);
	                   }
	                   adapter.notifyDataSetChanged();
	                }else
	                {
	                    loadMore = true;
	                }
	                ptrListView.onRefreshComplete();
	            }

	            @Override
	            public void fail(String code, String description) {
	                // Undoes the advance made in onPullUpToRefresh, so a retry asks for the same
	                // page number; a failed pull down leaves page at 1.
	                if ("2".equals(type)) OwnerMessageAct.this.page--;
	                ptrListView.onRefreshComplete();
	                adapter.notifyDataSetChanged();
	                showToast(description);
	            }
	        });
	    }
	    
	    private int nextPage() {
	        return ++page;
   }
}
