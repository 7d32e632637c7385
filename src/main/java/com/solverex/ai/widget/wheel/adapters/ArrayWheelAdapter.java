package com.solverex.ai.widget.wheel.adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 * 存储数据的 数组变化器。
 * 
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    // items
    private T items[];

    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);

        this.items = items;
    }
    
    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, ArrayList<T> items) {
        super(context);
        // toArray copies the list into an Object[], so later list changes don't show; the cast to
        // T[] is unchecked.
        this.items = (T[]) items.toArray(new Object[items.size()]);
    }

    @Override
    public CharSequence getItemText(int index) {
        // An out-of-range index returns null rather than throwing; a null element throws here.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

}
