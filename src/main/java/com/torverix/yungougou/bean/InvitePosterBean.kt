package com.torverix.yungougou.bean

/**
 * One invitation poster to draw: template picture, invite code and the QR code's content.
 */
data class InvitePosterBean(val picUrl: String, val inviteCode: String, val qrContent: String)
