/*
 * Builds the popup's content in code: a gray vertical column, an optional title row, then one
 * white row per button. Gaps left by top margins let the gray show through as separator lines. The
 * window fills the screen width and wraps its height; showing and dismissing are left to the
 * caller.
 */
package com.solverex.ai.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 底部按钮列表弹窗（如 相册/拍照/取消）。每个按钮的view id 取自 ids，点击交给同一个监听器，
 * 由监听器按 id 区分并关闭弹窗。
 */
public class PopupButtonWindow extends PopupWindow {

    /**
     * @param title      顶部说明文字，null 表示没有
     * @param textColors 各按钮文字颜色资源，null 表示默认颜色
     * @param ids        各按钮的view id
     * @param texts      各按钮文字，与 ids 按位置对应
     */
    public PopupButtonWindow(Context context, String title, int[] textColors, int[] ids, String[] texts,
                             View.OnClickListener listener) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xffe5e5e5);
        if (title != null) {
            TextView titleTv = createTextView(context, (int) (48 * density));
            titleTv.setText(title);
            titleTv.setTextColor(0xff999999);
            content.addView(titleTv);
        }
        // ids drives the loop, so texts, and textColors when given, need at least ids.length
        // entries.
        for (int i = 0; i < ids.length; i++) {
            TextView button = createTextView(context, (int) (50 * density));
            // The cast holds because createTextView sets LinearLayout params.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
            // 最后一个按钮（取消）与上面隔开
            lp.topMargin = i == 0 && title == null ? 0 : (int) ((i == ids.length - 1 ? 6 : 1) * density);
            button.setId(ids[i]);
            button.setText(texts[i]);
            if (textColors != null) {
                button.setTextColor(context.getResources().getColor(textColors[i]));
            }
            button.setOnClickListener(listener);
            content.addView(button);
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable, here fully transparent, is needed by PopupWindow on older Android
        // releases for outside touches to dismiss it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    private TextView createTextView(Context context, int height) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(0xffffffff);
        textView.setTextColor(0xff333333);
        textView.setTextSize(16);
        return textView;
    }
}
