/*
 * Bridges the WebView page and the app: the page calls callAndroid to run a static method of Tools
 * picked by name, or reLoad to reload, and native code sends JSON messages back to the page
 * through callJs and the activity's static self.
 */
package meng52;

import android.util.Log;
import android.webkit.JavascriptInterface;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

public class BindingJs {

    private MainActivity mActivity;

    public BindingJs(MainActivity activity) {
        this.mActivity = activity;
    }

    //页面调用 Tools 里同名的静态方法
    @JavascriptInterface
    public String callAndroid(String funName, String param) {
        try {
            // The first public static method found with that name is used; one with no parameters
            // ignores param, and any other gets param as its only argument, so a different
            // signature throws, is logged, and gives an empty string.
            for (Method method : Tools.class.getMethods()) {
                if (method.getName().equals(funName) && Modifier.isStatic(method.getModifiers())) {
                    Object rst = method.getParameterTypes().length == 0 ? method.invoke(null) : method.invoke(null, param);
                    return rst == null ? "" : rst.toString();
                }
            }
            Log.e("===error===callAndroid===", "no function: " + funName);
        } catch (Exception ex) {
            Log.e("===error===callAndroid===", funName, ex);
        }
        return "";
    }

    @JavascriptInterface
    public void reLoad() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.reLoad();
            }
        });
    }

    //原生调用页面：fromAndroidCall({"funName":..., "param":...})
    public static void callJs(String funName, Object param) {
        try {
            JSONObject jrst = new JSONObject();
            jrst.put("funName", funName);
            jrst.put("param", param);
            MainActivity.self.callJs(jrst.toString());
        } catch (Exception ex) {
            Log.e("===error===callJs===", funName, ex);
        }
    }
}
