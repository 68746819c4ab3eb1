package com.torverix.yungougou.bean

/**
 * The version record of the update check; android is null when the server has none.
 */
data class UpdateBean(val android: AndroidBean?)
