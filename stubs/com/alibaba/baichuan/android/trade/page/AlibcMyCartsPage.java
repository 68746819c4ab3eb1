// Stand-in for the Alibaba Baichuan trade SDK (not rebuilt): the shopping-cart page, which is
// never opened here.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyCartsPage {
}
