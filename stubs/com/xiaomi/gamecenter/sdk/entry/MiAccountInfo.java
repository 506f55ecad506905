/* Stand-in for the Xiaomi game SDK's signed-in account (see MiCommplatform). */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {

    private final String mUid;
    private final String mSessionId;

    public MiAccountInfo(String uid, String sessionId) {
        mUid = uid;
        mSessionId = sessionId;
    }

    public String getUid() {
        return mUid;
    }

    public String getSessionId() {
        return mSessionId;
    }
}
