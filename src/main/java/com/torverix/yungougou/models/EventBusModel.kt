/*
 * Serializable message carrying a numeric tag, two ints and two untyped payload objects.
 */
package com.torverix.yungougou.models

import java.io.Serializable

data class EventBusModel(

	var what: Int? = null,
	var arg1: Int? = null,
	var arg2: Int? = null,
	var obj: Any? = null,    //这里需要强转
	var obj1: Any? = null    //带两个参数，这个是用来第二个obj用的

) : Serializable
