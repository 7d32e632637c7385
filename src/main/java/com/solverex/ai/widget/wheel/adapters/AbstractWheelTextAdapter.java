/*
 * Shows a wheel's items as centered, single-line TextView rows. Subclasses supply only the item
 * count and each item's text. A recycled view is reused whenever it is a TextView; otherwise a new
 * styled TextView is built.
 */
package com.solverex.ai.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 以文字显示每一项的变化器，子类只需给出每一项的文字和项数。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * 获取某一项的文字
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Indexes outside 0 to getItemsCount()-1 return null before getItemText is called, so
        // subclasses only ever see valid indexes.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // Only a TextView can be reused, because setText is the only per-item step; any other
        // recycled view is dropped for a fresh, styled one.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : createTextView();
        CharSequence text = getItemText(index);
        // A null text is shown as empty so a reused row never keeps the text of the item it showed
        // before.
        textView.setText(text == null ? "" : text);
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // The empty row is the same styled TextView with no text, so it takes up the same height
        // as a real item.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : createTextView();
        textView.setText("");
        return textView;
    }

    /**
     * 数据在构造时固定，没有变化通知
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    /**
     * All styling is applied here at creation only: centered, 18 sp, one fixed colour, single
     * line. Reused rows keep it because getItem only changes their text.
     */
    private TextView createTextView() {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18);
        textView.setTextColor(0xff333333);
        textView.setSingleLine();
        return textView;
    }
}
