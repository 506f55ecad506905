/* Replacement for the web-cache library's WebViewCacheInterceptor (not served here): its Builder holds
 * the settings that WebViewCacheInterceptorInst works with. */
package ren.yale.android.cachewebviewlib;

import android.content.Context;

import java.io.File;

public class WebViewCacheInterceptor {

    public static class Builder {

        Context mContext;
        File mCachePath;
        long mCacheSize;
        long mConnectTimeoutSecond;
        long mReadTimeoutSecond;
        String mAssetsDir;
        boolean mAssetsSuffixMod;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCachePath(File cachePath) {
            mCachePath = cachePath;
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            mCacheSize = cacheSize;
            return this;
        }

        public Builder setConnectTimeoutSecond(long connectTimeoutSecond) {
            mConnectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeoutSecond) {
            mReadTimeoutSecond = readTimeoutSecond;
            return this;
        }

        public Builder setAssetsDir(String assetsDir) {
            mAssetsDir = assetsDir;
            return this;
        }

        public Builder isAssetsSuffixMod(boolean suffixMod) {
            mAssetsSuffixMod = suffixMod;
            return this;
        }
    }
}
