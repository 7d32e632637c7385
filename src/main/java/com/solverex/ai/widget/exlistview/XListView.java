/*
 * ListView with a zero-height text header that grows while the user drags down at the top, and a
 * "查看更多" footer for loading more. On release, onTouchEvent either starts a refresh or collapses
 * the header. Clicking the footer, or an idle scroll that ends on the last row, starts a load.
 * mPullRefreshing and mPullLoading keep each action from restarting until the caller reports back
 * through stopRefresh or stopLoadMore.
 */
package com.solverex.ai.widget.exlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 支持下拉刷新和加载更多的ListView。
 * 在列表顶部下拉超过一定距离后松开触发 onRefresh；点击底部的“查看更多”或滚动到底部触发 onLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private IXListViewListener mListener;
    private LinearLayout mHeaderView;
    private TextView mHeaderTv;
    private TextView mFooterTv;
    private int mRefreshHeight;
    private int mHeaderHeight;
    /**
     * -1 means no touch is being tracked; a MOVE that arrives without a DOWN seen here takes its
     * own position as the starting point.
     */
    private float mLastY = -1;
    private boolean mPullRefreshing;
    private boolean mPullLoading;
    private boolean mPullLoadEnable;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60dp in pixels: on a density-3 screen the header has to reach 180px before releasing
        // triggers a refresh.
        mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);

        mHeaderView = new LinearLayout(context);
        mHeaderTv = createTextView(context);
        mHeaderTv.setText("下拉刷新");
        // The header text starts at height 0, so the header takes no space until it is pulled.
        mHeaderView.addView(mHeaderTv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // The header is not selectable and carries no data, but it still counts in getCount and in
        // list positions.
        addHeaderView(mHeaderView, null, false);

        LinearLayout footerView = new LinearLayout(context);
        mFooterTv = createTextView(context);
        mFooterTv.setText("查看更多");
        mFooterTv.setVisibility(View.GONE);
        mFooterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerView.addView(mFooterTv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (48 * getResources().getDisplayMetrics().density)));
        addFooterView(footerView, null, false);

        setOnScrollListener(this);
    }

    private TextView createTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xff999999);
        textView.setTextSize(14);
        return textView;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * 是否还有更多数据可加载：关闭时隐藏“查看更多”
     */
    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        // While a load is running, the footer stays visible and shows its loading text;
        // stopLoadMore applies the stored flag afterwards.
        if (!mPullLoading) {
            mFooterTv.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示刷新中的头部并触发 onRefresh
     */
    public void performRefresh() {
        // Scrolls to the top first so the refreshing header is in view.
        setSelection(0);
        startRefresh();
    }

    public void stopRefresh() {
        mPullRefreshing = false;
        mHeaderTv.setText("下拉刷新");
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooterTv.setText("查看更多");
        mFooterTv.setVisibility(mPullLoadEnable ? View.VISIBLE : View.GONE);
    }

    private void startRefresh() {
        // A second call during a refresh neither re-sends onRefresh nor changes the header.
        if (mPullRefreshing) {
            return;
        }
        mPullRefreshing = true;
        mHeaderTv.setText("正在刷新...");
        setHeaderHeight(mRefreshHeight);
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        // Loading is refused when it is disabled, already running, or during a refresh, so a load
        // never starts while a refresh is in progress.
        if (!mPullLoadEnable || mPullLoading || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        mFooterTv.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore(this);
        }
    }

    private void setHeaderHeight(int height) {
        // Negative heights from pushing the header back up are clamped to 0.
        mHeaderHeight = Math.max(0, height);
        // 高度放在内部的 TextView 上: ListView 把行高 0 当作按内容测量, 头部本身的 LayoutParams 不动
        ViewGroup.LayoutParams params = mHeaderTv.getLayoutParams();
        params.height = mHeaderHeight;
        mHeaderTv.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                // Uses screen coordinates; deltaY is positive when the finger moves down and
                // covers only the distance since the previous event.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // 在顶部下拉（或头部已拉出时回推）只改变头部高度
                if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || deltaY > 0)) {
                    // Dividing by 1.8 damps the pull: a 90px finger move adds 50px of header.
                    setHeaderHeight(mHeaderHeight + (int) (deltaY / 1.8f));
                    mHeaderTv.setText(mHeaderHeight >= mRefreshHeight ? "松开刷新" : "下拉刷新");
                    // Pinning the list at the top while the header resizes, and returning true,
                    // keeps the ListView from scrolling for this move.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // During a refresh, releasing leaves the header at mRefreshHeight; otherwise a
                // pull past the threshold starts a refresh and a shorter one snaps back to 0.
                if (!mPullRefreshing && mHeaderHeight > 0) {
                    if (mHeaderHeight >= mRefreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // DOWN, UP and any moves not consumed above still reach ListView, so ordinary scrolling
        // and clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停在最后一项（底部）时加载更多
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * 刷新和加载更多的监听
     */
    public interface IXListViewListener {
        void onRefresh(View view);

        void onLoadMore(View view);
    }
}
