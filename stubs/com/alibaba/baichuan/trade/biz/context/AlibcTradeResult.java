// Stand-in for the Alibaba Baichuan trade SDK (not rebuilt): the stand-in never makes one, so no
// purchase is ever reported.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
