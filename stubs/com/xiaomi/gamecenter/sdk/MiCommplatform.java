/* Stand-in for the Xiaomi game SDK's MiCommplatform (a sign-in and billing service, not served here):
 * sign-in succeeds with an account that it makes itself; payment always answers unpaid. */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {

    private static final int PAY_UNPAID = -1;
    private static MiCommplatform sInstance;

    private final String mUid = UUID.randomUUID().toString();

    public static void Init(Activity activity, MiAppInfo appInfo) {
        Log.i("MiCommplatform", "Init " + appInfo);
        sInstance = new MiCommplatform();
    }

    public static MiCommplatform getInstance() {
        return sInstance;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.finishLoginProcess(0, new MiAccountInfo(mUid, UUID.randomUUID().toString()));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        Log.i("MiCommplatform", "miUniPay " + buyInfo + " -> unpaid");
        listener.finishPayProcess(PAY_UNPAID);
    }
}
