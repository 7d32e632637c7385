/*
 * Shows toasts using the custom layout R.layout.toast_info, whose R.id.message view receives the
 * text. Every overload reuses one static Toast, created on first use from the application context.
 * Each call inflates a fresh view with the caller's context, then sets gravity, duration and view
 * and shows the toast, so repeated calls reuse that one toast rather than creating new ones. The
 * short overloads default to LENGTH_SHORT and centred placement; the six-argument overloads take
 * gravity and offsets from the caller.
 */
package com.solverex.ai.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solverex.ai.R;
import com.solverex.ai.app.AngApplication;

public class ToastUtils extends Toast {
    private static Toast toast;
    
    /**
     * Only passes the context on; the static methods never create ToastUtils instances.
     */
    public ToastUtils(Context context) {
        super(context);
    }

    public static void showMessage(Context context, String msg) {
        showMessage(context, msg, LENGTH_SHORT);
    }

    /**
     * Here msg is a string resource id; setText(int) resolves it and throws
     * Resources.NotFoundException for an unknown id.
     */
    public static void showMessage(Context context, int msg) {
        showMessage(context, msg, LENGTH_SHORT);
    }

    public static void showMessage(Context context, CharSequence msg) {
        showMessage(context, msg, LENGTH_SHORT);
    }

    public static void showMessage(Context context, String msg, int duration) {
        if (toast == null) {
            // Created only once; its empty text and duration are replaced below by setView and
            // setDuration.
            toast = makeText(AngApplication.getContext(), "", LENGTH_SHORT);
        }

        // Inflating with a null parent means the root element's layout parameters are not applied.
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_info, null);
        TextView message = (TextView) layout.findViewById(R.id.message);
        message.setText(msg);
        // Centred with zero offset; only the six-argument overloads let the caller choose
        // placement.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    public static void showMessage(Context context, int msg, int duration) {
        if (toast == null) {
            toast = makeText(AngApplication.getContext(), "", LENGTH_SHORT);
        }

        View layout = LayoutInflater.from(context).inflate(R.layout.toast_info, null);
        TextView message = (TextView) layout.findViewById(R.id.message);
        message.setText(msg);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    public static void showMessage(Context context, CharSequence msg, int duration) {
        if (toast == null) {
            toast = makeText(AngApplication.getContext(), "", LENGTH_SHORT);
        }

        View layout = LayoutInflater.from(context).inflate(R.layout.toast_info, null);
        TextView message = (TextView) layout.findViewById(R.id.message);
        message.setText(msg);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    public static void showMessage(Context context, int msg, int gravity, int xOffset, int yOffset, int duration) {
        if (toast == null) {
            toast = makeText(AngApplication.getContext(), "", LENGTH_SHORT);
        }

        View layout = LayoutInflater.from(context).inflate(R.layout.toast_info, null);
        TextView message = (TextView) layout.findViewById(R.id.message);
        message.setText(msg);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    public static void showMessage(Context context, CharSequence msg, int gravity, int xOffset, int yOffset,
                                   int duration) {
        if (toast == null) {
            toast = makeText(AngApplication.getContext(), "", LENGTH_SHORT);
        }

        View layout = LayoutInflater.from(context).inflate(R.layout.toast_info, null);
        TextView message = (TextView) layout.findViewById(R.id.message);
        message.setText(msg);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

}
