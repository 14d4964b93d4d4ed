/*
 * Starts either the camera or the image picker for a result, turns the returned photo into a file
 * path and passes it to the listener, optionally after down-sampling and JPEG re-encoding.
 * Configuration setters must be called before execute, which stores the listener and, for the
 * camera, the target file. The caller's onActivityResult forwards here, and this object reads that
 * stored state to finish the flow.
 */
package com.ixrazo.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照或从相册选图，得到图片文件路径；可选压缩。
 * 调用方需在 Activity.onActivityResult 中转调 {@link #onActivityResult(int, int, Intent)}。
 */
public class PictureChooser {

    public enum PictureFrom {
        CAMERA, GALLERY
    }

    public interface OnPicturePickListener {
        /**
         * 未压缩时返回原图路径
         */
        void senFile(String path);

        /**
         * 压缩完成后返回压缩图路径
         */
        void compressorSuccess(String path);
    }

    /**
     * These request codes let onActivityResult ignore results that belong to other requests from
     * the same activity.
     */
    private static final int REQUEST_CAMERA = 0x501;
    private static final int REQUEST_GALLERY = 0x502;
    /**
     * FileProvider.getUriForFile requires this authority to match a provider declared for the app.
     */
    private static final String AUTHORITY = "com.ixrazo.fileprovider";

    private Activity activity;
    /**
     * The image picker is the source until setmPictureFrom changes it.
     */
    private PictureFrom mPictureFrom = PictureFrom.GALLERY;
    /**
     * Each camera capture writes to this file name, so a new photo overwrites the previous one
     * unless the name is changed.
     */
    private String cameraPicName = "camera.jpg";
    private File cameraFile;
    private boolean isCompress;
    /**
     * maxSizeKb, maxWidth and maxHeight matter only when isCompress is true.
     */
    private int maxSizeKb;
    private int maxWidth;
    private int maxHeight;
    private OnPicturePickListener listener;

    public PictureChooser(Activity activity) {
        this.activity = activity;
    }

    public void setmPictureFrom(PictureFrom pictureFrom) {
        this.mPictureFrom = pictureFrom;
    }

    public void setCameraPicName(String cameraPicName) {
        this.cameraPicName = cameraPicName;
    }

    /**
     * @param isCompress 是否压缩
     * @param maxSizeKb  压缩后最大体积(KB)
     * @param maxWidth   压缩后最大宽度(px)
     * @param maxHeight  压缩后最大高度(px)
     */
    public void setIsCompressor(boolean isCompress, int maxSizeKb, int maxWidth, int maxHeight) {
        this.isCompress = isCompress;
        this.maxSizeKb = maxSizeKb;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * 按当前来源打开相机或相册
     */
    public void execute(OnPicturePickListener listener) {
        this.listener = listener;
        if (mPictureFrom == PictureFrom.CAMERA) {
            // The file sits in the app's external pictures folder and is kept in a field because
            // the camera result does not carry a path.
            cameraFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), cameraPicName);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, AUTHORITY, cameraFile);
            } else {
                uri = Uri.fromFile(cameraFile);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The grant flags let the camera app write the photo through the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            // ACTION_PICK on the external images collection returns a content Uri as the result's
            // data.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            activity.startActivityForResult(intent, REQUEST_GALLERY);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results that arrive with no listener set are dropped.
        if (resultCode != Activity.RESULT_OK || listener == null) {
            return;
        }
        String path = null;
        if (requestCode == REQUEST_CAMERA) {
            // The camera's path comes from cameraFile rather than from data, since EXTRA_OUTPUT
            // told the camera where to write.
            path = cameraFile.getAbsolutePath();
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            path = getPath(data.getData());
        }
        // A gallery Uri that cannot be mapped to a path ends the flow without calling the
        // listener.
        if (path == null) {
            return;
        }
        // Compression runs synchronously here, so decoding and encoding happen on the thread that
        // called onActivityResult.
        if (isCompress) {
            listener.compressorSuccess(compress(path));
        } else {
            listener.senFile(path);
        }
    }

    //相册返回的 Uri 转文件路径
    private String getPath(Uri uri) {
        // A file Uri already carries its path. Any other Uri is queried for the MediaStore DATA
        // column, and a null or empty cursor yields null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    //按最大宽高采样，再降低质量直到不超过 maxSizeKb，写入缓存目录并返回新路径
    private String compress(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the width and height without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample size doubles while halving once more still leaves both sides at or above
        // their maximum. For example, a 4000x3000 photo with 1000x1000 limits gets sample 2
        // (2000x1500), because sample 4 would give 1000x750, below the height limit.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // If the full decode fails, the original path is returned uncompressed.
        if (bitmap == null) {
            return path;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality falls by 10 while the JPEG is over maxSizeKb and stops at 10, so the output can
        // still exceed the limit. For example, 307200 bytes is 300 KB, so with maxSizeKb 200
        // another step runs.
        while (out.size() / 1024 > maxSizeKb && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        // The output is "compress_" plus the source file name in the external cache directory, so
        // compressing a source with the same name again overwrites it.
        File file = new File(activity.getExternalCacheDir(), "compress_" + new File(path).getName());
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(out.toByteArray());
            fos.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
    }
}
