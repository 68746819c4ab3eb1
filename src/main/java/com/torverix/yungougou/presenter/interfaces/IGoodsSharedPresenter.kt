package com.torverix.yungougou.presenter.interfaces

interface IGoodsSharedPresenter {
    fun requestShareQRCode(picUrl: String, itemId: String, type: String, ext: Int)
    fun saveToAlbum(picUrl: String)
}
