/*
 * Hosts a full-screen WebView that plays a page whose address is fetched at startup. onCreate sets
 * up the SDK through Tools, configures the on-disk resource cache, shows the Splash dialog and
 * calls initCfg. The OkHttp callback runs off the main thread, so it passes the raw result to
 * urlHandler, which either shows a retry dialog or parses the JSON and calls init to build the
 * WebView. The WebViewClient sends each resource request through the cache interceptor and
 * dismisses the splash once a page starts loading. The static self and mSplash let callbacks reach
 * this instance and its dialog.
 */
package meng52;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MainActivity extends Activity {

    private WebView mWeb;
    /**
     * Static; created in onCreate and dismissed from mWebViewClient once a page starts loading.
     */
    public static Splash mSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // self must be set before initCfg, because the network callbacks reach urlHandler only
        // through it.
        self = this;

        // Tools.init hands this activity to the SDK, so mMainActivity has to be assigned first.
        Tools.mMainActivity = this ;
        Tools.init();

        // The interceptor is set up before init creates the WebView, so the page's first requests
        // already pass through the cache.
        initCache();

        mSplash = new Splash(this) ;
        mSplash.show();

        initCfg() ;
    }

    private void initCfg(){
        // The millisecond timestamp makes every config URL differ, so no cached copy of the JSON
        // is reused.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");//定义格式，含毫秒
        Date now = new Date();
        String str = formatter.format(now);
        String  url = "http://cfg.example/static/h5/net_cfg.json?v="+str ;
        sendRequestWithOkhttp(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // onFailure and onResponse run on an OkHttp worker thread; the result goes to
                // urlHandler so the dialog and WebView are created on the main thread.
                Message message = new Message();
                message.obj = "error";//消息
                MainActivity.self.urlHandler.sendMessage(message);//发送消息
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 得到服务器返回的具体内容
                Message message = new Message();
                message.what = 0;
                // The whole body is read as text here; a body that is exactly "error" is treated
                // by urlHandler the same as a network failure.
                message.obj = response.body().string();//消息
                MainActivity.self.urlHandler.sendMessage(message);//发送消息
            }
        });
    }


    /**
     * A new client is built per call; enqueue returns at once and the callback fires later.
     */
    public void sendRequestWithOkhttp(String url,Callback callback){
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Created in a field initialiser while the activity is built on the main thread, so messages
     * are handled on the main looper.
     */
    Handler urlHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String)msg.obj;
            if( result.equals("error") ){
                showNormalDialog("网络异常，请检查网络重试");
            }else{
                getURLjson(result);
            }
        }
    };

    private void getURLjson(String json){
        try{
            JSONObject jsonObject = new JSONObject(json);
            // The config maps package names to page URLs; a missing key throws JSONException and
            // shows the retry dialog, while an empty value does nothing and leaves the splash up.
            String url_name = jsonObject.getString(getPackageName());
            if( !url_name.isEmpty() )  init(url_name) ;
        }catch(JSONException e){
            e.printStackTrace();
            showNormalDialog("网络异常，请检查网络重试");
        }
    }

    private void initCache() {
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(this);
        // 1024 * 1024 * 1024 bytes gives a 1 GiB cache limit under the app's files directory; both
        // timeouts are 60 seconds.
        builder.setCachePath(new File(getApplicationContext().getFilesDir(), "game_cache"))
                .setCacheSize(1024 * 1024 * 1024)
                .setConnectTimeoutSecond(60 * 1L)
                .setReadTimeoutSecond(60 * 1L)
        ;
        //这里是设置本地资源文件夹
        builder.setAssetsDir("game_local_assets");
        //根据 file 的后缀作为 Content-Type 的 mimeType
        builder.isAssetsSuffixMod(true);
        WebViewCacheInterceptorInst.getInstance().init(builder);
        //添加本地 assets 文件夹的所有文件列表
        WebViewCacheInterceptorInst.getInstance().initAssetsData();

    }


    /**
     * Called after each successful config load; builds the WebView in code and makes it the
     * activity's whole content.
     */
    private void init(String url) {
        mWeb = new WebView(this);
        // 加载web地址
        mWeb.loadUrl(url);

        //设置Web view的客户端
        mWeb.setWebViewClient(mWebViewClient);

        //设置让js可以调用java代码
        mWeb.addJavascriptInterface(new BindingJs(this), "BindingJs");

        //是否支持js
        WebSettings webSettings = mWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //禁止混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setAllowContentAccess(true);

        //允许通过js访问资源文件
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);

        //DOM 存储
        webSettings.setDomStorageEnabled(true);
        //数据库存储api是否可用
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);


        //缩放相关
        //使用宽视口
        webSettings.setUseWideViewPort(true);
        //设置可以缩放
        webSettings.setSupportZoom(true);
        //加载页面，缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Lets audio or video start without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        /*
        * WebSettings.LOAD_DEFAULT 正常加载，默认，有网络、就有新数据，否则、就使用缓存 ；
        * WebSettings.LOAD_NO_CACHE 不使用缓存；
        * WebSettings.LOAD_CACHE_ONLY 只使用缓存；
        * WebSettings.LOAD_CACHE_ELSE_NETWORK 有缓存先使用缓存、否则使用网络；
        * */

        setContentView(mWeb);
    }

    /**
     * Returning null from either shouldInterceptRequest lets the WebView fetch the resource
     * itself.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // This overload exists from API 21; the String overload below serves older devices.
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
        }
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
        }

        // 加载网页完成时调用
        @Override
        public void onPageFinished(WebView view, String url) {

        }
        // 加载网页开始时调用
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs on every navigation; each call schedules a dismissal one second later.
            mSplash.dismissSplash() ;
        }
    };


    public void reLoad(){
        // Does nothing before init has created the WebView or after onDestroy.
        if(  mWeb != null ) mWeb.reload();
    }

    public void callJs(final String jsStr) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String val = "";
                try {
                    // URL-encoding keeps quotes and backslashes from ending the JS string literal;
                    // for example he said "hi" becomes he+said+%22hi%22, and fromAndroidCall
                    // receives it still encoded. If encoding throws, val stays empty and the call
                    // goes out with "".
                    val = URLEncoder.encode(jsStr, "utf-8");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("===error===callJs1===", jsStr);
                }
                // The value returned by the script is ignored.
                mWeb.evaluateJavascript("javascript:fromAndroidCall(\"" + val + "\")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });


            }
        });
    }

    private void showNormalDialog( final String message){

        AlertDialog.Builder normalDialog = new AlertDialog.Builder(MainActivity.this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(message);
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Tapping OK fetches the config again, so failures keep returning to this
                        // dialog until a load succeeds.
                        initCfg();
                    }
                });
        //显示
        normalDialog.show();
    }



    @Override
    protected void onDestroy() {
        if( mWeb != null ){
            // The WebView is destroyed before super.onDestroy and nulled so reLoad does nothing
            // afterwards.
            mWeb.destroy() ;
            mWeb = null ;
        }

        super.onDestroy();
    }


    /**
     * Assigned in onCreate; the OkHttp callbacks reach urlHandler through it.
     */
    public static MainActivity self;

    /**
     * Left empty so the back key neither finishes the activity nor navigates back in the WebView.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


}
