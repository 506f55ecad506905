/* Replacement for the web-cache library's WebViewCacheInterceptorInst (not served here): answers a WebView's
 * requests for files under the assets folder from the assets, and fetches other http(s) GETs through
 * OkHttp with its disk cache at the Builder's cache path. */
package ren.yale.android.cachewebviewlib;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class WebViewCacheInterceptorInst {

    private static final WebViewCacheInterceptorInst sInstance = new WebViewCacheInterceptorInst();

    private WebViewCacheInterceptor.Builder mBuilder;
    private OkHttpClient mClient;
    private final List<String> mAssets = new ArrayList<>();

    public static WebViewCacheInterceptorInst getInstance() {
        return sInstance;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        mBuilder = builder;
        mClient = new OkHttpClient.Builder()
                .cache(new Cache(builder.mCachePath, builder.mCacheSize))
                .connectTimeout(builder.mConnectTimeoutSecond, TimeUnit.SECONDS)
                .readTimeout(builder.mReadTimeoutSecond, TimeUnit.SECONDS)
                .build();
    }

    // Lists every file under the assets folder, by its path relative to that folder
    public void initAssetsData() {
        mAssets.clear();
        addAssets(mBuilder.mAssetsDir, "");
    }

    private void addAssets(String dir, String relative) {
        try {
            String[] names = mBuilder.mContext.getAssets().list(dir);
            if (names.length == 0 && !relative.isEmpty()) mAssets.add(relative);
            for (String name : names) {
                addAssets(dir + "/" + name, relative.isEmpty() ? name : relative + "/" + name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return "GET".equals(request.getMethod()) ? interceptRequest(request.getUrl().toString()) : null;
    }

    public WebResourceResponse interceptRequest(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath() == null ? "" : uri.getPath();
        try {
            for (String asset : mAssets) {
                if (path.endsWith("/" + asset)) {
                    String mimeType = mBuilder.mAssetsSuffixMod ? URLConnection.guessContentTypeFromName(asset) : null;
                    return new WebResourceResponse(mimeType, null,
                            mBuilder.mContext.getAssets().open(mBuilder.mAssetsDir + "/" + asset));
                }
            }
            if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) return null;
            ResponseBody body = mClient.newCall(new Request.Builder().url(url).build()).execute().body();
            MediaType type = body.contentType();
            return new WebResourceResponse(type == null ? null : type.type() + "/" + type.subtype(),
                    type == null || type.charset() == null ? null : type.charset().name(), body.byteStream());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
