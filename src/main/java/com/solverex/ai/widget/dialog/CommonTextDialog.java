/*
 * Builds a fixed text dialog entirely in its constructor from the widget_common_text_dialog
 * layout. The title is hidden when empty, and the content is centered or left aligned. Click
 * handling is split: the left button falls back to dismissing when no listener is given, while the
 * right listener is attached as is, so a right click leaves the dialog open unless that listener
 * dismisses it.
 */
package com.solverex.ai.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solverex.ai.R;

/**
 * 通用文字对话框：标题（可空）、内容、左右两个按钮。
 */
public class CommonTextDialog extends Dialog {

    /**
     * @param showLeft     是否显示左侧按钮
     * @param contentLeft  内容是否左对齐（多行说明）
     * @param leftListener 左侧按钮的响应，为null时只关闭对话框
     */
    public CommonTextDialog(Context context, String title, String content, String leftText, String rightText,
                            boolean showLeft, boolean contentLeft,
                            final View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(context);
        // A window feature must be requested before setContentView; Dialog rejects feature
        // requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_common_text_dialog);
        TextView titleTv = (TextView) findViewById(R.id.widget_dialog_title);
        TextView contentTv = (TextView) findViewById(R.id.widget_dialog_content);
        TextView leftTv = (TextView) findViewById(R.id.widget_dialog_left);
        TextView rightTv = (TextView) findViewById(R.id.widget_dialog_right);

        titleTv.setText(title);
        // A null or empty title removes the title row entirely, leaving no blank space for a
        // content-only dialog.
        titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        contentTv.setText(content);
        contentTv.setGravity(contentLeft ? Gravity.LEFT : Gravity.CENTER);
        leftTv.setText(leftText);
        rightTv.setText(rightText);
        if (!showLeft) {
            leftTv.setVisibility(View.GONE);
            // The divider between the buttons goes with the left button, leaving the right button
            // on its own.
            findViewById(R.id.widget_dialog_divider).setVisibility(View.GONE);
        }
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is given, dismissing is up to that listener; this handler does
                // not dismiss on its behalf.
                if (leftListener != null) {
                    leftListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        rightTv.setOnClickListener(rightListener);
    }
}
