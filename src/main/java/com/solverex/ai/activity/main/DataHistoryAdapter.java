/*
 * Binds the history rows, each showing test time, weight and body fat with a percent sign, plus a
 * selection icon in edit state. Rows are read from the same ArrayList the activity fills, so the
 * activity changes rows by changing that list and notifying. Tapping a row flips its item's select
 * flag, sends the joined ids of all selected items to the OnSelectListener and redraws.
 * setDataStatus switches the icon between hidden and shown.
 */
package com.solverex.ai.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.ai.R;
import com.solverex.ai.task.bean.BodyFatDataListBean;
import com.solverex.ai.util.StringUtils;

import java.util.ArrayList;

public class DataHistoryAdapter extends BaseAdapter {

    /**
     * These are the two display states; setDataStatus takes one of them, and getView shows the
     * selection icon only for STATE_EDIT.
     */
    public static final int STATE_NORMAL = 0x01;
    public static final int STATE_EDIT = 0x02;
    private ArrayList<BodyFatDataListBean.HistoryData> mHistoryData;
    private Context mContext;
    private int mDataStatus = STATE_NORMAL;
    private DataHistoryAdapter.OnSelectListener mOnSelectListener;

    public DataHistoryAdapter(Context context, ArrayList<BodyFatDataListBean.HistoryData> data) {
        mContext = context;
        // The list is kept by reference, not copied, so the activity's changes show up here.
        mHistoryData = data;
    }

    @Override
    public int getCount() {
        return mHistoryData.size();
    }

    @Override
    public Object getItem(int position) {
        return mHistoryData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, while the items carry their own data id for deletes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Reuses a recycled row and its ViewHolder when one is offered, so findViewById runs only
        // when a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.data_history_item, null);
            viewHolder = new ViewHolder();
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
            viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.weightText = (TextView) convertView.findViewById(R.id.tv_weight);
            viewHolder.fatText = (TextView) convertView.findViewById(R.id.tv_fat);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final BodyFatDataListBean.HistoryData item = mHistoryData.get(position);
        viewHolder.timeText.setText(item.getTestTime());
        viewHolder.weightText.setText(item.getWeight());
        viewHolder.fatText.setText(item.getBodyFat() + "%");


        switch (mDataStatus) {
            case STATE_NORMAL:
                viewHolder.selectIcon.setVisibility(View.GONE);
                break;
            case STATE_EDIT:
                viewHolder.selectIcon.setVisibility(View.VISIBLE);
                break;
        }
        // The listener is set again on each bind because a recycled row may have belonged to
        // another item. A tap toggles the flag whether or not the icon is showing, and does
        // nothing when no OnSelectListener is set.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSelectListener != null) {
                    item.setSelect(!item.isSelect());
                    mOnSelectListener.onSelect(getSelectIds());
                    DataHistoryAdapter.this.notifyDataSetChanged();
                }
            }
        });
        // Set on every bind so that a recycled row doesn't keep the previous item's icon.
        viewHolder.selectIcon.setImageResource(item.isSelect() ? R.drawable.data_bnt_pressed : R.drawable.data_bnt_normal);
        return convertView;
    }

    class ViewHolder {
        LinearLayout itemLayout;
        public ImageView selectIcon;
        public TextView timeText;
        public TextView weightText;
        public TextView fatText;
    }

    public void setDataStatus(int dataStatus) {
        // Skips the redraw when the state doesn't change.
        if (mDataStatus == dataStatus) {
            return;
        }
        mDataStatus = dataStatus;
        notifyDataSetChanged();
    }

    public void setOnSelectListener(DataHistoryAdapter.OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    public static interface OnSelectListener {
        public void onSelect(String ids);
    }

    private String getSelectIds() {
        String ids = "";
        for (int i = 0; i < mHistoryData.size(); i++) {
            if (mHistoryData.get(i).isSelect()) {
                if (StringUtils.isEmpty(ids)) {
                    ids += mHistoryData.get(i).getDataId();
                } else {
                    ids += "@item@" + mHistoryData.get(i).getDataId();
                }
            }
        }
        return ids;
    }
}
