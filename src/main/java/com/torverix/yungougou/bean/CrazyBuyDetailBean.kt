package com.torverix.yungougou.bean

/**
 * The flash-sale detail answer; data is null when the feed does not know the item.
 */
data class CrazyBuyDetailBean(val data: Detail?) {
    /**
     * The goods behind a flash-sale item: its Taobao item id and main picture.
     */
    data class Detail(val goodsId: String, val mainPic: String?)
}
