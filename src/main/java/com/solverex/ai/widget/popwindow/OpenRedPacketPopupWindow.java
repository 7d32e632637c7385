/*
 * Full-screen, focusable popup from pw_open_red_packet, shown centered as soon as it is
 * constructed. The open and close buttons share onClick, which always dismisses; only open then
 * calls the listener passed to the constructor.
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
 * 分享得到红包时的弹窗，创建即显示；点“开”关闭弹窗并通知调用方去打开红包。
 */
public class OpenRedPacketPopupWindow extends PopupWindow implements View.OnClickListener {

    private OnopenRedpacketListener mListener;

    public OpenRedPacketPopupWindow(Context context, View parent, OnopenRedpacketListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.pw_open_red_packet, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mListener = listener;
        getContentView().findViewById(R.id.widget_pw_red_packet_open).setOnClickListener(this);
        getContentView().findViewById(R.id.widget_pw_red_packet_close).setOnClickListener(this);
        // The transparent background lets the back key close this focusable popup without either
        // button being pressed.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Dismiss comes first, so the listener runs with the popup already gone; a null listener
        // simply closes it.
        dismiss();
        if (v.getId() == R.id.widget_pw_red_packet_open && mListener != null) {
            mListener.openRedPacket();
        }
    }

    /**
     * 打开红包的回调
     */
    public interface OnopenRedpacketListener {
        void openRedPacket();
    }
}
