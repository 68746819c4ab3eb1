/*
 * Shows invitation poster templates in a gallery-style ViewPager and lets the user copy their
 * invite code, share the selected poster to WeChat chat or Moments, or save it to the gallery.
 * Each poster page gets the invite code and a QR code drawn on it. onInit reads the invite code
 * from the intent, wires the views, then fetches the templates. The pager adapter is installed
 * only in the success callback, after arrayList and mViews are filled. The page listener keeps
 * index on the visible page, so the share and save actions render mViews.get(index) to a bitmap.
 * Saving first asks for storage permission through PermissionsManager, which receives results from
 * onRequestPermissionsResult and calls back onGranted or onDenied.
 */
package com.torverix.yungougou.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class MyInvitationActivityh extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener  {

    private ViewPager mViewPager;
    private List<ImageView> imageViews;
    /**
     * Position of the selected poster. It starts at 0 and only onPageSelected changes it, so the
     * share actions use page 0 until the user swipes.
     */
    private int index = 0;
    private DisplayMetrics dm;
    private HttpRequestModel httpRequestModel = HttpRequestModel.getInstance();
    /**
     * Template image URLs from the server, in response order. Each success appends to this list
     * and never clears it.
     */
    private ArrayList<String> arrayList;
    private LinearLayout ll_main;
    private String invit;
    private ShareDialogShow shareDialogShow;
    List<View> mViews;

    /**
     * The message code picks the toast: 1001 shows success, -1 shows failure, and any other code
     * shows nothing. Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler mHandler = new Handler((Message msg) -> {
        int what = msg.what;
        if (what != -1) {
            if (what == 1001) {
                ToastUtils.showShortToast(this, "保存成功");
            }
        } else {
            ToastUtils.showShortToast(this, "保存失败");
        }
        return false;
    });

    public static Intent newIntent(Context context)
    {
        Intent intent = new Intent(context, MyInvitationActivityh.class);
        // FLAG_ACTIVITY_NEW_TASK lets this intent be started from a non-Activity context, such as
        // the application context. This overload puts no "invit" extra, so onInit reads invit as
        // null.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent newIntent(Context context,String invit)
    {
        Intent intent = new Intent(context, MyInvitationActivityh.class);
        intent.putExtra("invit",invit);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }


    /**
     * Goes through the no-extra newIntent, so an activity started here has a null invit.
     */
    public static void start(Context context)
    {
        context.startActivity(newIntent(context));

    }

    @Override
    protected void setStatusBarColor(int color) {
        // 保持状态栏颜色不变
    }

    @Override
    protected int onGetResId() {
        return R.layout.activity_invitationh;
    }

    /**
     * onInit must read invit before calling this, because tv_code is set from it here.
     */
    private void inView() {
        mViewPager =  findViewById(R.id.viewPager);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_copy).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText("邀请好友");
        ll_main = findViewById(R.id.ll_main);
        ((TextView)findViewById(R.id.tv_code)).setText(invit);

        // fuzhi and tv_copy both copy the invite code, so there are two buttons with the same
        // action.
        findViewById(R.id.fuzhi).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_copy:
                //复制邀请码
                CacheData.copyContent(this,invit);
                break;
            case R.id.tv_share:
                //分享或保存海报
                shareDialog();
                break;
            case R.id.fuzhi:
                CacheData.copyContent(this,invit);
                break;
            default:
                break;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // This is the only place index changes, and the share actions read it later.
        index = position;

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels OkGo requests tagged with this activity, so no late template callback touches
        // views that have been destroyed. Clearing the handler drops any pending save-result
        // toasts.
        OkGo.getInstance().cancelTag(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    protected void onInit() {
        dm = new DisplayMetrics();
        // createDialog must run before getInviterInfo, because that method calls showDialog
        // straight away.
        createDialog();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        arrayList = new ArrayList<>();
        invit = getIntent().getStringExtra("invit");
        inView();
        getInviterInfo();
    }




    /**
     * 获取邀请海报模板
     */
    private void getInviterInfo() {
        showDialog();
        // The token comes from the cached preferences as a query parameter, or is empty if nothing
        // is cached. The loading dialog is dismissed on both the success and the error path.
        httpRequestModel.onGetHttpOkGo(MyInvitationActivityh.this, UrlBean.INSTANCE.getINVITE_TEMPLATE() + "?token=" + CacheData.getLoadCache(this).getString("token", ""), new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.d("InviterInfo",result);
                dimissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws if "code" is missing. That exception, like a null "data" or
                    // "template", goes to the catch below, which only prints it, so no pager is
                    // set up.
                    int code = jsonObject.getInt("code");
                    String message = jsonObject.optString("message");
                    if (code == Code.CODE_OK.getValue()) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // "url" is the content encoded into every page's QR code, and "template"
                        // holds the background image URL for each page.
                        String qrcode_url = data.optString("url");
                        JSONArray templates = data.optJSONArray("template");
                        for (int i = 0;i < templates.length();i++){
                            arrayList.add(templates.optString(i));
                        }

                        // 初始化ViewPager

                        mViews = new LinkedList<>();

                        for (int i = 0; i < arrayList.size(); i++) {
                            String imageUrl = arrayList.get(i);
                            // Each page is inflated with no parent. The adapter later attaches
                            // these same View objects, and the share actions render them into
                            // bitmaps.
                            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_invite_template, null);
                            ImageView icon = view.findViewById(R.id.imageView25);
                            Glide.with(getApplicationContext()).load(imageUrl).into(icon);

                            ImageView imageView = view.findViewById(R.id.imageView33);
                            TextView mTextView = view.findViewById(R.id.textView38);
                            mTextView.setText(invit);
                            QRbuilder.createQRcodeImage(qrcode_url,imageView);
                            mViews.add(view);
                        }

                        // Asks the pager to keep every page around, not just the neighbours of the
                        // current one. For example, 4 templates give a limit of 4.
                        mViewPager.setOffscreenPageLimit(arrayList.size());
                        // The pager is three fifths of the screen width, for example 1080 px
                        // becomes 648 px. This leaves room for the neighbouring pages to show at
                        // the sides.
                        pagerWidth = (int)(getResources().getDisplayMetrics().widthPixels*3.0f/5.0f);
                        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
                        if (params==null)
                        {
                            params = new ViewGroup.LayoutParams(pagerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                        }
                        else
                        {
                            params.width = pagerWidth;
                        }
                        mViewPager.setLayoutParams(params);
                        // The negative margin makes neighbouring pages overlap by 50 px, for the
                        // gallery look along with GallyPageTransformer.
                        mViewPager.setPageMargin(-50);
                        mViewPager.setOnPageChangeListener(MyInvitationActivityh.this);
                        // Touches on the wider ll_main are passed on to the narrow pager, so
                        // swipes on the visible side pages still scroll it.
                        ll_main.setOnTouchListener((View v, MotionEvent event) -> {
                            return mViewPager.dispatchTouchEvent(event);
                        });
                        mViewPager.setPageTransformer(true,new GallyPageTransformer());
                        // The adapter goes in last, after the size, listener and transformer are
                        // set.
                        mViewPager.setAdapter(new MyViewPagerAdapter(mViews));
                    } else {
                        ToastUtils.showShortToast(MyInvitationActivityh.this, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                dimissDialog();

            }
        });
    }


    private void shareDialog() {
        // A new dialog is built on every tap, and each option dismisses it first.
        shareDialogShow = new ShareDialogShow(this, 1);

        shareDialogShow.setWechatDialog(v -> {
            shareDialogShow.dismiss();
            // This bound uses arrayList, while the other two actions use mViews. Both lists grow
            // to the same size in the success callback. Before templates load, arrayList is empty,
            // so the check fails and nothing is shared.
            if (index < arrayList.size() && index >= 0) {
                Bitmap bitmap = ImageUtils.view2Bitmap(mViews.get(index));
                OnekeyShare oks = new OnekeyShare();
                oks.setImageData(bitmap);
                oks.setTitle(getString(R.string.app_name));
                oks.setText(getString(R.string.app_name));
                oks.setPlatform(Wechat.NAME);
                oks.show(getApplicationContext());
            }
        });

        shareDialogShow.setWechatFriendDialog(v -> {
            shareDialogShow.dismiss();
            // Guards against tapping before templates arrive, when mViews is still null.
            if (mViews == null || index < 0 || index >= mViews.size()) {
                return;
            }
            Bitmap bitmap = ImageUtils.view2Bitmap(mViews.get(index));
            OnekeyShare oks = new OnekeyShare();
            oks.setImageData(bitmap);
            oks.setTitle(getString(R.string.app_name));
            oks.setText(getString(R.string.app_name));
            oks.setPlatform(WechatMoments.NAME);
            oks.show(getApplicationContext());
        });

        shareDialogShow.setSaveDialog(v -> {
            shareDialogShow.dismiss();
            if (mViews == null || index < 0 || index >= mViews.size()) {
                return;
            }
            Bitmap bitmap = ImageUtils.view2Bitmap(mViews.get(index));
            // saveBitmapToGallery says whether the poster was saved, once the permission is answered.
            saveBitmapToGallery(this,bitmap);


        });

        shareDialogShow.setCancel(v -> {
            shareDialogShow.dismiss();
        });

        Window window = shareDialogShow.getWindow();
        // Makes the dialog an opaque, full-width sheet at the bottom of the screen.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.alpha = 1.0f;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(wlp);
        shareDialogShow.show();

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards results to PermissionsManager, which calls the PermissionsResultAction given to
        // requestPermissionsIfNecessaryForResult.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    void saveBitmapToGallery(final Activity activity, final Bitmap bmp){

        // onGranted runs only once WRITE_EXTERNAL_STORAGE is held, either right away or after the
        // user accepts the prompt.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new PermissionsResultAction() {
            @Override
            public void onGranted() {


                //保存路径
                String tempDirPath = UrlBean.INSTANCE.getTEMP_DIR();
                // 创建路径
                File tempDir = new File(tempDirPath);
                if (!tempDir.exists()){
                    // mkdir creates only the last path level. If TEMP_DIR's parent does not exist,
                    // the directory is not created and opening the stream fails.
                    tempDir.mkdir();
                }
                //保存图片名字
                String imageFileName = System.currentTimeMillis() + ".jpg";
                //新建文件
                File tempFile = new File(tempDir,imageFileName);
                try
                {

                    FileOutputStream fileOutputStream = new
                            FileOutputStream(tempFile);
                    // The poster is written in PNG format, whatever the file extension says.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                catch (FileNotFoundException e)
                {
                    // A write failure is only printed, and the code still goes on to insertImage
                    // below.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // insertImage copies the temporary file into the MediaStore image collection,
                    // with the file name as its title. If the file is missing, it throws
                    // FileNotFoundException, which shows the failure toast.
                    MediaStore.Images.Media.insertImage(activity.getContentResolver(), tempFile.getAbsolutePath(), imageFileName,null);
                    ToastPlus.Companion.show(getApplication(), "保存成功",Gravity.CENTER,false);

                } catch (FileNotFoundException e) {

                    ToastPlus.Companion.show(getApplication(), "保存失败",Gravity.CENTER,false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onDenied(String permission) {
                // When the permission is refused, nothing is written and only this toast appears.
                ToastPlus.Companion.show(getApplication(), "我们需要此权限否则无法为你服务。",Gravity.CENTER,false);

            }
        });


    }

    /**
     * Set to three fifths of the screen width in the template success callback, before it is
     * applied to the pager's layout params.
     */
    private int pagerWidth;

}
