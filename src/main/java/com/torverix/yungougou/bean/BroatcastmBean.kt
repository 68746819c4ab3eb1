/*
 * Serializable holder of nickname, head image URL, commission and time, each a nullable string.
 */
package com.torverix.yungougou.bean

import java.io.Serializable

class BroatcastmBean:Serializable {
    var nickname:String?= null
    var headimgurl : String? = null
    var commission:String? = null
    var time : String? = null
}
