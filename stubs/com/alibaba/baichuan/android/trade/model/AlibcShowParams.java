// Stand-in for the Alibaba Baichuan trade SDK (not rebuilt): how a trade page would be shown. Only
// the open type is kept (for the log); no shop app is ever woken, so client type and back URL have
// no use here.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {

    private OpenType mOpenType = OpenType.Auto;

    public OpenType getOpenType() {
        return mOpenType;
    }

    public void setOpenType(OpenType openType) {
        mOpenType = openType;
    }

    public void setClientType(String clientType) {
    }

    public void setBackUrl(String backUrl) {
    }
}
