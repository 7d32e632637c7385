package com.solverex.ai.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.solverex.ai.common.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Picture helpers: album and camera intents (results come back as request 1 and 2), file paths
 * and compression.
 */
public class BitmapUtil {
    private static final int REQUEST_ALBUM = 1;
    private static final int REQUEST_CAMERA = 2;

    /** Camera output, read back after request 2. */
    private static final String CAMERA_PHOTO = StoragePaths.imagesDir + "/camera.jpg";

    /** Shares beyond this size are re-encoded at a lower JPEG quality. */
    private static final int MAX_SHARE_BYTES = 128 * 1024;

    public static void selectFromAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public static void takePhoto(Activity activity) {
        File file = createPhotoFile(false);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A file:// Uri may not leave the app from Android 7 on.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * The camera's output file. With existing true it is returned only when the camera has written
     * it (null otherwise); with false an old picture is removed first, for a new capture.
     */
    public static File createPhotoFile(boolean existing) {
        File file = new File(CAMERA_PHOTO);
        if (existing) {
            return file.exists() ? file : null;
        }
        CrashReporter.createDir(StoragePaths.imagesDir, 0);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    /**
     * Where the cropped avatar is written, and read from for its upload.
     */
    public static String getPhotoPath() {
        return StoragePaths.headImagePath;
    }

    /**
     * The file path behind a file:// or a media content:// Uri; null when it can't be told.
     */
    public static String getRealPathFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                AppLogger.logException("BitmapUtil", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
        return uri.getPath();
    }

    public static String getPathFromUri(Uri uri, Context context) {
        return getRealPathFromUri(uri, context);
    }

    /**
     * Re-encodes the bitmap as JPEG, lowering the quality until it fits MAX_SHARE_BYTES (or
     * quality 10), and returns the decoded result. The source bitmap is left as it is.
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_SHARE_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] data = out.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
