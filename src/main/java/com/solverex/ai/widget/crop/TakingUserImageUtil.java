/*
 * Builds a crop intent that reads the given image and writes a JPEG of the requested size to the
 * avatar file; the caller starts it and reads the result.
 */
package com.solverex.ai.widget.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.solverex.ai.util.BitmapUtil;

import java.io.File;

/**
 * 头像裁剪：交给系统裁剪界面，裁剪结果写到 BitmapUtil.getPhotoPath() 指向的文件。
 */
public class TakingUserImageUtil {

    /**
     * 当前裁剪的图片是否来自拍照
     */
    public static boolean isCamera;

    /**
     * @param size 输出宽高（像素），裁剪框比例与之相同
     * @param uri  要裁剪的图片
     */
    public static Intent createCropIntent(Context context, int[] size, Uri uri) {
        File output = new File(BitmapUtil.getPhotoPath());
        // mkdirs makes sure the target folder exists before the crop screen tries to write there.
        if (output.getParentFile() != null) {
            output.getParentFile().mkdirs();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // size must hold at least two values; {300, 300} asks for a square crop output at 300x300
        // pixels.
        intent.putExtra("aspectX", size[0]);
        intent.putExtra("aspectY", size[1]);
        intent.putExtra("outputX", size[0]);
        intent.putExtra("outputY", size[1]);
        intent.putExtra("scale", true);
        // false keeps the bitmap out of the result intent; the picture is read from the output
        // file instead.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
