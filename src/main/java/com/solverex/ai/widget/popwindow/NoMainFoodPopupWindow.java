/*
 * Full-screen, focusable popup inflated from pw_no_main_food and shown centered on the parent's
 * window as soon as it is constructed. The ok button dismisses it.
 */
package com.solverex.ai.widget.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.solverex.ai.R;

/**
 * 上次识别没有主食时的拍照提示，创建即显示，点击“知道了”或外部关闭。
 */
public class NoMainFoodPopupWindow extends PopupWindow {

    public NoMainFoodPopupWindow(Context context, View parent) {
        super(LayoutInflater.from(context).inflate(R.layout.pw_no_main_food, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        getContentView().findViewById(R.id.widget_pw_no_main_food_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Combined with the background set below, touches outside the content close the popup.
        setOutsideTouchable(true);
        // A transparent background drawable is what lets outside touches and the back key dismiss
        // a PopupWindow on older Android releases.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
