// Stand-in for com.yancy.gallerypick.config.GalleryConfig and its Builder. The config reads its builder
// live, so getBuilder().isOpenCamera(..) changes an existing config.
package com.yancy.gallerypick.config;

import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.yancy.gallerypick.inter.ImageLoader;

import java.util.List;

public class GalleryConfig {
    private final Builder mBuilder;

    private GalleryConfig(Builder builder) {
        mBuilder = builder;
    }

    public Builder getBuilder() {
        return mBuilder;
    }

    IHandlerCallBack getIHandlerCallBack() {
        return mBuilder.iHandlerCallBack;
    }

    boolean isMultiSelect() {
        return mBuilder.multiSelect;
    }

    boolean isOpenCamera() {
        return mBuilder.isOpenCamera;
    }

    /**
     * 没有选图界面：加载器、provider、已选列表、裁剪、相机入口和存放路径只被接受，不起作用。
     */
    public static class Builder {
        private IHandlerCallBack iHandlerCallBack;
        private boolean multiSelect;
        private boolean isOpenCamera;

        /**
         * Ignored here, whereas GalleryPick's own picker draws its thumbnail grid through this
         * loader.
         */
        public Builder imageLoader(ImageLoader imageLoader) {
            return this;
        }

        public Builder iHandlerCallBack(IHandlerCallBack iHandlerCallBack) {
            this.iHandlerCallBack = iHandlerCallBack;
            return this;
        }

        public Builder provider(String provider) {
            return this;
        }

        public Builder pathList(List<String> pathList) {
            return this;
        }

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder crop(boolean crop) {
            return this;
        }

        /**
         * The ratio and size are dropped along with the flag, whereas the library crops the chosen
         * image to them.
         */
        public Builder crop(boolean crop, float aspectRatioX, float aspectRatioY, int maxWidth, int maxHeight) {
            return this;
        }

        public Builder isShowCamera(boolean isShowCamera) {
            return this;
        }

        public Builder filePath(String filePath) {
            return this;
        }

        public Builder isOpenCamera(boolean isOpenCamera) {
            this.isOpenCamera = isOpenCamera;
            return this;
        }

        public GalleryConfig build() {
            return new GalleryConfig(this);
        }
    }
}
