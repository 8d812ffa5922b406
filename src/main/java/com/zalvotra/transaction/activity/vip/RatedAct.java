/*
 * Shows a pull-to-refresh list of reviews for either one user or one commodity, chosen by the
 * "from" intent extra. onCreate binds the title bar and list, then fills a single models list that
 * the RatedAdapter also uses; every load changes that list in place and then calls
 * notifyDataSetChanged. initTitleBar reads "from" and then runs initData, which asks for page 1.
 * Pulling down calls onRefresh to reload page 1 and replace the list. Pulling up asks for the next
 * page and appends it, until an empty page sets loadMore.
 */
package com.zalvotra.transaction.activity.vip;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.adapter.RatedAdapter;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.ReviewModel;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class RatedAct extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	/**
	 * Only "TA" (a user's reviews) or "Product" (a commodity's reviews) triggers a request; any
	 * other value or a missing extra loads nothing.
	 */
	private String from;
	private PullToRefreshListView ptrListView;
	private List<ReviewModel> models;
	private RatedAdapter adapter;
	/**
	 * The last page requested, starting at 1; pull-down resets it and pull-up increments it before
	 * the request.
	 */
	private int page = 1;
	/**
	 * Set when a page comes back null or empty; while true, a pull-up sends no request until a
	 * pull-down clears it.
	 */
	private boolean loadMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rated);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		initTitleBar();
		ptrListView = (PullToRefreshListView) findViewById(R.id.list_rated);
		setPullToRefDateDown(ptrListView);
		models = new ArrayList<ReviewModel>();
		adapter = new RatedAdapter(mContext, models, mApp);
		ptrListView.setAdapter(adapter);
		initRefreshListener();
	}

	private void initTitleBar() {
		from = this.getIntent().getStringExtra("from");
		titleBar.setImmersive(isImmersive);
		titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
		titleBar.setLeftImageResource(R.mipmap.back);
		titleBar.setLeftTextBackground(R.drawable.btn_back);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle("评价");
		titleBar.setTitleSize(18);
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setDividerColor(Color.GRAY);
		titleBar.setDividerHeight(3);
		initData();
	}

	private void initData() {
		if ("TA".equals(from)) { // 他人信息
			// Without a "userId" extra, this falls back to the logged-in user's id.
			int userId = this.getIntent().getIntExtra("userId", mUser.getId());
			ManagerEngine.getSingleton().getUserManager()
					.getCommodityCommentsByUserId(userId, 1, new ActivityTaskCallback<List<ReviewModel>>(mContext, true, TypeEnum.GETDATA) {
						@Override
						public void success(List<ReviewModel> reviewModels) {
							// An empty or null first page keeps the list as it is and only shows a toast.
							if (reviewModels != null && reviewModels.size() > 0) {
								models.clear();
								models.addAll(reviewModels);
								adapter.notifyDataSetChanged();
							} else {
								showToast("没有数据");
							}
						}
					});
		} else if ("Product".equals(from)) {

			// A missing "cid" extra gives 0.
			int cid = this.getIntent().getIntExtra("cid", 0);
			ManagerEngine.getSingleton().getUserManager()
					.getCommodityCommentsByCid(mUser, cid, 1, new ActivityTaskCallback<List<ReviewModel>>(mContext, true, TypeEnum.GETDATA) {

						@Override
						public void success(List<ReviewModel> reviewModels) {
							if (reviewModels != null && reviewModels.size() > 0) {
								models.clear();
								models.addAll(reviewModels);
								adapter.notifyDataSetChanged();
							} else {
								showToast("没有数据");
							}

						}
					});
		}
	}

	@Override
	public void onClick(View v) {
	}

	private void initRefreshListener() {
		ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				// Type "1" tells onRefresh to replace the list rather than append.
				onRefresh("1", page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// nextPage pre-increments the field, so page 1 becomes 2 and 2 is requested.
				page = nextPage();
				onRefresh("2", page);
			}
		});
	}

	/**
	 * The page parameter hides the field, so the failure handlers name RatedAct.this.page to roll
	 * the field back.
	 */
	public void onRefresh(final String type, int page) {
		if ("1".equals(type)) {
			loadMore = false;
		} else {
			if (loadMore) {
				// No request is made, but onRefreshComplete still runs after 1000 ms so the
				// pull-up spinner closes.
				ptrListView.postDelayed(new Runnable() {
					public void run() {
						ptrListView.onRefreshComplete();
					}
				}, 1000);
				return;
			}
		}
		if ("TA".equals(from)) { // 他人信息
			int userId = this.getIntent().getIntExtra("userId", mUser.getId());
			ManagerEngine.getSingleton().getUserManager().getCommodityCommentsByUserId(userId, page, new ActivityTaskCallback<List<ReviewModel>>() {
				@Override
				public void success(List<ReviewModel> reviewModels) {
					if (reviewModels != null && reviewModels.size() > 0) {
						if ("1".equals(type)) {
							models.clear();
							models.addAll(reviewModels);
						} else {
							models.addAll(reviewModels);
						}
						adapter.notifyDataSetChanged();
					} else {
						// The page field stays advanced, for example at 3 after an empty page 3,
						// and later pull-ups are skipped.
						loadMore = true;
					}
					// This runs for both data and empty results, so the refresh indicator always
					// stops.
					ptrListView.onRefreshComplete();
				}

				@Override
				public void fail(String code, String description) {
					// Undoes a failed pull-up's increment, for example 2 back to 1, so the next
					// pull-up asks for page 2 again.
					if ("2".equals(type)) RatedAct.this.page--;
					ptrListView.onRefreshComplete();
					adapter.notifyDataSetChanged();
					showToast(description);
				}
			});
		} else if ("Product".equals(from)) {

			int cid = this.getIntent().getIntExtra("cid", 0);
			// Same paging, replace or append and rollback rules as in the user branch, keyed by
			// commodity id.
			ManagerEngine.getSingleton().getUserManager().getCommodityCommentsByCid(mUser, cid, page, new ActivityTaskCallback<List<ReviewModel>>() {

				@Override
				public void success(List<ReviewModel> reviewModels) {
					if (reviewModels != null && reviewModels.size() > 0) {
						if ("1".equals(type)) {
							models.clear();
							models.addAll(reviewModels);
						} else {
							models.addAll(reviewModels);
						}
						adapter.notifyDataSetChanged();
					} else {
						loadMore = true;
					}
					ptrListView.onRefreshComplete();
				}

				@Override
				public void fail(String code, String description) {
					if ("2".equals(type)) RatedAct.this.page--;
					ptrListView.onRefreshComplete();
					adapter.notifyDataSetChanged();
					showToast(description);
				}
			});
		}
	}

	private int nextPage() {
		return ++page;
	}
}
