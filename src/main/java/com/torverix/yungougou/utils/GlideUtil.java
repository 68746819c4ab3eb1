package com.torverix.yungougou.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading into an ImageView with Glide: plain, circular, or with rounded corners.
 */
public class GlideUtil {

    public static void setGlide(Context context, String url, ImageView imageView) {
        if (canLoad(context, imageView)) {
            Glide.with(context).load(url).into(imageView);
        }
    }

    /**
     * Circular image (head pictures).
     */
    public static void setRoundGlide(Context context, String url, ImageView imageView) {
        if (canLoad(context, imageView)) {
            Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
        }
    }

    /**
     * Centre-cropped to width x height px with corners rounded by radius dp.
     */
    public static void setRoundJiaoGlide(Context context, String url, ImageView imageView, int radius, int width, int height) {
        if (canLoad(context, imageView)) {
            int px = Math.max(1, Math.round(radius * context.getResources().getDisplayMetrics().density));
            RequestOptions options = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(px));
            if (width > 0 && height > 0) {
                options = options.override(width, height);
            }
            Glide.with(context).load(url).apply(options).into(imageView);
        }
    }

    public static void fillAsCircle(Context context, String url, ImageView imageView) {
        if (canLoad(context, imageView)) {
            Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
        }
    }

    public static void asCircleFill(Context context, int resId, ImageView imageView) {
        if (canLoad(context, imageView)) {
            Glide.with(context).load(resId).apply(RequestOptions.circleCropTransform()).into(imageView);
        }
    }

    private static boolean canLoad(Context context, ImageView imageView) {
        if (context == null || imageView == null) {
            return false;
        }
        return !(context instanceof Activity) || !((Activity) context).isDestroyed();
    }
}
