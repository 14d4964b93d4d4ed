// Stand-in for com.yancy.gallerypick.config.GalleryPick: instead of a picker screen it takes the newest
// image files in the device's Pictures folder and hands their paths to the config's callback.
package com.yancy.gallerypick.config;

import android.app.Activity;
import android.os.Environment;

import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryPick {
    /** 多选时最多选几张（原库默认 9） */
    private static final int MAX_SIZE = 9;
    private static final GalleryPick INSTANCE = new GalleryPick();

    private GalleryConfig mConfig;

    public static GalleryPick getInstance() {
        return INSTANCE;
    }

    public GalleryPick setGalleryConfig(GalleryConfig config) {
        mConfig = config;
        return this;
    }

    /** 相册：多选时最新的 MAX_SIZE 张，单选或直接开相机时最新的一张 */
    public void open(Activity activity) {
        pick(mConfig.isMultiSelect() && !mConfig.isOpenCamera() ? MAX_SIZE : 1);
    }

    /** 相机：这里没有相机，当作刚拍下的是最新的那张图片 */
    public void openCamera(Activity activity) {
        pick(1);
    }

    /**
     * Every callback runs synchronously on the caller's thread before open() or openCamera()
     * returns. onCancel is never called. The library instead reports the result after the user
     * leaves its picker screen, and calls onCancel when the user backs out.
     */
    private void pick(int max) {
        IHandlerCallBack callBack = mConfig.getIHandlerCallBack();
        callBack.onStart();
        List<File> images = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), images);
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < images.size() && i < max; i++) {
            paths.add(images.get(i).getAbsolutePath());
        }
        if (paths.isEmpty()) {
            callBack.onError();
        } else {
            callBack.onSuccess(paths);
        }
        callBack.onFinish();
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collect(file, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp")) {
                out.add(file);
            }
        }
    }
}
