/*
 * Immutable record of nine fields. Every value, even IDs, flags and timestamps, is a nullable
 * string.
 */
package com.torverix.yungougou.bean

 data class ChallengeBean(val user_id: String?,val nite_number: String?,val credit: String?,
                          val status:String?,val is_payment:String?,val take_part:String?,val updated_at:String?
                          ,val created_at:String?,val id:String?)
