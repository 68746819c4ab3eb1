// Stand-in for the Alibaba Baichuan trade SDK (not rebuilt): the affiliate ids of a trade page. No
// order is placed here, so nothing reads them.
package com.alibaba.baichuan.trade.biz.core.taoke;

public class AlibcTaokeParams {

    public AlibcTaokeParams(String pid, String unionId, String subPid) {
    }

    public void setPid(String pid) {
    }
}
