/*
 * Callback contract delivering the long-pressed item of type T to its handler.
 */
package com.torverix.yungougou.listener

interface IOnLongClickListener<T> {

	fun onLongClick(data: T)
}
