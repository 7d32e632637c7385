/*
 * Bottom-anchored, full-width dialog around a single WheelView. setData installs the items, the
 * starting index and the callback, and setTitle fills the header; both return this so they can be
 * chained before show(). The cancel and ok buttons share one onClick, which always dismisses. Only
 * ok reports the wheel's view id and current index.
 */
package com.solverex.ai.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.solverex.ai.R;
import com.solverex.ai.widget.wheel.OnWheelClickedListener;
import com.solverex.ai.widget.wheel.WheelView;
import com.solverex.ai.widget.wheel.adapters.ArrayWheelAdapter;

/**
 * 底部单列滚轮选择对话框：“确定”把选中的位置交给监听器，“取消”直接关闭。
 */
public class SingleSelectWheelDialog extends Dialog implements View.OnClickListener {

    private WheelView mWheelView;
    private TextView mTitleTv;
    private OnWheelSelectListener mListener;

    public SingleSelectWheelDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_wheel_dialog);
        Window window = getWindow();
        // Gravity and layout are set on the window after setContentView, so the dialog spans the
        // screen width at the bottom with a height that follows its content.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTitleTv = (TextView) findViewById(R.id.widget_wheel_title);
        mWheelView = (WheelView) findViewById(R.id.widget_wheel);
        // Five visible items means two rows above and two below the selected one.
        mWheelView.setVisibleItems(5);
        // 点击上下的某一项即把它转到中间
        mWheelView.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                // Items outside the data range cannot arrive here, because WheelView only reports
                // clicks on real items.
                wheel.setCurrentItem(itemIndex);
            }
        });
        findViewById(R.id.widget_wheel_cancel).setOnClickListener(this);
        findViewById(R.id.widget_wheel_ok).setOnClickListener(this);
    }

    /**
     * @param data     选项
     * @param index    初始选中的位置
     * @param listener 确定后回调
     */
    public SingleSelectWheelDialog setData(String[] data, int index, OnWheelSelectListener listener) {
        // setViewAdapter resets the current item to 0, so the starting index has to be applied
        // after it. setCurrentItem clamps the index: for example, index 9 with 4 items selects
        // item 3.
        mWheelView.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), data));
        mWheelView.setCurrentItem(index);
        mListener = listener;
        return this;
    }

    public SingleSelectWheelDialog setTitle(String title) {
        mTitleTv.setText(title);
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.widget_wheel_ok && mListener != null) {
            // The listener runs before dismiss and reads the wheel's position at the moment of the
            // click.
            mListener.onSelect(mWheelView.getId(), mWheelView.getCurrentItem());
        }
        // Dismiss happens for both buttons, including ok when no listener was set.
        dismiss();
    }

    public interface OnWheelSelectListener {
        /**
         * @param id    滚轮的view id
         * @param index 选中的位置
         */
        void onSelect(int id, int index);
    }
}
