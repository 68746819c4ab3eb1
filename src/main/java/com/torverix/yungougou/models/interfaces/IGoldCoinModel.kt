/*
 * Contract for loading gold-coin goods, either fresh or the next page.
 */
package com.torverix.yungougou.models.interfaces

interface IGoldCoinModel {
    fun executeGet(more: Boolean)
}
