/*
 * Full-screen popup that shows a down-sampled copy of the photo at the given path, centered over
 * the parent's window. Before showing, the constructor registers this popup on a new
 * OnAiLoadListener, and the popup closes when aiLoadfinish is called.
 */
package com.solverex.ai.widget.popwindow;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.solverex.ai.R;
import com.solverex.ai.activity.main.OnAiLoadListener;

/**
 * 上传识别中的弹窗，显示所拍的照片。创建即显示，并登记为 AI 加载完成的监听器，识别结束（成功或失败）时关闭。
 */
public class UploadPopupWindow extends PopupWindow implements OnAiLoadListener.OnAiLoadfinishListener {

    /**
     * @param path   照片文件路径
     * @param parent 用来取得窗口的View
     */
    public UploadPopupWindow(Context context, String path, View parent) {
        super(LayoutInflater.from(context).inflate(R.layout.pw_upload, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        ImageView photoIv = (ImageView) getContentView().findViewById(R.id.widget_pw_upload_photo);
        // 按约 1024 像素缩小解码
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // First pass reads only the image size; the bitmap it returns is null and ignored.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits 1024. For a 4000x3000 photo: 4000,
        // then 2000, then 1000, giving inSampleSize 4 and about 1000x750. If the file cannot be
        // read, the sizes are not positive, the loop stops at 1, and the second decode yields
        // null, leaving the image empty.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        photoIv.setImageBitmap(BitmapFactory.decodeFile(path, options));
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        new OnAiLoadListener().setLoadfinishListener(this);
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void aiLoadfinish() {
        // The isShowing check makes late or repeated calls harmless.
        if (isShowing()) {
            dismiss();
        }
    }
}
