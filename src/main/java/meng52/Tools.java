/*
 * Static bridge between page-facing calls and the game-center SDK (MiCommplatform), all working on
 * the activity held in mMainActivity, which MainActivity assigns before calling init. Results go
 * back to the page through BindingJs.callJs with a tag naming the operation, such as "login" or
 * "checkPackage". Several methods have no body or catch exceptions without replying.
 */
package meng52;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tools {

    public static Activity mMainActivity = null;
    public static MiAppInfo appInfo;


    /**
     * Must run after mMainActivity is set; registers the app ID and key with the SDK.
     */
    public static void init() {
        appInfo = new MiAppInfo();
        appInfo.setAppId("YOUR_MI_APP_ID");
        appInfo.setAppKey("YOUR_MI_APP_KEY");
        MiCommplatform.Init(mMainActivity, appInfo);
    }

    public static void initSDK(String param) {
        BindingJs.callJs("initSDK", param);
    }

    public static void login(String param){
        MiCommplatform.getInstance().miLogin(mMainActivity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                // Only codes 0 and -12 are handled; any other result sends nothing back to the
                // page.
                switch (code) {
                    case 0:// 登录成功
                        String uid = accountInfo.getUid();
                        String session = accountInfo.getSessionId();
                        try {
                            JSONObject jrst = new JSONObject();
                            jrst.put("uid", uid);
                            jrst.put("session", session);
                            // The page receives an object of the form {"uid": ..., "session":
                            // ...}.
                            BindingJs.callJs("login", jrst);
                        } catch (Exception ex) {
                        }
                        break;
                    case -12:// 重新登录
                        // Code -12 starts a fresh login with an empty param, which this method
                        // does not read anyway.
                        login("");
                        break;
                }
            }
        });
    }

    public static void pay(String param) {
        JSONArray jsonArray;
        MiBuyInfo miBuyInfo = null;
        try {
            // param is a JSON array [orderId, productCode, count], e.g. ["A100","gem_60",2] buys 2
            // of gem_60 under order A100; a malformed array or non-integer count throws before any
            // payment starts.
            jsonArray = new JSONArray(param);
            miBuyInfo = new MiBuyInfo();
            miBuyInfo.setCpOrderId(jsonArray.getString(0));//订单号
            miBuyInfo.setProductCode(jsonArray.getString(1));
            miBuyInfo.setCount(jsonArray.getInt(2));
            MiCommplatform.getInstance().miUniPay(mMainActivity,
                    miBuyInfo, new OnPayProcessListener(){
                        // The payment result code is not reported to the page.
                        @Override
                        public void finishPayProcess(int code) {
                        }
                    });
        } catch (Exception ex) {
        }
    }

    public static void getHashKey() {
        try {
            PackageInfo info = mMainActivity.getPackageManager().getPackageInfo(mMainActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            // Logs a Base64 SHA (SHA-1) digest of each signing certificate, one log line per
            // signature.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("-------KeyHash:",
                        "KeyHash:" + Base64.encodeToString(md.digest(),
                                Base64.DEFAULT));
            }
        } catch (Exception e) {
        }
    }

    public static String getAppName() {
        // Returns the package name, not the display label.
        return mMainActivity.getPackageName();
    }

    public static void hidefloat() {
    }

    public static void showfloat() {
    }

    public static void savePlayerInfo(String param) {
    }

    public static void checkPackage(String param) {
        // Always answers 1, whatever param holds.
        BindingJs.callJs("checkPackage", 1) ;
    }

    public static void alert(String p) {
        Log.i("----测试映射---", "onPayResult: "+p);
    }

    public static void pay_alipay(String param){

    }
    public static void checkUpdate(String param) {
    }
    public static void other_fun(String url) {
        Log.i("other_fun", url);
        Intent intent;
        try {
            // 启动浏览器
            intent = new Intent();
            // ACTION_VIEW lets the system pick an app for the URI; if none can open it, the
            // exception is caught and nothing happens.
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            mMainActivity.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    public static String getPhoneID() {
        // Always returns an empty string.
        return "";
    }

}
