package com.torverix.yungougou.bean

/**
 * The user's team: the inviter and head counts of direct (inviter*) and whole-team (group*)
 * members, in total and per period.
 */
data class TeamBean(
    val inviter: InviterBean?,
    val groupSum: Int,
    val member: Int,
    val inviterToday: Int,
    val groupToday: Int,
    val inviterYesterday: Int,
    val groupYesterday: Int,
    val inviterMonth: Int,
    val groupMonth: Int,
    val inviterLastMonth: Int,
    val groupLastMonth: Int
) {
    data class InviterBean(
        val nickname: String?,
        val headimgurl: String?,
        val phone: String?,
        val invite_code: String?,
        val tag: String?,
        val inviter_id: Int?
    )
}
