/*
 * Holds an integer code, a message and a Data payload.
 */
package com.torverix.yungougou.bean

data class Cat(
    val code: Int,
    val `data`: Data,
    val message: String
)
