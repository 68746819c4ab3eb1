/*
 * Shows invitation posters in a gallery-style ViewPager and lets the user copy the invite code,
 * share the current poster to WeChat or save it to the gallery. onInit reads the code from the
 * intent and calls getInviterInfo. For each template URL, getInviterInfo inflates a page holding
 * the template image, the code and a QR code, and stores the pages in mViews. onPageSelected
 * tracks index, and the share dialog renders mViews.get(index) to a bitmap for sharing or saving.
 * Saving goes through a runtime permission request, whose result must be forwarded from
 * onRequestPermissionsResult.
 */
package com.torverix.yungougou.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.lzy.okgo.OkGo;
import com.soft.valravel.toastplus.ToastPlus;
import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.MyViewPagerAdapter;
import com.torverix.yungougou.base.BaseActivity;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.okhttp.RequestCallBack;
import com.torverix.yungougou.runtimepermissions.PermissionsManager;
import com.torverix.yungougou.runtimepermissions.PermissionsResultAction;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.GallyPageTransformer;
import com.torverix.yungougou.utils.ImageUtils;
import com.torverix.yungougou.utils.QRbuilder;
import com.torverix.yungougou.utils.ToastUtils;
import com.torverix.yungougou.view.ShareDialogShow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyInvitationActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private DisplayMetrics dm;
    /**
     * Invitation code from the "invit" extra; copied by tv_copy and printed on every poster page.
     */
    private String invit;
    private ShareDialogShow shareDialogShow;
    private ViewPager mViewPager;
    private List<ImageView> imageViews;
    private LinearLayout ll_main;
    /**
     * Template image URLs from the server, one per poster page, in response order.
     */
    private ArrayList<String> arrayList;
    private HttpRequestModel httpRequestModel = HttpRequestModel.getInstance();
    private int pagerWidth;
    /**
     * Position of the selected poster, kept by onPageSelected and used to pick which page is
     * shared or saved.
     */
    private int index = 0;

    /**
     * The returned intent carries no extras, while onInit reads the "invit" string extra, so the
     * caller adds it before starting.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, MyInvitationActivity.class);
    }

    private void inView() {
        mViewPager = findViewById(R.id.viewPager);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_copy).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("邀请合伙人");
        ll_main = findViewById(R.id.ll_main);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_share:
                shareDialog();
                break;
            case R.id.tv_copy:
                // Copies invit as it was read in onInit.
                CacheData.copyContent(this, invit);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Kept so share and save act on the poster the user is looking at.
        index = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 下载图片
     *
     * @param url
     */
    private void downImage(String url) {
        // Runs on a new thread because FutureTarget.get blocks until Glide has downloaded the
        // file.
        new Thread(() -> {
            try {
                FutureTarget<File> future = Glide.with(MyInvitationActivity.this)
                        .load(url)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                File cacheFile = future.get();
                if (cacheFile != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the header is decoded, which fills outMimeType without allocating the
                    // pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), options);
                    String mimeType = options.outMimeType;
                    if (TextUtils.isEmpty(mimeType)) {
                        mimeType = "未能识别的图片";
                    } else {
                        // Drops the first 6 characters, the "image/" prefix, so "image/png"
                        // becomes "png" for the saved name's extension.
                        mimeType = mimeType.substring(6, mimeType.length());
                    }
                    try {
                        // Inserts a copy into MediaStore titled with the current time in
                        // milliseconds plus the extension.
                        MediaStore.Images.Media.insertImage(getContentResolver(),
                                cacheFile.getAbsolutePath(), System.currentTimeMillis() + "." + mimeType, null);
                        Uri uri = Uri.fromFile(cacheFile);
                        // Asks the media scanner to index the cached file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        Message msg = new Message();
                        // The worker thread cannot show toasts, so the result is posted to
                        // mHandler: 1001 for saved, -1 for failure.
                        msg.what = 1001;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = -1;
                        mHandler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = -1;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
        // Drops results still queued from a download thread, so no toast fires after the screen is
        // gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null); // 将全部的消息移除
        }
    }

    @Override
    protected void onInit() {
        // createDialog must run before getInviterInfo, which calls showDialog; invit is read
        // before any click handler or poster can use it.
        dm = new DisplayMetrics();
        createDialog();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        arrayList = new ArrayList<>();
        invit = getIntent().getStringExtra("invit");
        inView();
        getInviterInfo();
    }

    /**
     * Inflated poster pages, built once the template response arrives; null until then.
     */
    List<View> mViews;

    /**
     * 获取邀请海报模板
     */
    private void getInviterInfo() {
        // Progress dialog shown for the request, dismissed in both onSuccess and onError.
        showDialog();
        httpRequestModel.onGetHttpOkGo(this, UrlBean.INSTANCE.getINVITE_TEMPLATE() + "?token=" + CacheData.getLoadCache(this).getString("token", ""), new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.d("InviterInfo", result);
                dimissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.optString("message");
                    if (code == Code.CODE_OK.getValue()) {
                        // Expects data with a "url" string for the QR code and a "template" array
                        // of image URLs; if either is missing, the resulting NullPointerException
                        // is caught below.
                        JSONObject object = jsonObject.optJSONObject("data");
                        String url = object.optString("url");
                        JSONArray jsonArray = object.optJSONArray("template");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            arrayList.add(jsonArray.optString(i));
                        }
                        mViews = new LinkedList<>();
                        for (int i = 0; i < arrayList.size(); i++) {
                            String imageUrl = arrayList.get(i);
                            // Each template gets its own page, with the template image loaded by
                            // Glide, the invite code and a QR code of the same url.
                            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_invite_template, null);
                            ImageView imageView = view.findViewById(R.id.imageView25);
                            Glide.with(getApplicationContext()).load(imageUrl).into(imageView);

                            ImageView imageView1 = view.findViewById(R.id.imageView33);
                            TextView textView38 = view.findViewById(R.id.textView38);
                            textView38.setText(invit);
                            QRbuilder.createQRcodeImage(url, imageView1);

                            mViews.add(view);
                        }
                        // Keeps every page alive, so none is torn down while the user pages
                        // through the gallery.
                        mViewPager.setOffscreenPageLimit(arrayList.size());
                        // The pager is narrowed to 3/5 of the screen width so neighbours show at
                        // the sides; a 1080 px wide screen gives 648.
                        pagerWidth = (int) (getResources().getDisplayMetrics().widthPixels * 3 / 5f);
                        ViewGroup.LayoutParams prams = mViewPager.getLayoutParams();
                        // Before the view is laid out there may be no params, so a new set with
                        // the computed width and full height is made.
                        if (prams == null) {
                            //注意这里是新建ViewGroup.LayoutParams
                            prams = new ViewGroup.LayoutParams(pagerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                        } else {
                            prams.width = pagerWidth;
                        }
                        mViewPager.setLayoutParams(prams);
                        // A negative margin makes adjacent pages overlap by 50 px for the gallery
                        // look.
                        mViewPager.setPageMargin(-50);
                        mViewPager.setOnPageChangeListener(MyInvitationActivity.this);
                        // Touches on the surrounding layout are passed to the narrow pager, so
                        // swipes beside it still turn pages.
                        ll_main.setOnTouchListener((v, event) -> mViewPager.dispatchTouchEvent(event));
                        MyInvitationActivity.this.mViewPager.setPageTransformer(true, new GallyPageTransformer());
                        // The adapter is set last, after width, margin, listener and transformer
                        // are in place.
                        MyInvitationActivity.this.mViewPager.setAdapter(new MyViewPagerAdapter(mViews));
                    } else {
                        ToastUtils.showShortToast(MyInvitationActivity.this, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Only the dialog is dismissed; the pager stays empty.
                dimissDialog();
            }
        });

    }

    /**
     * 分享弹出框
     */
    private void shareDialog() {
        shareDialogShow = new ShareDialogShow(this, 1);
        shareDialogShow.setWechatDialog(view -> {
            shareDialogShow.dismiss();
            // Before the posters load, arrayList is empty, so index 0 fails this check and nothing
            // is shared from the still-null mViews.
            if (index >= arrayList.size() || index < 0) {
                return;
            }
            // The poster page is rendered as shown, QR code and invite code included, into the
            // bitmap that is shared.
            Bitmap bitmap = ImageUtils.view2Bitmap(mViews.get(index));
            OnekeyShare share = new OnekeyShare();
            share.setImageData(bitmap);
            share.setTitle(getString(R.string.app_name));
            // text是分享文本，所有平台都需要这个字段
            share.setText(getString(R.string.app_name));
            // 启动分享GUI
            share.setPlatform(Wechat.NAME);
            // Fixes the target to WeChat chats, with the app name as both title and text.
            share.show(MyInvitationActivity.this.getApplicationContext());
        });
        shareDialogShow.setWechatFriendDialog(view -> {
            shareDialogShow.dismiss();
            if (index >= arrayList.size() || index < 0) {
                return;
            }
            Bitmap bitmap = ImageUtils.view2Bitmap(mViews.get(index));
            OnekeyShare oks = new OnekeyShare();
            oks.setImageData(bitmap);
            oks.setTitle(getString(R.string.app_name));
            // text是分享文本，所有平台都需要这个字段
            oks.setText(getString(R.string.app_name));
            // 启动分享GUI
            oks.setPlatform(WechatMoments.NAME);
            // Same as the chat share, but aimed at WeChat Moments.
            oks.show(MyInvitationActivity.this.getApplicationContext());
        });
        shareDialogShow.setSaveDialog(view -> {
            shareDialogShow.dismiss();
            // Same bounds guard as the share actions, since save also reads mViews.get(index).
            if (index >= arrayList.size() || index < 0) {
                return;
            }
            // saveBitmapToGallery says whether the poster was saved, once the permission is answered.
            saveBitmapToGallery(MyInvitationActivity.this, ImageUtils.view2Bitmap(mViews.get(index)));
        });
        shareDialogShow.setCancel(view -> shareDialogShow.dismiss());
        // The dialog is stretched to full width and pinned to the bottom of the screen before it
        // is shown.
        Window mWindow = shareDialogShow.getWindow();
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        mParams.alpha = 1f;
        mParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setAttributes(mParams);
        shareDialogShow.show();
    }

    /**
     * 保存图片到相册
     *
     * @param context
     * @param bmp
     */
    void saveBitmapToGallery(Activity context, Bitmap bmp) {
        // The save runs only inside onGranted, which relies on onRequestPermissionsResult
        // forwarding the grant results to PermissionsManager.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(context, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        }, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                // mkdir creates a single missing directory level only.
                File appDir = new File(UrlBean.INSTANCE.getTEMP_DIR());
                if (!appDir.exists()) {
                    appDir.mkdir();
                }
                // The current time in milliseconds names the file, so repeated saves do not
                // overwrite each other.
                String fileName = System.currentTimeMillis() + ".jpg";
                File file = new File(appDir, fileName);
                FileOutputStream outputStream;
                try {
                    outputStream = new FileOutputStream(file);
                    // The bitmap is written losslessly as PNG data at quality 100 into the file.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // Copies the written file into MediaStore; only a FileNotFoundException here
                    // leads to the failure toast.
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
                    ToastPlus.Companion.show(getApplication(), "图片已保存到相册",Gravity.CENTER,false);
                } catch (FileNotFoundException e) {
                    ToastPlus.Companion.show(getApplication(), "保存图片失败",Gravity.CENTER,false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onDenied(String permission) {
                // On refusal nothing is written and the user sees an explanation toast.
                ToastPlus.Companion.show(getApplication(), "我们需要此权限否则无法为你服务。",Gravity.CENTER,false);
            }
        });
    }

    /**
     * Created on the UI thread when the activity is constructed, so handleMessage runs there and
     * can show toasts for results posted by the download thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    ToastUtils.showShortToast(MyInvitationActivity.this, "保存图片失败");
                    break;
                case 1001:
                    ToastUtils.showShortToast(MyInvitationActivity.this, "图片已保存到相册");
                    break;
            }
            // Returns false, so the message is not marked as consumed by this callback.
            return false;
        }
    });

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without this forwarding, the PermissionsResultAction passed in saveBitmapToGallery would
        // never receive a result.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected int onGetResId() {
        return R.layout.activity_invitation;
    }

    /**
     * Empty body, so a status bar color request does nothing on this screen.
     */
    @Override
    protected void setStatusBarColor(int statusBarColor) {

    }
}
