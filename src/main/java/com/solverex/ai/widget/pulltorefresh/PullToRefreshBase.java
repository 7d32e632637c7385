/*
 * Vertical LinearLayout holding a header text view, the list built by the subclass (weighted to
 * fill the remaining space) and a footer text view; header and footer start at height 0.
 * onInterceptTouchEvent takes over a gesture once it passes the touch slop while the list is at
 * its top (downward), or at its bottom (upward, BOTH mode only). onTouchEvent then grows the
 * header or footer by half the drag. Releasing past mRefreshHeight locks that view at the
 * threshold, sets mRefreshing and calls the matching listener method. Touch handling stays off
 * until onRefreshComplete collapses both views.
 */
package com.solverex.ai.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * 包住一个列表（GridView/ListView）的下拉刷新、上拉加载容器。
 * 列表在顶部时下拉、在底部时上拉（Mode.BOTH），拉出超过一定距离后松开，通知 OnRefreshListener2；
 * 调用方拿到数据后调用 onRefreshComplete 收起。
 * 布局里写在本控件上的属性（列数、间距、分割线、内边距等）交给内部列表。
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    public enum Mode {
        /** 只能下拉刷新 */
        PULL_FROM_START,
        /** 下拉刷新和上拉加载 */
        BOTH
    }

    /**
     * Which edge the current gesture is pulling: none, the header (start) or the footer (end).
     */
    private static final int PULL_NONE = 0;
    private static final int PULL_START = 1;
    private static final int PULL_END = 2;

    private T mRefreshableView;
    private TextView mHeaderTv;
    private TextView mFooterTv;
    private Mode mMode = Mode.BOTH;
    private OnRefreshListener2<T> mOnRefreshListener;
    private int mTouchSlop;
    private int mRefreshHeight;
    private float mInitY;
    private int mPulling = PULL_NONE;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 属性只给内部列表
        setPadding(0, 0, 0, 0);
        setBackground(null);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = (int) (50 * getResources().getDisplayMetrics().density);

        mHeaderTv = createTextView(context);
        addView(mHeaderTv, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context, attrs);
        // The inner list is built from the same attrs, including the id; clearing its id leaves
        // this container as the only view with that id.
        mRefreshableView.setId(View.NO_ID);
        // Height 0 with weight 1 makes the list fill whatever the header and footer leave over.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mFooterTv = createTextView(context);
        addView(mFooterTv, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private TextView createTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xff999999);
        textView.setTextSize(14);
        return textView;
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /**
     * 刷新或加载结束，收起头部和底部
     */
    public void onRefreshComplete() {
        // The owner of the listener must call this after each onPullDownToRefresh or
        // onPullUpToRefresh; until then every touch is ignored.
        mRefreshing = false;
        mPulling = PULL_NONE;
        setPullHeight(mHeaderTv, 0);
        setPullHeight(mFooterTv, 0);
    }

    private boolean isReadyForPullStart() {
        // An empty list counts as being at both ends, so pulling works with no data.
        if (mRefreshableView.getChildCount() == 0) {
            return true;
        }
        // The first position being visible is not enough: the first row must also not be scrolled
        // above the top padding, so a partly hidden first row blocks the pull.
        return mRefreshableView.getFirstVisiblePosition() == 0
                && mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
    }

    private boolean isReadyForPullEnd() {
        int count = mRefreshableView.getChildCount();
        if (count == 0) {
            return true;
        }
        // Mirror of the start check: the last position must be visible with its bottom edge inside
        // the bottom padding.
        return mRefreshableView.getLastVisiblePosition() == mRefreshableView.getCount() - 1
                && mRefreshableView.getChildAt(count - 1).getBottom()
                <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a refresh or load is running, touches go straight to the list and no new pull can
        // start.
        if (mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitY = ev.getY();
                mPulling = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitY;
                // dy is measured from the DOWN position. For example, with a 16px slop and the
                // list at its top, an 18px move down starts a header pull.
                if (dy > mTouchSlop && isReadyForPullStart()) {
                    mPulling = PULL_START;
                } else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
                    mPulling = PULL_END;
                }
                break;
        }
        // Returning true takes the rest of the gesture from the list: the list gets ACTION_CANCEL,
        // and the following moves come to onTouchEvent.
        return mPulling != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitY = ev.getY();
                // Reached only when no child took the DOWN; returning true keeps the rest of the
                // gesture here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitY;
                // The direction is decided here only if interception did not decide it, and unlike
                // there the list edges are not checked.
                if (mPulling == PULL_NONE) {
                    if (dy > mTouchSlop) {
                        mPulling = PULL_START;
                    } else if (dy < -mTouchSlop && mMode == Mode.BOTH) {
                        mPulling = PULL_END;
                    }
                }
                if (mPulling == PULL_START) {
                    // Half the drag becomes the height: a 240px move down gives a 120px header.
                    // With mRefreshHeight at 150px (50dp at density 3), it still reads "下拉刷新".
                    int height = setPullHeight(mHeaderTv, (int) (dy / 2));
                    mHeaderTv.setText(height >= mRefreshHeight ? "松开刷新" : "下拉刷新");
                } else if (mPulling == PULL_END) {
                    // An upward drag makes dy negative, so -dy/2 is the positive footer height.
                    int height = setPullHeight(mFooterTv, (int) (-dy / 2));
                    mFooterTv.setText(height >= mRefreshHeight ? "松开加载更多" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                TextView pulled = mPulling == PULL_START ? mHeaderTv : mPulling == PULL_END ? mFooterTv : null;
                // The decision uses the height set by the last MOVE, not the position at release.
                if (pulled != null && pulled.getLayoutParams().height >= mRefreshHeight) {
                    mRefreshing = true;
                    // Snaps to exactly mRefreshHeight, so a 200px pull settles at 150px;
                    // mRefreshing then blocks touches until onRefreshComplete.
                    setPullHeight(pulled, mRefreshHeight);
                    pulled.setText(mPulling == PULL_START ? "正在刷新..." : "正在加载...");
                    if (mOnRefreshListener != null) {
                        if (mPulling == PULL_START) {
                            mOnRefreshListener.onPullDownToRefresh(this);
                        } else {
                            mOnRefreshListener.onPullUpToRefresh(this);
                        }
                    }
                } else {
                    // A short pull, or a tap with no pull, collapses both views and resets
                    // mPulling by the same path used when a refresh ends.
                    onRefreshComplete();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private int setPullHeight(View view, int height) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        // Clamped at 0, so dragging back past the starting point hides the view instead of giving
        // a negative height.
        lp.height = Math.max(0, height);
        view.setLayoutParams(lp);
        return lp.height;
    }

    /**
     * 下拉刷新、上拉加载的监听
     */
    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }
}
