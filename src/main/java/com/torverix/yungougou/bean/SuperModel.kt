package com.torverix.yungougou.bean

import java.io.Serializable

/**
 * Immutable record in which the title may be null but the entrance list must not be.
 */
data class SuperModel(
    val title: String?,
    val entrance: List<Brands>
) : Serializable
