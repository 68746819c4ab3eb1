/*
 * Contract for loading classes and collections; requestCollection is overloaded by parameter
 * order.
 */
package com.torverix.yungougou.models.interfaces

interface IJDModel {
    fun requestClasses()
    fun requestCollection(taobao: Int,more: Boolean)
    fun requestCollection(more: Boolean, type: Int)
}
