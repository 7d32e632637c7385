/*
 * Shows the user's balance journal in a pull-to-refresh list, loaded in pages of PAGE_SIZE through
 * request 2002. It uses the same paging as the gallery: page 1 replaces the entries, later pages
 * append, and a short or null page turns off pull-up until a pull-down resets to page 1. The inner
 * JournalAdapter shares the entry list by reference and binds one row per entry. The row icon
 * depends on whether the amount is negative.
 */
package com.solverex.ai.activity.my;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solverex.ai.R;
import com.solverex.ai.framework.BaseTaskActivity;
import com.solverex.ai.task.bean.BalanceDetailBean;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.widget.pulltorefresh.PullToRefreshBase;
import com.solverex.ai.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 流水
 */
public class JournalActivity extends BaseTaskActivity {

    private TextView mEmptyTv;
    private PullToRefreshListView mJournalLv;
    private JournalAdapter mJournalAdapter;
    /**
     * The adapter holds this same list instance, so changes here reach the list once
     * notifyDataSetChanged runs.
     */
    private ArrayList<BalanceDetailBean.Detail> mDetails = new ArrayList<>();
    /**
     * Page to request next; it only advances after a successful reply with a non-null details
     * list.
     */
    private int PAGE_INDEX = 1;
    /**
     * A reply shorter than this counts as the last page.
     */
    private int PAGE_SIZE = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journal);
        initView();
        showProgressDialog();
        getBalanceDetail();
    }

    private void initView() {
        setCommonTitleText(R.string.journal);
        mJournalLv = (PullToRefreshListView) findViewById(R.id.lv_journal);
        mEmptyTv = (TextView) findViewById(R.id.tv_empty);
        mJournalAdapter = new JournalAdapter(JournalActivity.this,mDetails);
        mJournalLv.setAdapter(mJournalAdapter);
        mJournalLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 1 and mode BOTH re-enables pull-up after an earlier last page.
                PAGE_INDEX = 1;
                mJournalLv.setMode(PullToRefreshBase.Mode.BOTH);
                getBalanceDetail();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Fetches whatever page PAGE_INDEX points to after the last successful load.
                getBalanceDetail();
            }
        });
    }

    @Override
    public void onTaskResult(int requestCode, Object task, BaseBean result) {
        super.onTaskResult(requestCode, task, result);
        dismissProgressDialog();
        switch (requestCode) {
            /**
             * 余额明细
             */
            case 2002:

                // Stops the refresh indicator whether or not the reply succeeded.
                mJournalLv.onRefreshComplete();
                if(result.isStatusSuccess()){
                    BalanceDetailBean balanceDetailBean = (BalanceDetailBean) result;
                    if(balanceDetailBean.getData().getDetails() != null) {
                        // Example: page 1 with 15 entries replaces the list and sets PAGE_INDEX to
                        // 2. Page 2 with 4 entries appends to 19 and disables pull-up, because 4 <
                        // 15.
                        if(PAGE_INDEX == 1){
                            mDetails.clear();
                        }
                        mDetails.addAll(balanceDetailBean.getData().getDetails());
                        mJournalAdapter.notifyDataSetChanged();
                        PAGE_INDEX ++;
                        if(balanceDetailBean.getData().getDetails().size() < PAGE_SIZE) {
                            mJournalLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    } else {
                        // A null details list ends paging without advancing PAGE_INDEX.
                        mJournalLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                } else {
                    showToast(result.getMsg());
                }

                // Only a successful empty reply switches to the empty text; nothing here shows the
                // list again. After a failure the list stays, so a pull can retry.
                if(result.isStatusSuccess() && (mDetails == null || mDetails.size() == 0)) {
                    mJournalLv.setVisibility(View.GONE);
                    mEmptyTv.setVisibility(View.VISIBLE);
                }
        }
    }

    private void getBalanceDetail() {
        // Paging values are sent as strings.
        requestAsync(2002,"User/BalanceDetail","GET",BalanceDetailBean.class,"pageIndex",
                PAGE_INDEX + "","pageSize",PAGE_SIZE + "");
    }

    /**
     * An inner class, so each instance is tied to the enclosing activity.
     */
    public class JournalAdapter extends BaseAdapter {

        private ArrayList<BalanceDetailBean.Detail> mDetails = new ArrayList<>();
        private Context mContext;

        public JournalAdapter(Context context,ArrayList<BalanceDetailBean.Detail> details) {
            // With a null list the adapter keeps its own empty list and mContext stays null.
            if(details == null) return;
            mContext = context;
            mDetails = details;
        }

        @Override
        public int getCount() {
            return mDetails.size();
        }

        @Override
        public Object getItem(int position) {
            return mDetails.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JournalViewHolder journalViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_journal,
                        null);
                journalViewHolder = new JournalViewHolder();
                journalViewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                journalViewHolder.type = (TextView) convertView.findViewById(R.id.tv_type);
                journalViewHolder.orderNo = (TextView) convertView.findViewById(R.id.tv_no);
                journalViewHolder.money = (TextView) convertView.findViewById(R.id.tv_money);
                journalViewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(journalViewHolder);
            } else {
                journalViewHolder = (JournalViewHolder) convertView.getTag();
            }

            BalanceDetailBean.Detail detail = mDetails.get(position);
            // A negative amount shows the account icon, and zero or positive shows the money icon;
            // for example, −5 gives the account icon.
            journalViewHolder.icon.setImageResource(detail.getAmount() < 0 ? R.drawable.btdist_icon_account:R.drawable.btdist_icon_money);
            journalViewHolder.type.setText(detail.getTitle());
            journalViewHolder.time.setText(detail.getHandleOn());
            journalViewHolder.orderNo.setText(detail.getHandleNo());
            // The amount is shown as its raw string form with its sign and no further formatting.
            journalViewHolder.money.setText( detail.getAmount() + "");

            return convertView;
        }


/**
 * Holds the five row views, looked up once when the row is inflated and reused through the view
 * tag.
 */
class JournalViewHolder {
    public ImageView icon;
    public TextView type;
    public TextView time;
    public TextView orderNo;
    public TextView money;
}

        }
    }
