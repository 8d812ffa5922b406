/*
 * Lists the user's orders awaiting settlement from waitSettlement, lets the user tick rows to
 * build a running total, and submits the ticked orders to the balance screen. Ticking goes through
 * the adapter callback, which keeps selectedModels and totalPrice in step and redraws the total
 * label. The submit button checks the user's audit value and a stored bank-binding flag before
 * sending the selection out. Results from the started screens either record the binding or drop
 * the submitted rows and reset the total. Paging works as in the settled list, with a reload also
 * clearing the selection.
 */
package com.zalvotra.transaction.fragment.statements;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.personal.AddBankAct;
import com.zalvotra.transaction.activity.personal.OwnerAttestationAct;
import com.zalvotra.transaction.activity.personal.OwnerBalanceAct;
import com.zalvotra.transaction.adapter.OnClickListener;
import com.zalvotra.transaction.adapter.WaitStatementAdapter;
import com.zalvotra.transaction.fragment.BaseFragment;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.WaitStatementModel;
import com.zalvotra.transaction.util.GsonUtil;
import com.zalvotra.transaction.util.TypeEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class WaitStateMentsFragment extends BaseFragment implements View.OnClickListener {

    private PullToRefreshListView ptrListView;
    private WaitStatementAdapter adapter;
    private List<WaitStatementModel> models;
    private Button btn_bottom_submit;
    /**
     * Rows currently ticked, in tick order; removed on untick, cleared by a reload or a confirmed
     * submit, and serialized as the submission payload.
     */
    private List<WaitStatementModel> selectedModels = new ArrayList<>();
    private TextView price;
    /**
     * Running sum of getTotalPrice over selectedModels as a raw double; it is rounded only for the
     * label and the submit extra, so the unrounded sum keeps accumulating.
     */
    private double totalPrice = 0;
    private boolean loadMore;
    /**
     * Opened on "Setting" in private mode; the only key used here is isBindBankCard, read on
     * submit and set after a successful binding.
     */
    private SharedPreferences sharedPreferences;

    //回调
    private OnClickListener callback = new OnClickListener() {
        @Override
        public void callback(View v, Object obj, Type type, Object... args) {
            // args[0] is cast without a check, so the adapter has to pass the row's model first.
            final WaitStatementModel model = (WaitStatementModel) args[0];
            if (type == Type.type_1) {
                final ImageView img = (ImageView) v;
                // Each type_1 report replaces the image's click listener with one bound to this
                // model, so a click acts on the model last passed for that view.
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A toggle changes three things together: the model's select flag, its
                        // place in selectedModels and its share of totalPrice.
                        if (model.isSelect()) {
                            img.setImageResource(R.mipmap.fb_gou);
                            model.setSelect(false);
                            selectedModels.remove(model);
                            totalPrice -= model.getTotalPrice();
                        } else {
                            img.setImageResource(R.mipmap.fb_gouxuan);
                            model.setSelect(true);
                            selectedModels.add(model);
                            totalPrice += model.getTotalPrice();
                        }
                        // Example: ticking rows of 0.1 and 0.2 leaves totalPrice at
                        // 0.30000000000000004; BigDecimal takes that exact binary value and
                        // setScale(2, ROUND_HALF_DOWN) turns it into 0.3, which the label shows.
                        double rounded = new BigDecimal(totalPrice).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                        price.setText("总金额：" + rounded);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wait, null);
        sharedPreferences = mContext.getSharedPreferences("Setting", mContext.MODE_PRIVATE);
        price = (TextView) v.findViewById(R.id.price);
        models = new ArrayList<>();
        ptrListView = (PullToRefreshListView) v.findViewById(R.id.list_wait_state);
        setPullToRefDateDown(ptrListView);
        initRefreshListener();
        btn_bottom_submit = (Button) v.findViewById(R.id.btn_bottom_submit);
        btn_bottom_submit.setOnClickListener(this);
        adapter = new WaitStatementAdapter(mContext, models, callback, 0);
        ptrListView.setAdapter(adapter);

        //获取数据
        initData();

        return v;
    }

    private void initData() {
        ManagerEngine.getSingleton().getProductManager().waitSettlement(mApp.getUserView(), 1, new ActivityTaskCallback<List<WaitStatementModel>>(mContext, true, TypeEnum.GETDATA) {

            @Override
            public void success(List<WaitStatementModel> rxModels) {
                models.clear();
                if (rxModels != null) {
                    models.addAll(rxModels);
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //确认提交
            case R.id.btn_bottom_submit:
                // Submission goes ahead only when the user's audit value is "3"; otherwise
                // OwnerAttestationAct opens with no result awaited.
                if ("3".equals(mApp.getUserView().getAudit())) {
                    //判断是否绑定支付宝
                    boolean isBindBankCard = sharedPreferences.getBoolean("isBindBankCard", false);
                    // The flag comes only from preferences, so it stays false until the AddBankAct
                    // round trip records it in onActivityResult.
                    if (isBindBankCard) {
                        // The ticked rows' order numbers go out as a JSON string array next to the
                        // full rows serialized into modelsStr.
                        List<String> data = new ArrayList<>();
                        for (WaitStatementModel model : selectedModels) {
                            data.add(model.getOrderNumber());
                        }
                        String orderNum = GsonUtil.createGson().toJson(data);
                        if (selectedModels.size() > 0) {
                            // The extra gets the same two-place rounding as the label.
                            double price = new BigDecimal(totalPrice).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                            String modelsStr = GsonUtil.createGson().toJson(selectedModels);
                            Intent intent = new Intent(mContext, OwnerBalanceAct.class);
                            intent.putExtra("modelsStr", modelsStr);
                            intent.putExtra("orderNum", orderNum);
                            intent.putExtra("price", price);
                            // Request code 1234 brings the result back to the branch in
                            // onActivityResult that drops these rows.
                            startActivityForResult(intent, 1234);
                        } else {
                            showToast("没有选择订单");
                        }
                    } else {
                        showToast("没有绑定支付宝");
                        Intent i = new Intent(mContext, AddBankAct.class);
                        i.putExtra("from", "add");
                        // Request code 9999 lets onActivityResult store the binding flag when
                        // AddBankAct reports success.
                        startActivityForResult(i, 9999);
                    }
                } else {
                    showToast("您认证了吗？");
                    startActivity(new Intent(mContext, OwnerAttestationAct.class));
                }

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            //接受绑定支付宝回调
            case 9999:
                if (resultCode == mContext.RESULT_OK) {
                    // commit writes the flag before returning, so the next submit reads true.
                    sharedPreferences.edit().putBoolean("isBindBankCard", true).commit();
                }
                break;

            case 1234:
                if (resultCode == mContext.RESULT_OK) {
                    totalPrice = 0;
                    // Concatenating the double 0 shows 总金额：0.0.
                    price.setText("总金额：" + totalPrice);
                    // removeAll has to run before selectedModels.clear(); in the other order
                    // nothing would be removed and the submitted rows would stay listed.
                    models.removeAll(selectedModels);
                    selectedModels.clear();
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void initRefreshListener() {
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                onRefresh("1", page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = nextPage();
                onRefresh("2", page);
            }
        });
    }

    /**
     * Page last asked for, shared with the refresh listener and the fail callback.
     */
    private int page = 1;

    /**
     * This follows the same rules as the settled list. Type "1" replaces the list, even with none,
     * and clears loadMore and the selection; any other type appends, and after an empty page
     * pull-ups skip the request.
     */
    public void onRefresh(final String type, int pg) {
        if ("1".equals(type)) {
            loadMore = false;
        } else {
            // With loadMore set, the pull-up sends nothing and only closes its indicator after
            // 1000 ms.
            if (loadMore) {
                ptrListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrListView.onRefreshComplete();
                    }
                }, 1000);
                return;
            }
        }
        ManagerEngine.getSingleton().getProductManager().waitSettlement(mApp.getUserView(), pg, new ActivityTaskCallback<List<WaitStatementModel>>() {
            @Override
            public void success(List<WaitStatementModel> waitStatementModels) {
                if ("1".equals(type)) {
                    // The rows are new, so nothing is ticked and the total is 0, as after a submit.
                    models.clear();
                    selectedModels.clear();
                    totalPrice = 0;
                    price.setText("总金额：" + totalPrice);
                    adapter.notifyDataSetChanged();
                }
                // After a reload that brings back nothing, the list stays empty from the clearing
                // above and loadMore is set, so pull-ups stop until the next pull-down.
                if (waitStatementModels != null && waitStatementModels.size() > 0) {
                    if ("1".equals(type)) {
                        models.clear();
                        models.addAll(waitStatementModels);
                    } else {
                        models.addAll(waitStatementModels);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    loadMore = true;
                }
                // The indicator is closed on both branches, so every answered pull ends.
                ptrListView.onRefreshComplete();
            }

            @Override
            public void fail(String code, String description) {
                // A failed pull-up steps page back, so the next one asks for the same page.
                if ("2".equals(type)) page--;
                ptrListView.onRefreshComplete();
                adapter.notifyDataSetChanged();
                showToast(description);
            }
        });
    }

    /**
     * Pre-increments the shared page, so the caller's request and the stored counter agree.
     */
    private int nextPage() {
        return ++page;
    }
}
