package com.torverix.yungougou.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valravel.soft.tbkcommon.network.HttpRequest;
import com.soft.valravel.toastplus.ToastPlus;
import com.torverix.yungougou.R;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.EventBusBean;
import com.torverix.yungougou.bean.ShareBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.listener.ICallbackListener;
import com.torverix.yungougou.network.IReceivedListener;
import com.torverix.yungougou.ui.ActivityShare;
import com.torverix.yungougou.ui.GoodsDetailActivity;
import com.torverix.yungougou.ui.MainActivity;
import com.torverix.yungougou.ui.TKApplication;
import com.torverix.yungougou.utils.AppManager;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.utils.EmptyUtils;
import com.torverix.yungougou.utils.SysUtils;
import com.torverix.yungougou.utils.ToastUtils;
import com.torverix.yungougou.view.JqbDialog;
import com.torverix.yungougou.view.TTokenDialog;
import com.torverix.yungougou.view.TTokenSwapErrorDialog;
import com.torverix.yungougou.view.Vipdialog;
import com.torverix.yungougou.views.SearchAfterView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Foreground service that, on a "JqbDialog" EventBus event, reads plain text from the clipboard,
 * looks it up on the server and shows the result in a dialog over the current activity.
 */
public class MyService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    TTokenDialog mTTokenDialog;
    Vipdialog vips;
    String itemTitle;
    String itemPic;
    String itemDiscountPrice;
    String itemPrice;
    String itemCoupon;
    String commission;
    String itemId;
    ArrayList<String> itemImages = new ArrayList<>();
    String itemContent;
    String itemTToken;
    String itemComment;
    String itemUrl;
    String content;
    private JqbDialog jqbDialog;
    private ClipboardManager clipboardmanager;
    @Override
    public void onCreate() {
        Log.e("22222222222","onCreate");
        super.onCreate();
        clipboardmanager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Registered once per instance here and unregistered in onDestroy. The two calls must stay
        // paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.mipmap.ic_launcher);// 设置小图标
        builder.setTicker("uploadservice"); //设置提示信息
        builder.setContentText("请保持程序在后台运行"); // 设置内容
        builder.setWhen(System.currentTimeMillis());// 设置系统时间
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for MainActivity across
        // every start of the service.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        NotificationManager mngr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  //获取默认的通知服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mngr.createNotificationChannel(new NotificationChannel("MyService", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId("MyService");
        }
        // Notification id 1 keeps the service in the foreground for as long as it runs.
        startForeground(1,builder.build());
        return super.onStartCommand(notificationIntent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.e("22222222222","onDestroy");
        super.onDestroy();
        stopForeground(true);
        EventBus.getDefault().unregister(this);//反注册EventBus
    }

    /**
     * Delivered on the main thread, so the clipboard can be read and dialogs can be built
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MyServiceEvent(final EventBusBean eventBusBean) {
        // Any exception here is only printed, including a null clip description or clip when the
        // clipboard holds nothing.
        try {
            //Activity中的点击事件，弹出对话框
            if (eventBusBean.getView_name().equals("JqbDialog")) {
                if (EmptyUtils.isNotEmpty(clipboardmanager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {
                    if (clipboardmanager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {  //获取到新数据。后续操作都在此处理
                        content = clipboardmanager.getPrimaryClip().getItemAt(0).getText().toString();
                        // Text of one character or text that SysUtils treats as a number is
                        // ignored, so no request is sent for it.
                        if (EmptyUtils.isNotEmpty(content) && content.length() > 1 && !SysUtils.INSTANCE.isNumber(content)) {
                            Log.d("token", "正在转换口令...");
                            Map<String, String> map = new LinkedHashMap<>();
                            map.put("type", "1");
                            // All "#" characters are removed before the lookup, e.g. "#abc#" is
                            // sent as "abc".
                            map.put("itemid", content.replaceAll("#", ""));
                            // If no login token is cached, an empty string is sent.
                            map.put("token", CacheData.getLoadCache(getApplicationContext()).getString("token", ""));
                            HttpRequest.INSTANCE.BeginCrazyBuyDetailGet(UrlBean.INSTANCE.getCOUPON_DETAIL(), map,
                                    new IReceivedListener<String>() {
                                        @Override
                                        public void onSucceed(String data) {
                                            try {
                                                JSONObject responseData = new JSONObject(data);
                                                // Only code 1001 counts as success. Any other code
                                                // shows the error dialog with the raw clipboard
                                                // text.
                                                if (responseData.optInt("code") == Code.CODE_OK.getValue()) {
                                                    JSONObject obj = responseData.optJSONObject("data");
                                                    itemDiscountPrice = obj.optString("final_price");
                                                    itemCoupon = obj.optString("coupon_price");
                                                    commission = obj.optString("commission");
                                                    itemPic = obj.optString("pic_url");
                                                    itemTitle = obj.optString("title");
                                                    itemPrice = obj.optString("price");
                                                    itemId = obj.optString("item_id");
                                                    // If "share" or "images" is missing from the
                                                    // response, the NullPointerException lands in the
                                                    // catch below, so no dialog is shown and only the
                                                    // failure is logged.
                                                    itemTToken = obj.optJSONObject("share").optString("kouling");
                                                    itemComment = obj.optJSONObject("share").optString("comment");
                                                    itemContent = obj.optJSONObject("share").optString("content");
                                                    itemUrl = obj.optJSONObject("share").optString("url");
                                                    JSONArray images = obj.optJSONArray("images");
                                                    // The item fields and this list are reused for every
                                                    // lookup, so the list is emptied before it is
                                                    // refilled.
                                                    itemImages.clear();
                                                    for (int i = 0; i < images.length(); i++) {
                                                        itemImages.add(images.getString(i));
                                                    }
                                                    synchronized (this) {
                                                        // Any dialog from an earlier lookup is dismissed
                                                        // first, so at most one TTokenDialog is open.
                                                        if (mTTokenDialog != null) {
                                                            mTTokenDialog.dismiss();
                                                            mTTokenDialog = null;
                                                        }
                                                        // The dialog is attached to the current activity,
                                                        // since a dialog needs an activity window and this
                                                        // is a Service.
                                                        mTTokenDialog = new TTokenDialog(AppManager.getAppManager().currentActivity());
                                                        mTTokenDialog.setCancelable(true);
                                                        mTTokenDialog.initDialog();
                                                        mTTokenDialog.setOnSesProdClickListener(v -> {
                                                            // The clipboard is overwritten with empty text
                                                            // before leaving, so the next event finds no content
                                                            // and sends no request.
                                                            ClipboardManager cm1 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                            ClipData mClipData = ClipData.newPlainText(null, "");
                                                            cm1.setPrimaryClip(mClipData);
                                                            mTTokenDialog.dismiss();
                                                            DetailBean bean = new DetailBean();
                                                            bean.setItemId(itemId);
                                                            Intent intent = GoodsDetailActivity.newIntent(getApplication(), bean);
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(intent);
                                                        });

                                                        mTTokenDialog.setOnSwapClickListener(v -> { //转换口令
                                                            mTTokenDialog.dismiss();
                                                            Log.d("itemToken", itemTToken);
                                                            CacheData.copyContent(getApplicationContext(), itemTToken, false);
                                                            ToastPlus.Companion.show(getApplication(), "口令转换成功,已自动复制到粘贴板", Gravity.CENTER, false);
                                                        });

                                                        mTTokenDialog.setOnShareClickListener(v -> { //分享
                                                            ClipboardManager cm1 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                            ClipData mClipData = ClipData.newPlainText(null, "");
                                                            cm1.setPrimaryClip(mClipData);
                                                            mTTokenDialog.dismiss();
                                                            ShareBean share = new ShareBean();
                                                            share.setTToken(itemTToken);
                                                            share.setComment(itemComment);
                                                            share.setItemId(itemId);
                                                            share.setImages(itemImages);
                                                            share.setTitle(itemTitle);
                                                            share.setPrice(itemPrice);
                                                            share.setFinalPrice(itemDiscountPrice);
                                                            share.setCouponAmount(itemCoupon);
                                                            share.setCommission(commission);
                                                            share.setUrl(itemUrl);
                                                            // Same type value as the one sent with the lookup
                                                            // request.
                                                            share.setType("1");
                                                            ActivityShare.Companion.start(getApplication(), share);
                                                        });
                                                        Log.d("token", "显示转换窗口...");
                                                        mTTokenDialog.show(new TTokenDialog.TTokenBean(itemId, itemPic, itemTitle, itemDiscountPrice, itemPrice, commission, itemCoupon));
                                                    }
                                                } else {
                                                    TTokenSwapErrorDialog tTokenSwapErrorDialog = new TTokenSwapErrorDialog(AppManager.getAppManager().currentActivity());
                                                    tTokenSwapErrorDialog.setCancelable(true);
                                                    tTokenSwapErrorDialog.setContent(content);
                                                    tTokenSwapErrorDialog.show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Log.d("token", "转换口令失败...");
                                            }
                                        }

                                        @Override
                                        public void onFailed() {
                                            Log.d("token", "转换口令发生错误...");
                                            ToastUtils.showLongToast(getApplicationContext(), getString(R.string.net_request_failed));
                                        }
                                    }, false, false);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断str是否是数字
     */
    public static boolean isNumber(String str) {
        // An optional sign followed by zero or more digits, so "-123", "+" and "" all match, while
        // "12a" does not.
        return Pattern.compile("^[-\\+]?[\\d]*$").matcher(str).matches();
    }

    /**
     * Counts non-overlapping occurrences by cutting the string after each match, e.g. "aaaa" with
     * "aa" gives 2 and "abcab" with "ab" gives 2. The keyword must be non-empty: contains("") is
     * always true and the string never shrinks, so the loop would not end.
     */
    int countStr(String orignal, String keyword) {
        int i = 0;
        while (orignal.contains(keyword)) {
            int index = orignal.indexOf(keyword);
            i++;
            int length = keyword.length();
            orignal = orignal.substring(index + length);
        }
        return i;
    }
    private void jqbDialog(String text) {
        try {
            jqbDialog = new JqbDialog(TKApplication.getActivity(), text);
            // Not cancelable, so only the three buttons close the dialog.
            jqbDialog.setCancelable(false);
            //搜索淘宝
            jqbDialog.settTbDialog(v -> {
                jqbDialog.dismiss();
                try {
                    startActivity(SearchAfterView.Companion.newIntent(getBaseContext(), text));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            //口令转换
            jqbDialog.setSwapLink(v -> {

                swap(text, result -> {
                    try {
                        jqbDialog.dismiss();
                        // The swap button is hidden once a result has arrived.
                        v.setVisibility(View.GONE);
                        ClipboardManager cm1 = (ClipboardManager) getApplicationContext().getSystemService(CLIPBOARD_SERVICE);
                        // The result is copied even when empty, which clears the clipboard, but
                        // the success toast appears only for a non-empty result.
                        ClipData mClipData = ClipData.newPlainText(null, result);
                        cm1.setPrimaryClip(mClipData);
                        if (!TextUtils.isEmpty(result)) {
                            ToastUtils.showShortToast(getApplicationContext(), "口令转换成功,已自动复制到粘贴板!");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            });
            //取消搜索
            jqbDialog.setCancel(v -> {
                jqbDialog.dismiss();
                ClipboardManager cm2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData cmContent2 = ClipData.newPlainText(null, "");
                // Cancelling also clears the clipboard, so the same text is not offered again.
                cm2.setPrimaryClip(cmContent2);
            });
            jqbDialog.setOnDismissListener(dialogInterface -> {
            });
            Window dialogWindow = jqbDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); //获取对话框当前的参数值
            lp.alpha = 1f;
            // Multiplying before dividing keeps integer precision, e.g. 1080 px wide gives 1080 *
            // 9 / 10 = 972 px.
            lp.width = getResources().getDisplayMetrics().widthPixels * 9 / 10;
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);
            jqbDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 口令转换
     */
    void swap(String token, ICallbackListener<String> listener) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("keywords", token);
        map.put("token", CacheData.getLoadCache(getApplicationContext()).getString("token", ""));
        HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getTB_TOKEN_SWAP(), map, new IReceivedListener<String>() {
            @Override
            public void onSucceed(String data) {
                try {
                    JSONObject responseData = new JSONObject(data);
                    String message = responseData.optString("message");
                    int code = responseData.optInt("code");
                    String myData = "";
                    if (code == Code.CODE_OK.getValue()) {
                        myData = responseData.optString("data");
                    } else {
                        ToastUtils.showLongToast(getApplicationContext(), message);
                    }
                    listener.callback(myData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.showLongToast(getApplicationContext(), getString(R.string.net_request_failed));
            }
        });
    }
}
