/*
 * Lists purchased items in one of three modes, chosen by the intent's from extra: ME, TA (another
 * user, filtered to items with hidden equal to 1) and AuctionME. onResume calls initData, which
 * resets paging and replaces the list with page 1. After that, pull-down reloads page 1 and
 * pull-up appends the next page through onRefresh, with page and loadMore as the shared paging
 * state. The adapter reports row buttons through callback, which binds them to rating, dialing or
 * toggling hidden. The activity also registers itself as the static success listener of RatedAct
 * and OwnerInputProductDetailAct, so their completion reloads the list, and it releases both in
 * onDestroy.
 */
package com.zalvotra.transaction.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.adapter.OnClickListener;
import com.zalvotra.transaction.adapter.OwnerInputAdapter;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.ProductInPutModel;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：我买到的
 */

public class OwnerInputAct extends BaseActivity implements View.OnClickListener, RatedAct.SuccessListener, OwnerInputProductDetailAct.SuccessListener{

	/**
	 * Read in initTitleBar. It selects which request initData and onRefresh send, and only ME and
	 * AuctionME rows open a detail screen.
	 */
	private String from;						// ME自己，TA什么人
	/**
	 * Starts at 1. Pull-up advances it before the request, and a failed pull-up steps it back.
	 */
	private int page;							// 页码
	/**
	 * Set to true once a page comes back empty. Later pull-ups then skip the request until a
	 * pull-down or a reload of page 1 resets it.
	 */
	private boolean loadMore;					// 是否已没有更多数据可加载
	private TitleBar titleBar;					// 标题栏
	private OnClickListener callback;		    // 评论、联系、隐藏/显示
	private List<ProductInPutModel> productInPutModels = new ArrayList<>(); // 我买到的商品数据
	private PullToRefreshListView ptrListView;  // 上啦、下拉需要
	private OwnerInputAdapter adapter;			// 数据适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_input);
		titleBar = (TitleBar) findViewById(R.id.title_bar);			// 标题栏
		ptrListView = (PullToRefreshListView) findViewById(R.id.list_owner_input);
		setPullToRefDateDown(ptrListView);							// 显示上次刷新的时间
		// The adapter calls this for each button view it reports, with the row position in id and
		// the button kind in type. The real click handler is set on that view here, replacing any
		// handler set by an earlier call.
		callback = new OnClickListener() {
			@Override
			public void callback(View view, Object id, Type type, Object... args) {

				// id must be an Integer that indexes productInPutModels, the same list the adapter
				// displays.
				final int position = ((Integer) id).intValue();				// 获得当前回调是哪一条数据区域
				final ProductInPutModel model = productInPutModels.get(position);	// 获得当前回调数据方便调用取相应的 userId 和 commentId 字段

				view.setOnClickListener(new View.OnClickListener() {			// 控件点击事件监听
					@Override
					public void onClick(View v) {
						if (type == Type.type_1) {								// 如果是评论按钮
							Intent intent = new Intent(mContext, OwnerRatedOrComplaintsEditAct.class);
							// The row's cId, uId, nick, order number and order id go to the rating
							// or complaint editor.
							intent.putExtra("cId",model.getcId());
							intent.putExtra("uId",model.getuId());
							intent.putExtra("nick",model.getNick());
							intent.putExtra("orderNumber",model.getOrderNumber());
							intent.putExtra("orderId",model.getId());
							startActivity(intent);
						} else if(type == Type.type_2){							// 如果是联系按钮
							// ACTION_DIAL only opens the dialer with the number filled in; it
							// places no call.
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getuPhone()));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else if (type == Type.type_3) {    					// 如果显示按钮
							final TextView btn = (TextView) view;				// 修改按钮样式

								// The button text holds the state. Here hidden 1 means shown and 2
								// means hidden, matching the TA filter. A label of 隐藏 sends 2, and
								// the model and label flip to 显示 only on success; otherwise 1 is
								// sent and the label returns to 隐藏.
								if ("隐藏".equals(btn.getText().toString())){
									ManagerEngine.getSingleton().getUserManager().updateCommodityByHidden(mUser.getToken(),mUser.getId(),model.getId(),2,new ActivityTaskCallback<List<ProductInPutModel>>() {
										@Override
										public void success(List<ProductInPutModel> productInPutModels) {
											model.setHidden(2);
											showToast("设置隐藏");
											btn.setText("显示");
										}
									});
								} else {
									ManagerEngine.getSingleton().getUserManager().updateCommodityByHidden(mUser.getToken(),mUser.getId(),model.getId(),1,new ActivityTaskCallback<List<ProductInPutModel>>() {
										@Override
										public void success(List<ProductInPutModel> productInPutModels) {
											model.setHidden(1);
											showToast("设置显示");
											btn.setText("隐藏");
										}
									});
								}


						}
					}
				});
			}
		};
		// page starts at 1, so the first pull-up asks for page 2.
		page = 1;
		initRefreshListener();									// 设置上拉、下拉监听
		// initTitleBar must run before the adapter is built, because it is where from is read, and
		// the adapter receives from at construction.
		initTitleBar();
		adapter = new OwnerInputAdapter(mContext, productInPutModels, callback, mApp, from);
		ptrListView.setAdapter(adapter);
		// Each of these screens holds a single static listener. This screen takes it over so their
		// completion reloads the list through onComplete, and onDestroy releases it.
		RatedAct.setSuccessListener(this);
		OwnerInputProductDetailAct.setSuccessListener(this);
		ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if ("AuctionME".equals(from) || "ME".equals(from)) {
					// The pull-to-refresh list counts its header as position 0, so position 1 maps
					// to adapter item 0.
					ProductInPutModel model = (ProductInPutModel) adapter.getItem(position - 1);
					Intent intent = new Intent(mContext,OwnerInputProductDetailAct.class);
					intent.putExtra("ProductInPutModel", model);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Every return to this screen reloads page 1 and clears loadMore, replacing any pages
		// appended earlier.
		initData();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The listeners are static: a finished screen leaves them, so they do not keep it.
		if (RatedAct.mListener == this) RatedAct.setSuccessListener(null);
		if (OwnerInputProductDetailAct.mListener == this) OwnerInputProductDetailAct.setSuccessListener(null);
		super.onDestroy();
	}

	/**
	 * 初始化Title栏
	 * 1.设置透明栏
	 * 2.设置Title栏颜色
	 * 3.设置返回键
	 * 4.设置Title栏标题
	 * 5.设置标题字体大小
	 * 6.设置标题字体颜色
	 * 7.设置分割线颜色
	 */
	private void initTitleBar() {
		from = getIntent().getStringExtra("from");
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
		// An unknown or missing from leaves the title unset.
		if("ME".equals(from)) {
			titleBar.setTitle("我买到的");
		} else if("TA".equals(from)) {
			titleBar.setTitle("TA买到的");
		}   else if("AuctionME".equals(from)) {
			titleBar.setTitle("我买到的");
		}
		titleBar.setTitleSize(18);
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setDividerColor(Color.GRAY);
		titleBar.setDividerHeight(3);
	}

	/**
	 * 刷新数据
	 */
	private void initData() {
		// Resets the paging state. Each mode's success then replaces the whole list with page 1
		// rather than appending to it.
		page = 1;
		loadMore = false;
		if ("ME".equals(from)){
			ManagerEngine.getSingleton().getUserManager().getCommodityByMyBuy(mUser.getToken(), mUser.getId(), 1, new ActivityTaskCallback<List<ProductInPutModel>>(mContext, true, TypeEnum.GETDATA) {
				@Override
				public void success(List<ProductInPutModel> productInPutModels) {
					OwnerInputAct.this.productInPutModels.clear();
					OwnerInputAct.this.productInPutModels.addAll(productInPutModels);
					adapter.notifyDataSetChanged();
				}
			});
		} else if("TA".equals(from)){
			// Without a userId extra, the signed-in user's own id is used.
			int userId = getIntent().getIntExtra("userId", mUser.getId());
			ManagerEngine.getSingleton().getUserManager().getCommodityByHisBuy(userId, 1, new ActivityTaskCallback<List<ProductInPutModel>>(mContext, true, TypeEnum.GETDATA) {
				@Override
				public void success(List<ProductInPutModel> productInPutModels) {
					OwnerInputAct.this.productInPutModels.clear();
					// Only items with hidden equal to 1 are kept: if the server returns three
					// items with hidden 1, 2, 1, two are shown.
					List<ProductInPutModel> data = new ArrayList<ProductInPutModel>();
					for (ProductInPutModel productInPutModel : productInPutModels) {
						if (productInPutModel.getHidden() == 1) {
							data.add(productInPutModel);
						}
					}
					OwnerInputAct.this.productInPutModels.addAll(data);
					adapter.notifyDataSetChanged();
				}
			});
		} else if ("AuctionME".equals(from)){
			// Unlike the other two modes, this callback takes no arguments and reports a failure
			// with a toast of its description.
			ManagerEngine.getSingleton().getUserManager().getCommodityAuctionByMyBuy(mUser.getToken(), mUser.getId(), 1, new ActivityTaskCallback<List<ProductInPutModel>>() {
				@Override
				public void success(List<ProductInPutModel> productInPutModels) {
					OwnerInputAct.this.productInPutModels.clear();
					OwnerInputAct.this.productInPutModels.addAll(productInPutModels);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void fail(String code, String description) {
					showToast(description);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 上拉、下拉 加载
	 */
	private void initRefreshListener() {
		// Pull-down always restarts at page 1 and replaces the list; pull-up advances page with
		// nextPage and appends.
		ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				page = 1;
				onRefresh("1",page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				page = nextPage();
				onRefresh("2",page);
			}
		});
	}

	@Override
	public void onComplete() {
		// RatedAct or OwnerInputProductDetailAct calls this through its success listener, and the
		// list is reloaded from page 1.
		initData();
	}
	/**
	 * 上拉和下拉刷新工作
	 * @param type  刷新的类型
	 * @param page  页数
	 */
	public void onRefresh(final String type,int page) {
		// Type "1" is pull-down and clears loadMore so paging can resume. Type "2" is pull-up, and
		// once loadMore is set it sends no request.
		if ("1".equals(type)) {
			loadMore = false;
		} else {
			if (loadMore) {
				// Instead of a request, the indicator is closed after 1000 ms. page, already
				// advanced by nextPage, is not stepped back, but the next pull-down resets it.
				ptrListView.postDelayed(
						new Runnable() {
							@Override
							public void run() {
								ptrListView.onRefreshComplete();
							}
						},
						1000);
				return;
			}
		}

		if ("ME".equals(from)){
			ManagerEngine.getSingleton().getUserManager().getCommodityByMyBuy(mUser.getToken(),  mUser.getId(), page, new ActivityTaskCallback<List<ProductInPutModel>>() {
				@Override
				public void success(List<ProductInPutModel> productInPutModels) {
					if (productInPutModels != null && productInPutModels.size() > 0) {
						if ("1".equals(type)) {
							OwnerInputAct.this.productInPutModels.clear();
							OwnerInputAct.this.productInPutModels.addAll(productInPutModels);
						} else {
							OwnerInputAct.this.productInPutModels.addAll(productInPutModels);
						}
						adapter.notifyDataSetChanged();
					} else {
						// A null or empty page sets loadMore and leaves page at that page's
						// number.
						loadMore = true;
					}
					// onRefreshComplete runs after both outcomes, so the refresh indicator always
					// closes.
					ptrListView.onRefreshComplete();
				}

				@Override
				public void fail(String code, String description) {
					// OwnerInputAct.this.page is the field, not the parameter. A failed pull-up is
					// undone so the same page is retried: page 2 advances to 3, the request fails,
					// page goes back to 2, and the next pull-up asks for 3 again.
					if ("2".equals(type)) OwnerInputAct.this.page--;
					ptrListView.onRefreshComplete();
					adapter.notifyDataSetChanged();
					showToast(description);
				}
			});
		} else if("TA".equals(from)){
			int userId = getIntent().getIntExtra("userId", mUser.getId());
			ManagerEngine.getSingleton().getUserManager().getCommodityByHisBuy(userId,  page, new ActivityTaskCallback<List<ProductInPutModel>>() {
				@Override
				public void success(List<ProductInPutModel> productInPutModels) {
					List<ProductInPutModel> data = new ArrayList<ProductInPutModel>();
					for (ProductInPutModel productInPutModel : productInPutModels) {
						if (productInPutModel.getHidden() == 1) {
							data.add(productInPutModel);
						}
					}
					// The check runs on the filtered list. A page whose items all have hidden
					// other than 1 counts as empty and sets loadMore, which stops further
					// pull-ups.
					if (data != null && data.size() > 0 ) {
						if ("1".equals(type)) {
							OwnerInputAct.this.productInPutModels.clear();
							OwnerInputAct.this.productInPutModels.addAll(data);
						} else {
							OwnerInputAct.this.productInPutModels.addAll(data);
						}
						adapter.notifyDataSetChanged();
					} else {
						loadMore = true;
					}
					ptrListView.onRefreshComplete();
				}

				@Override
				public void fail(String code, String description) {
					if ("2".equals(type)) OwnerInputAct.this.page--;
					ptrListView.onRefreshComplete();
					adapter.notifyDataSetChanged();
					showToast(description);
				}
			});
		} else if ("AuctionME".equals(from)){
			// Follows the same replace-or-append and loadMore rules as the ME branch, using
			// getCommodityAuctionByMyBuy.
			ManagerEngine.getSingleton().getUserManager().getCommodityAuctionByMyBuy(mUser.getToken(),  mUser.getId(), page, new ActivityTaskCallback<List<ProductInPutModel>>() {
				@Override
				public void success(List<ProductInPutModel> productInPutModels) {
					if (productInPutModels != null && productInPutModels.size() > 0) {
						if ("1".equals(type)) {
							OwnerInputAct.this.productInPutModels.clear();
							OwnerInputAct.this.productInPutModels.addAll(productInPutModels);
						} else {
							OwnerInputAct.this.productInPutModels.addAll(productInPutModels);
						}
						adapter.notifyDataSetChanged();
					} else {
						loadMore = true;
					}
					ptrListView.onRefreshComplete();
				}

				@Override
				public void fail(String code, String description) {
					if ("2".equals(type)) OwnerInputAct.this.page--;
					ptrListView.onRefreshComplete();
					adapter.notifyDataSetChanged();
					showToast(description);
				}
			});
		}
	}

	/**
	 * 下一页
	 * @return
	 */
	private int nextPage() {
		// The field is pre-incremented and the new value returned, so page 1 yields 2.
		return ++page;
	}
}
