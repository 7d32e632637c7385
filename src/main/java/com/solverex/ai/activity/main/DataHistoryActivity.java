/*
 * Shows the user's body-fat history as a paged, pull-to-refresh list and lets the user delete
 * selected records. Each page request goes out through getHistoryData, and onTaskResult appends
 * the returned rows to mHistoryData, which the adapter reads directly. The title bar's operation
 * button first switches the adapter into edit state, then sends a delete for the ids the adapter
 * reports through onSelect. A successful delete resets the edit state and refreshes the list, and
 * it also makes back() set result code 4 when the screen is left.
 */
package com.solverex.ai.activity.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.ai.R;
import com.solverex.ai.framework.BaseTaskActivity;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.task.bean.BodyFatDataListBean;
import com.solverex.ai.util.StringUtils;
import com.solverex.ai.widget.dialog.CommonDialogUtils;
import com.solverex.ai.widget.dialog.CommonTextDialog;
import com.solverex.ai.widget.exlistview.XListView;

import java.util.ArrayList;

public class DataHistoryActivity extends BaseTaskActivity implements View.OnClickListener, DataHistoryAdapter.OnSelectListener, XListView.IXListViewListener {

    private XListView mListView;
    private LinearLayout mDataLl;
    private TextView mEmptyTv;
    private DataHistoryAdapter mHistoryAdapter;
    /**
     * Shared with the adapter by reference, because the adapter is built on this same list, so
     * adding to or clearing it here and then notifying is how rows change.
     */
    private ArrayList<BodyFatDataListBean.HistoryData> mHistoryData = new ArrayList<>();
    /**
     * Holds the 1-based number of the last page asked for; onLoadMore raises it before requesting,
     * and onRefresh resets it to ORIGIN_PAGE_INDEX.
     */
    private int mPageIndex = 1;
    private int mStatus = DataHistoryAdapter.STATE_NORMAL;
    private String mSelectIds;
    /**
     * Set once a delete succeeds, so back() sets result code 4 when the screen is left.
     */
    private boolean mHasDelete;
    private CommonTextDialog mDialog;
    private static final int ORIGIN_PAGE_INDEX = 1;
    private static final int mPageSize = 20;
    /**
     * mLoadMore and mRefresh record which gesture started the pending list request, so
     * onTaskResult knows whether to stop the footer or the header.
     */
    private boolean mLoadMore;
    private boolean mRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_history);
        initView();
        // The progress dialog shown here is dismissed in onTaskResult for every result, whether it
        // succeeded or not.
        showProgressDialog();
        getHistoryData();
    }

    private void initView() {
        setCommonTitleText("历史数据");
        setBackImageViewListener(this);
        // The operation button is a two-step switch: in normal state it puts the adapter into edit
        // state and relabels itself, and in edit state it asks for confirmation and deletes the
        // selected rows, or shows a toast when nothing is selected.
        setOperationTextView("管理", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mStatus) {
                    case DataHistoryAdapter.STATE_NORMAL:
                        mStatus = DataHistoryAdapter.STATE_EDIT;
                        mHistoryAdapter.setDataStatus(mStatus);
                        mTitleBar.setOperationText("删除");
                        break;
                    case DataHistoryAdapter.STATE_EDIT:
                        if (StringUtils.isEmpty(mSelectIds)) {
                            showToast("请选择要删除的历史记录");
                        } else {
                            mDialog = CommonDialogUtils.showCommonDialogText(DataHistoryActivity.this, "", "确认删除该数据", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialog.dismiss();
                                    requestAsync(2034, "BodyFat/DelData", BaseBean.class, "dataId", "" + mSelectIds);
                                }
                            });
                        }
                        break;
                }
            }

        }, 0);
        // Stays hidden until a page arrives with at least one row.
        mTitleBar.setOperationTextVisible(View.GONE);

        mEmptyTv = (TextView) findViewById(R.id.tv_empty);
        mDataLl = (LinearLayout) findViewById(R.id.ll_data);
        mListView = (XListView) findViewById(R.id.xlv_data_history);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mHistoryAdapter = new DataHistoryAdapter(mContext, mHistoryData);
        mHistoryAdapter.setOnSelectListener(this);
        mListView.setAdapter(mHistoryAdapter);
    }

    @Override
    public void onTaskResult(int what, Object obj, BaseBean bean) {
        super.onTaskResult(what, obj, bean);
        dismissProgressDialog();
        switch (what) {
            case 2032:
                BodyFatDataListBean listBean = (BodyFatDataListBean) bean;
                if (bean.isStatusSuccess()) {
                    if (listBean.getData().getDataList() != null) {
                        mHistoryData.addAll(listBean.getData().getDataList());
                        mHistoryAdapter.notifyDataSetChanged();
                        // A page shorter than mPageSize is the last one, so pulling to load more
                        // is turned off; for example 45 records come as 20, 20 and 5, and the
                        // 5-row page disables it. A null list leaves both the rows and this
                        // setting untouched.
                        if (listBean.getData().getDataList().size() < mPageSize) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            mListView.setPullLoadEnable(true);
                        }
                    }
                    // An empty history shows the empty text and hides the operation button, so
                    // edit state can't be entered on an empty list.
                    if (mHistoryData == null || mHistoryData.size() == 0) {
                        mDataLl.setVisibility(View.GONE);
                        mEmptyTv.setVisibility(View.VISIBLE);
                        mTitleBar.setOperationTextVisible(View.GONE);
                    } else {
                        mDataLl.setVisibility(View.VISIBLE);
                        mEmptyTv.setVisibility(View.GONE);
                        mTitleBar.setOperationTextVisible(View.VISIBLE);
                    }
                }
                // Runs on success and failure alike, so the pull header never stays spinning.
                if (mRefresh) {
                    mListView.stopRefresh();
                    mRefresh = false;
                }
                if (mLoadMore) {
                    // A failed page is asked for again by the next load-more.
                    if (!bean.isStatusSuccess()) {
                        mPageIndex--;
                    }
                    mListView.stopLoadMore();
                    mLoadMore = false;
                }
                break;
            case 2034:
                // After a successful delete, the selection and edit state are reset and
                // performRefresh is called on the list; onRefresh, when it runs, clears the rows
                // and reloads from page 1.
                if (bean.isStatusSuccess()) {
                    mHasDelete = true;
                    mSelectIds = null;
                    mStatus = DataHistoryAdapter.STATE_NORMAL;
                    mHistoryAdapter.setDataStatus(mStatus);
                    mTitleBar.setOperationText("管理");
                    mListView.performRefresh();
                }
                break;
        }
    }

    /**
     * 获取历史数据
     */
    private void getHistoryData() {
        // Requests page mPageIndex with mPageSize rows; the reply arrives in onTaskResult under
        // 2032 and is appended to the list.
        requestAsync(2032, "BodyFat/DataList", "GET", BodyFatDataListBean.class, "pageIndex", "" + mPageIndex, "pageSize", "" + mPageSize);
    }

    @Override
    public void onRefresh(View view) {
        // Clearing first means the reply to this request rebuilds the list from page 1 instead of
        // adding to the old rows.
        resetData();
        mRefresh = true;
        getHistoryData();
    }

    @Override
    public void onLoadMore(View view) {
        mLoadMore = true;
        // The page number goes up before the request, and if the request fails onTaskResult lowers
        // it again.
        mPageIndex++;
        getHistoryData();
    }

    private void resetData() {
        mPageIndex = ORIGIN_PAGE_INDEX;
        mHistoryData.clear();
        mHistoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlebar_left_button) {
            // Sets the result before finish so that the caller sees it.
            back();
            finish();
        }
    }

    @Override
    public void onSelect(String ids) {
        mSelectIds = ids;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key records the result but still lets the superclass handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        // Result code 4 is set only after a successful delete; otherwise nothing is set here.
        if (mHasDelete) {
            setResult(4, null);
        }
    }
}
