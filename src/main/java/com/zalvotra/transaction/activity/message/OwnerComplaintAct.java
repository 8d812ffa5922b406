/*
 * Lists the current user's complaints page by page in a pull-to-refresh list and opens the detail
 * screen for a tapped entry. The adapter wraps the models list, so every load changes that list in
 * place and then notifies the adapter. onResume reloads page one each time the screen comes back,
 * pull down reloads page one through onRefresh, and pull up asks onRefresh for the next page. page
 * and loadMore are shared by these paths: page is the last page requested, and loadMore stops
 * further pull-ups after an empty page.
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
import com.zalvotra.transaction.adapter.OwnerComplaintAdapter;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.ComplaintModel;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class OwnerComplaintAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
	private PullToRefreshListView ptrListView;
    private OwnerComplaintAdapter adapter;
    /**
     * Backing list shared with the adapter. It is cleared and refilled but never replaced, so the
     * adapter always sees the current contents.
     */
    private List<ComplaintModel> models;
    /**
     * Last page requested, counted from 1.
     */
    private int page = 1;
    private boolean loadMore;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_complaint);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		ptrListView = (PullToRefreshListView)findViewById(R.id.list_owner_complaint);
        // initTitleBar also registers the item click listener through initListener, so it needs
        // the ptrListView found just above.
        initTitleBar("我的投诉");
        models = new ArrayList<>();
        adapter = new OwnerComplaintAdapter(mContext,models,mApp);
		ptrListView.setAdapter(adapter);
		setPullToRefDateDown(ptrListView);
        initRefreshListener();
	}
	
	protected void initTitleBar(String title) {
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
		titleBar.setTitle(title);
		titleBar.setTitleSize(18);
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setDividerColor(Color.GRAY);
		titleBar.setDividerHeight(3);
		initListener();
	}

    @Override
    protected void onResume() {
        // onResume also runs on first show, so this is the initial load. Resetting page and
        // loadMore here means the next pull-up asks for page 2 again.
        page = 1;
        loadMore = false;
        //获取我的投诉数据
        ManagerEngine.getSingleton().getMsgManager().getComplaintsByUid(mUser.getToken(), mUser.getId(),1,
      		  new ActivityTaskCallback<List<ComplaintModel>>(mContext,true, TypeEnum.GETDATA) {
				@Override
				public void success(List<ComplaintModel> models) {
					 // The callback parameter shadows the field, hence the qualified access. The
					 // contents are replaced even when the new list is empty.
					 OwnerComplaintAct.this.models.clear();
					 OwnerComplaintAct.this.models.addAll(models);
					 adapter.notifyDataSetChanged();
				}
      	 });
        super.onResume();
    }
	
	/**
	 * 事件监听
	 */
	private void initListener(){
		ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext,ComplaintDetailAct.class);
                // Subtracts one from the click position to get the adapter index, so position 1
                // opens item 0. The complainant's nickname passed here is what ComplaintDetailAct
                // uses to decide whether to show its withdraw button.
                intent.putExtra("id", adapter.getItem(position - 1).getId());
                //投诉人姓名
                intent.putExtra("FormUserNickname", adapter.getItem(position - 1).getFormUserNickname());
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
	                	// nextPage increments the field before the request, so page 2 becomes 3
	                	// and page 3 is requested.
	                	page=nextPage();
	                    onRefresh("2", page);
	                }
	            });
	    }
	    
	    /**
	     * type "1" reloads from the first page; "2" appends the given page. The page parameter
	     * shadows the field. loadMore set means an earlier page came back empty; pull-ups then
	     * send no request until a pull down or onResume clears it.
	     */
	    public  void onRefresh(final String type, int page) {
	        if("1".equals(type)){
	            loadMore =false;
	        }else{
	            if(loadMore){
	                // No request is sent, but the pull-up indicator still has to be ended, so
	                // onRefreshComplete is posted one second later.
	                ptrListView.postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                        ptrListView.onRefreshComplete();
	                    }
	                },1000);
	                return;
	            }
	        }
	        ManagerEngine.getSingleton().getMsgManager().getComplaintsByUid(mUser.getToken(), mUser.getId(),page,new ActivityTaskCallback<List<ComplaintModel>>(mContext,true, TypeEnum.GETDATA) {
	            @Override
	            public void success(List<ComplaintModel> result) {
	                // A null or empty page sets loadMore and leaves the list untouched, which
	                // blocks later pull-ups. A non-empty page replaces the list for type "1" and
	                // is appended for "2".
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
	                // A failed pull-up steps the field back: if page 3 fails, page returns to 2
	                // and the next pull-up asks for page 3 again. A failed pull down leaves page
	                // at 1.
	                if ("2".equals(type)) OwnerComplaintAct.this.page--;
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
