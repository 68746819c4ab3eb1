package com.xu.my_library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torverix.yungougou.ui.TKApplication;
import com.torverix.yungougou.wxapi.Constants;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Shares saved images (or text) to WeChat through the WeChat SDK: to a chat or to Moments.
 * The SDK takes one image per message.
 */
public class ShareManager {

    private static final int THUMB_SIZE = 150;
    private final IWXAPI mApi;

    public ShareManager(Context context) {
        mApi = TKApplication.api != null ? TKApplication.api
                : WXAPIFactory.createWXAPI(context.getApplicationContext(), Constants.APP_ID, true);
    }

    /**
     * Shares image number position of images (file paths) to a WeChat chat ("wchat") or else to
     * Moments; with no images, shares text. False when WeChat took nothing.
     */
    public boolean setShareImage(int position, List<String> images, String text, String platform) {
        int scene = "wchat".equals(platform) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        if (images == null || images.isEmpty()) {
            WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
            msg.description = text;
            return send(msg, scene, "text");
        }
        return shareImage(images.get(Math.max(0, Math.min(position, images.size() - 1))), text, scene);
    }

    /**
     * Shares one image file to WeChat Moments.
     */
    public boolean shareWechatMoment(String imagePath) {
        return shareImage(imagePath, null, SendMessageToWX.Req.WXSceneTimeline);
    }

    private boolean shareImage(String imagePath, String text, int scene) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return false;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        msg.description = text;
        int width = THUMB_SIZE;
        int height = Math.max(1, THUMB_SIZE * bitmap.getHeight() / Math.max(1, bitmap.getWidth()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, width, height, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
        msg.thumbData = out.toByteArray();
        return send(msg, scene, "img");
    }

    private boolean send(WXMediaMessage msg, int scene, String type) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        return mApi.sendReq(req);
    }
}
