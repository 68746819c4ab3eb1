/*
 * Receives the SharedBean that carries a share QR code.
 */
package com.torverix.yungougou.views.interfaces

import com.torverix.yungougou.bean.SharedBean

interface IGoodsSharedView : IView {
    fun onReceivedShareQRCode(bean: SharedBean)
}
