/*
 * Builds and immediately shows a CommonTextDialog through three overloads, each filling in
 * defaults and handing on to the next one. Only the full overload does the work: it constructs the
 * dialog, applies the two cancel flags, calls show(), and returns the already visible dialog. The
 * caller can then close it from the right listener.
 */
package com.solverex.ai.widget.dialog;

import android.content.Context;
import android.view.View;

/**
 * 显示通用文字对话框。右侧按钮是确认按钮，其响应由调用方负责关闭对话框。
 */
public class CommonDialogUtils {

    /**
     * “取消”/“确定”确认框
     */
    public static CommonTextDialog showCommonDialogText(Context context, String title, String content,
                                                        View.OnClickListener rightListener) {
        return showCommonDialogText(context, title, content, "取消", "确定", rightListener);
    }

    /**
     * 指定按钮文字的确认框，左侧按钮只关闭对话框
     */
    public static CommonTextDialog showCommonDialogText(Context context, String title, String content,
                                                        String leftText, String rightText,
                                                        View.OnClickListener rightListener) {
        // The defaults are: left button shown, content centered, back key and outside touch both
        // allowed to close, and a null left listener, so the left button only dismisses.
        return showCommonDialogText(context, title, content, leftText, rightText, true, false, true, true,
                null, rightListener);
    }

    /**
     * @param showLeft             是否显示左侧按钮
     * @param contentLeft          内容是否左对齐（如版本更新说明）
     * @param cancelable           返回键能否关闭
     * @param cancelOnTouchOutside 点击对话框外部能否关闭
     * @param leftListener         左侧按钮响应，为null时只关闭对话框
     */
    public static CommonTextDialog showCommonDialogText(Context context, String title, String content,
                                                        String leftText, String rightText,
                                                        boolean showLeft, boolean contentLeft,
                                                        boolean cancelable, boolean cancelOnTouchOutside,
                                                        View.OnClickListener leftListener,
                                                        View.OnClickListener rightListener) {
        CommonTextDialog dialog = new CommonTextDialog(context, title, content, leftText, rightText,
                showLeft, contentLeft, leftListener, rightListener);
        // Both flags are applied before show(), so the very first back press or outside touch
        // already follows them.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }
}
