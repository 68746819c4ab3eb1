package com.torverix.yungougou.bean

/**
 * EventBus message sent when a WeChat share has been handed over.
 */
class WeChatShareResultEvent(val isShared: Boolean)
