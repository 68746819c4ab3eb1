/*
 * Generic request callback: onSucceed receives a T result, and onFailed carries no detail.
 */
package com.torverix.yungougou.network

interface IReceivedListener<T> {
    fun onSucceed(result: T)
    fun onFailed()
}
