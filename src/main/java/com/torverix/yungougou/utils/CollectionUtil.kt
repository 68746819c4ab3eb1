/*
 * Copies an array's elements in order into a new ArrayList; an empty array gives an empty list.
 */
package com.torverix.yungougou.utils

import java.util.ArrayList

object CollectionUtil {

    fun <T> arrayToArrayList(array: Array<T>): ArrayList<T> {
        val list: ArrayList<T> = ArrayList()
        for (item in array) {
            list.add(item)
        }
        return list
    }
}
