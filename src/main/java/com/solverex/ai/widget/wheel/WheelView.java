/*
 * Vertical LinearLayout showing a window of fixed-height rows centered on mCurrentItem, rebuilt
 * from the adapter whenever the adapter, the visible count or the current item changes. It
 * intercepts every touch. Vertical drags past the touch slop move the selection one item per row
 * height. A release without dragging maps the touch to a row and reports that item's index to the
 * clicking listeners. Movement is in whole steps only, and dispatchDraw marks the middle row with
 * two lines.
 */
package com.solverex.ai.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.solverex.ai.widget.wheel.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 竖直滚轮选择器：显示当前项及其上下各若干项，上下拖动一项的高度就切换一项，点击某一项通知点击监听。
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter mViewAdapter;
    /**
     * Index into the adapter, kept in range by setCurrentItem once the adapter has items.
     */
    private int mCurrentItem = 0;
    private int mVisibleItems = 5;
    /**
     * 40dp per row; both drag steps and tap positions are measured in this unit.
     */
    private int mItemHeight;
    private int mTouchSlop;
    private float mDownY;
    private float mLastY;
    private boolean mIsScrolling;
    private Paint mLinePaint;

    private List<OnWheelClickedListener> mClickingListeners = new LinkedList<OnWheelClickedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLinePaint = new Paint();
        mLinePaint.setColor(0xffe5e5e5);
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        // A new adapter always starts at item 0, so callers choose the current item after this
        // call.
        mCurrentItem = 0;
        rebuildItems();
    }

    /**
     * 设置可见项数（取奇数，当前项居中）
     */
    public void setVisibleItems(int count) {
        // An even count still shows count/2 rows on each side, so 4 gives 5 rows.
        mVisibleItems = count;
        rebuildItems();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * 设置当前项，超出范围时取最近的一端
     */
    public void setCurrentItem(int index) {
        // With no adapter or no items, the call is ignored and mCurrentItem is left unchanged.
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return;
        }
        // Out-of-range indexes go to the nearest end: with 10 items, -3 becomes 0 and 12 becomes
        // 9.
        index = Math.max(0, Math.min(index, mViewAdapter.getItemsCount() - 1));
        if (index != mCurrentItem) {
            mCurrentItem = index;
            rebuildItems();
        }
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    /**
     * 按当前项重新放置可见的各项，超出数据范围的位置放空项
     */
    private void rebuildItems() {
        // Every rebuild recreates all rows; no old row is passed back to the adapter for reuse.
        removeAllViews();
        if (mViewAdapter == null) {
            return;
        }
        int half = mVisibleItems / 2;
        // With 5 visible and current item 0, i runs from -2 to 2; positions -2 and -1 get empty
        // items so item 0 stays in the middle row.
        for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
            View item = null;
            if (i >= 0 && i < mViewAdapter.getItemsCount()) {
                item = mViewAdapter.getItem(i, null, this);
            }
            if (item == null) {
                item = mViewAdapter.getEmptyItem(null, this);
            }
            // Only the middle row is fully opaque; the rows around it are dimmed.
            item.setAlpha(i == mCurrentItem ? 1f : 0.4f);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Child rows never receive touches; this view handles the whole gesture itself.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mViewAdapter == null) {
            return false;
        }
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = y;
                mLastY = y;
                mIsScrolling = false;
                if (getParent() != null) {
                    // Asks parents such as a scrolling container not to take over the vertical
                    // drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsScrolling && Math.abs(y - mDownY) > mTouchSlop) {
                    mIsScrolling = true;
                }
                if (mIsScrolling) {
                    // 手指向下拖动一项高度，显示上一项
                    int steps = (int) ((y - mLastY) / mItemHeight);
                    if (steps != 0) {
                        mLastY += steps * mItemHeight;
                        // Dragging down lowers the index; setCurrentItem clamps at the ends, so
                        // dragging past the first or last item has no further effect.
                        setCurrentItem(mCurrentItem - steps);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // 没有拖动时算作点击
                if (!mIsScrolling) {
                    // Finds the row under the finger: with 40px rows, y of 100px is row 2, the
                    // middle of 5, giving the current item; a tap in row 0 gives the current item
                    // minus 2.
                    int index = mCurrentItem + (int) (y / mItemHeight) - mVisibleItems / 2;
                    // Taps on the empty rows beyond either end of the data are ignored.
                    if (index >= 0 && index < mViewAdapter.getItemsCount()) {
                        for (OnWheelClickedListener listener : mClickingListeners) {
                            listener.onItemClicked(this, index);
                        }
                    }
                }
                break;
        }
        // Returns true for every action so the gesture stays with this view.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 当前项上下两条分隔线
        int top = mVisibleItems / 2 * mItemHeight;
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
    }
}
