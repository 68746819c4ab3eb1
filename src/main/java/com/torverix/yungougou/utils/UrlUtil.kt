/*
 * Percent-encodes and decodes strings with the GBK charset, so text must go both ways through the
 * same charset to round-trip. Null input gives an empty string, and an unsupported charset logs
 * and leaves the result empty.
 */
package com.torverix.yungougou.utils

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

object UrlUtil {
    private var ENCODE = "GBK"

    /**
     * @param str 需要解码的字符串
     * @return 解码后的字符串
     */
    fun getURLDecoderString(str: String?): String {
        if (str == null) return ""
        var result = ""
        try {
            result = URLDecoder.decode(str, ENCODE)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * @param str 需要编码的字符串
     * @return 编码后的字符串
     */
    fun getURLEncoderString(str: String?): String {
        if (str == null)
            return ""
        var result = ""
        try {
            result = URLEncoder.encode(str, ENCODE)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        return result
    }


    /**
     * Demo: encoding "测试1" yields GBK percent escapes, while decoding the raw text returns it
     * unchanged since it holds no escapes.
     */
    @JvmStatic fun main(args: Array<String>) {
        val encoderString = getURLEncoderString("测试1")
        println(encoderString)
        val urlDecoderString = getURLDecoderString("测试1")
        println(urlDecoderString)
    }
}
