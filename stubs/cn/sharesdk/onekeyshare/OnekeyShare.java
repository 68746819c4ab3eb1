// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk, not rebuilt): it collects what to share, and
// show() sends nothing anywhere: it logs the share and tells the user sharing is not available.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

public class OnekeyShare {

    private String mTitle;
    private String mText;
    private String mUrl;
    private String mImageUrl;
    private String mImagePath;
    private Bitmap mImageData;
    private String mComment;
    private String mPlatform;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public void setImageData(Bitmap imageData) {
        mImageData = imageData;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    /** Wechat.NAME or WechatMoments.NAME. */
    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public void show(Context context) {
        String image = mImageData != null ? "bitmap " + mImageData.getWidth() + "x" + mImageData.getHeight()
                : mImagePath != null ? mImagePath : mImageUrl;
        Log.i("OnekeyShare", "stand-in, not sent: platform=" + mPlatform + " title=" + mTitle
                + " text=" + mText + " comment=" + mComment + " url=" + mUrl + " image=" + image);
        Toast.makeText(context, "分享不可用，未发送到" + mPlatform, Toast.LENGTH_SHORT).show();
    }
}
