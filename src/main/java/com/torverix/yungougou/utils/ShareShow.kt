/*
 * Opens one-off WeChat share dialogs, for a chat or for Moments, through ShareSDK's OnekeyShare.
 * Each call builds a fresh OnekeyShare, sets image, link, title and text, fixes the platform and
 * calls show with the given context, so no state is shared between calls. The image variants use
 * the app name as the title.
 */
package com.torverix.yungougou.utils

import android.content.Context

import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.torverix.yungougou.R

object ShareShow {

    fun shareWeChat(context: Context, sharUrl: String, ImageUrl: String, title: String) {
        val oks = OnekeyShare()
        oks.setImageUrl(ImageUrl)//分享图片路径
        oks.url = sharUrl
        oks.title = title
        // Title doubles as the body text because no separate description is passed in.
        oks.text = title
        oks.setPlatform(Wechat.NAME)
        oks.show(context)
    }

    fun shareWechatMoments(context: Context, sharUrl: String, ImageUrl: String, title: String) {
        /*朋友圈*/
        val oks = OnekeyShare()
        oks.setImageUrl(ImageUrl)//分享图片路径
        oks.url = sharUrl
        oks.title = title
        oks.text = title
        oks.setPlatform(WechatMoments.NAME)
        oks.show(context)
    }

    fun shareImageWeChat(context: Context, sharUrl: String, title: String) {
        val oks = OnekeyShare()
        // With an image the title argument goes unused; it only becomes the text when no image is
        // given, while the heading is always the app name.
        if (EmptyUtils.isNotEmpty(sharUrl)) {
            oks.setImageUrl(sharUrl)//分享图片路径
        } else {
            oks.text = title
        }
        oks.title = context.getString(R.string.app_name)

        oks.setPlatform(Wechat.NAME)
        oks.show(context)
    }

    fun shareImagePathWeChat(context: Context, sharUrl: String, title: String) {
        val oks = OnekeyShare()
        if (EmptyUtils.isNotEmpty(sharUrl)) {
            // Unlike shareImageWeChat, this passes the string as a local file path rather than a
            // remote URL.
            oks.setImagePath(sharUrl)
        } else {
            oks.text = title
        }
        oks.title = context.getString(R.string.app_name)

        oks.setPlatform(Wechat.NAME)
        oks.show(context)
    }

    fun shareImageWechatMoments(context: Context, sharUrl: String, title: String) {
        /*朋友圈*/
        val oks = OnekeyShare()
        if (EmptyUtils.isNotEmpty(sharUrl)) {
            oks.setImageUrl(sharUrl)//分享图片路径
        } else {
            oks.text = title
        }
        oks.title = context.getString(R.string.app_name)
        oks.setPlatform(WechatMoments.NAME)
        oks.show(context)
    }

    /**
     * 分享图文
     *
     * @param context
     * @param images     本地图片列表
     */
    fun shareToWechat(context: Context, images: List<String>) {
        val oks = OnekeyShare()
        // Only the first image in the list is shared; an empty list throws
        // IndexOutOfBoundsException before any dialog appears.
        oks.setImagePath(images[0])
        oks.title = context.getString(R.string.app_name)
        oks.text = context.getString(R.string.app_name)
        oks.setPlatform(Wechat.NAME)
        oks.show(context)
    }
}
