/*
 * Holds list paging counts; unlike the other beans, none of its fields are nullable.
 */
package com.torverix.yungougou.bean

data class Pagination(
        val `count`: Int,
        val current_page: Int,
        val links: List<Any>,
        val per_page: Int,
        val total: Int,
        val total_pages: Int
)
