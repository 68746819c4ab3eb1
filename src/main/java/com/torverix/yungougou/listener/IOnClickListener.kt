/*
 * Callback contract delivering a single clicked item of type T to its handler.
 */
package com.torverix.yungougou.listener

interface IOnClickListener<T> {

	fun onClick(any: T)
}
