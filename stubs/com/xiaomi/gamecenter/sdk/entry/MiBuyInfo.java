/* Stand-in for the Xiaomi game SDK's purchase (see MiCommplatform). */
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {

    private String mCpOrderId;
    private String mProductCode;
    private int mCount;

    public void setCpOrderId(String cpOrderId) {
        mCpOrderId = cpOrderId;
    }

    public void setProductCode(String productCode) {
        mProductCode = productCode;
    }

    public void setCount(int count) {
        mCount = count;
    }

    @Override
    public String toString() {
        return "order=" + mCpOrderId + " product=" + mProductCode + " count=" + mCount;
    }
}
