/*
 * Shows system messages for the current user in a pull-to-refresh list and passes a tapped message
 * object to SystemMessageDetailAct. models and the adapter are created first; then initTitleBar
 * resolves uID and loads page one. Pull down runs onRefresh for page one and pull up runs it for
 * the next page. Each load edits models in place and notifies the adapter. page is the last page
 * requested, and loadMore, set by an empty page, ends pull-ups without a request until a pull
 * down.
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
import com.zalvotra.transaction.adapter.SystemMessageAdapter;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.SystemMessageModel;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageAct extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private PullToRefreshListView ptrListView;
	private SystemMessageAdapter adapter;
	private List<SystemMessageModel> models;
	/**
	 * User id sent with every request; it stays 0 when the user has no token, and 0 is then what
	 * the requests send.
	 */
	private int uID = 0;
    private int page = 1;
    private boolean loadMore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
		// Created before initTitleBar runs, because that method's request callback fills this list
		// and notifies the adapter.
		models = new ArrayList<SystemMessageModel>();
		adapter = new SystemMessageAdapter(mContext, models);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		initTitleBar();
		ptrListView = (PullToRefreshListView)findViewById(R.id.list_system_message);
		ptrListView.setAdapter(adapter);
		setPullToRefDateDown(ptrListView);
		initRefreshListener();
		ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes models directly with the click position minus one, so position 1 is the
				// first message. Passing the object as an intent extra requires SystemMessageModel
				// to be Serializable or Parcelable.
				SystemMessageModel model = models.get(position - 1);
				Intent intent = new Intent(mContext ,SystemMessageDetailAct.class);
				intent.putExtra("model", model);//消息对象
				startActivity(intent);
			}
		});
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
		titleBar.setTitle("系统消息");
		titleBar.setTitleSize(18);
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setDividerColor(Color.GRAY);
		titleBar.setDividerHeight(3);
		// uID is taken from the user only when a token is present; the first-page request below is
		// sent either way.
		if(mUser.getToken() != null){
			uID = mUser.getId();
		}
		//获取系统消息
		ManagerEngine.getSingleton().getMsgManager().getSystemMessage(mUser.getToken(),uID,1,
     		  new ActivityTaskCallback<List<SystemMessageModel>>(mContext,true, TypeEnum.GETDATA) {
				@Override
				public void success(List<SystemMessageModel> models) {
					SystemMessageAct.this.models.clear();
					SystemMessageAct.this.models.addAll(models);
					adapter.notifyDataSetChanged();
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
                	// Increments page before the request, so page 1 becomes 2 and page 2 is
                	// requested.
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
                // Without a request the pull-up indicator would not end, so it is closed one
                // second later.
                ptrListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrListView.onRefreshComplete();
                    }
                },1000);
                return;
            }
        }
        // This callback is built with the no-argument constructor, unlike the first-page callback,
        // which passes the context, true and TypeEnum.GETDATA.
        ManagerEngine.getSingleton().getMsgManager().getSystemMessage(mUser.getToken(),uID, page,new ActivityTaskCallback<List<SystemMessageModel>>() {
            @Override
            public void success(List<SystemMessageModel> result) {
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
                    // An empty or null page stops further pull-ups until a pull down resets
                    // loadMore.
                    loadMore = true;
                }
                ptrListView.onRefreshComplete();
            }

            @Override
            public void fail(String code, String description) {
                // A failed pull-up moves page back by one, so the next pull-up retries the same
                // page number.
                if ("2".equals(type)) SystemMessageAct.this.page--;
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
