package com.torverix.yungougou.bean

/**
 * Reply codes of the server envelope, as Router and the request helpers check them.
 */
enum class Code(val value: Int) {
    CODE_OK(1001),
    CODE_TOKEN_WRONG(4002),
    CODE_NO_BIND_PHONE(4003),
    CODE_NO_BIND_SUPER(4004),
    CODE_SERVER_EXCEPTION(5000)
}
