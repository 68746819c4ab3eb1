/*
 * Hosts the app's bottom-tab shell: it keeps six page fragments in a list, shows one at a time by
 * hiding the others, and keeps five tab buttons' selected state in step with the index of the page
 * shown. At start it registers for EventBus events, starts a service, asks for the manifest
 * permissions, binds the push alias and tags from cached preferences, and fetches a promotional
 * image to show in a dialog. Two seconds later it reads the clipboard and sends non-numeric text
 * to a product lookup whose result opens a dialog with detail, convert and share actions. EventBus
 * messages switch tabs or reveal the navigation and start an update check. A Handler and a push
 * callback retry the alias binding and record success in preferences so later launches skip it.
 */
package com.torverix.yungougou.ui;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.valravel.soft.tbkcommon.network.HttpRequest;
import com.soft.valravel.toastplus.ToastPlus;
import com.torverix.yungougou.R;
import com.torverix.yungougou.base.BaseActivity;
import com.torverix.yungougou.base.BaseFragment;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.ShareBean;
import com.torverix.yungougou.bean.UpdateBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.bean.WeChatShareResultEvent;
import com.torverix.yungougou.dialogs.DialogUpdate;
import com.torverix.yungougou.fragment.CircleFragment;
import com.torverix.yungougou.fragment.FragmentCrazyBuy;
import com.torverix.yungougou.fragment.FragmentMainHome;
import com.torverix.yungougou.fragment.FragmentNoLogin;
import com.torverix.yungougou.fragment.FragmentWebView;
import com.torverix.yungougou.fragment.fragmentMineh;
import com.torverix.yungougou.models.EventBusModel;
import com.torverix.yungougou.network.IReceivedListener;
import com.torverix.yungougou.network.Posterman;
import com.torverix.yungougou.network.PostermanDownloadListener;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.okhttp.RequestCallBack;
import com.torverix.yungougou.runtimepermissions.PermissionsManager;
import com.torverix.yungougou.runtimepermissions.PermissionsResultAction;
import com.torverix.yungougou.service.MyService;
import com.torverix.yungougou.utils.AccountUtil;
import com.torverix.yungougou.utils.AppManager;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.utils.EmptyUtils;
import com.torverix.yungougou.utils.NotificationUtils;
import com.torverix.yungougou.utils.SysUtils;
import com.torverix.yungougou.utils.ToastUtils;
import com.torverix.yungougou.view.HomeImageDialog;
import com.torverix.yungougou.view.JqbDialog;
import com.torverix.yungougou.view.TTokenDialog;
import com.torverix.yungougou.view.TTokenSwapErrorDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Message code handled by mHandler to bind the push alias; mAliasCallback also posts it again
     * after a timeout.
     */
    private static final int MSG_SET_ALIAS = 1001;

    private DisplayMetrics dm;
    /**
     * Five tab buttons, indices 0 to 4, matching the first five fragments; the no-login page at
     * fragment index 5 is also shown under tab 4.
     */
    private Button[] mTabs;
    /**
     * index is the page being switched to and currentTabIndex is the button now highlighted; each
     * switch deselects mTabs[currentTabIndex], selects mTabs[index], then copies index into
     * currentTabIndex, so both must stay within 0 to 4.
     */
    private int index = 0;
    private int currentTabIndex = 0;

    /**
     * Set to this activity in onInit so other classes can reach it; isRunning is set to true at
     * the same point.
     */
    public static MainActivity mainActivity;
    public static boolean isRunning = false;

    private HttpRequestModel httpRequestModel = HttpRequestModel.getInstance();
    private HomeImageDialog homeImageDialog;
    /**
     * URL of the promotional entry picked in getImage, opened when the image dialog's view action
     * is clicked.
     */
    private String strUrl = "";
    /**
     * Holds one map per promotional entry with keys "img" and "url"; it is created in onInit
     * before getImage can add to it.
     */
    private LinkedList<Map<String, Object>> linkedList;

    /**
     * These fields are filled from the product-detail response in jqbDialog and read later by the
     * dialog's click listeners, so they hold the values of the latest successful lookup.
     */
    String commission;
    String commission_rate;
    String content;
    String itemComment;
    String itemContent;
    String itemCoupon;
    String itemDiscountPrice;
    String itemId;
    String itemPic;
    String itemPrice;
    String itemTToken;
    String itemTitle;
    String itemUrl;
    JqbDialog jqbDialog;
    TTokenDialog mTTokenDialog;
    /**
     * Order is fixed and indices are hard-coded elsewhere: 0 home, 1 crazy buy, 2 web view, 3
     * circle, 4 mine, 5 no-login.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    ArrayList<String> itemImages = new ArrayList<>();

    @Override
    protected int onGetResId() {

        // Pan mode makes the soft keyboard shift the window instead of resizing it; the returned
        // id is the layout for this activity.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return R.layout.activity_main;
    }

    public void setBasicSetup() {
        // The cached "tag" becomes the push alias and "group_tag" becomes the only tag; missing
        // keys give empty strings, which are still passed on, with sequence 0 for both calls.
        SharedPreferences shard = CacheData.getLoadCache(TKApplication.getContext());
        String tagid = shard.getString("tag", "");
        String mye_tagid = shard.getString("group_tag", "");
        Set<String> tagSet = new HashSet<>();
        tagSet.add(mye_tagid);
        JPushInterface.setAlias(this, 0, tagid);
        JPushInterface.setTags(this, 0, tagSet);
    }

    /**
     * Runs on the main thread because it changes views and fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedMessage(EventBusModel model) {

        if (model.getObj() == "login_state") {
            // For example, a login event with arg1 1 while the circle page (index 3) is selected
            // moves to the mine page at fragment 4 and highlights tab 4; any other login event
            // changes nothing.
            if (model.getArg1() == 1 && index == 3) {
                replaceView(fragments.get(4));
                index = 4;
                mTabs[currentTabIndex].setSelected(false);
                // 把当前tab设为选中状态
                mTabs[index].setSelected(true);
                currentTabIndex = index;
            }
        } else {
            // what 1 hides the welcome image, shows the member button and checks for an update;
            // what 2 switches to tab 1; any other value is ignored.
            if (model.getWhat() == 1) {
                findViewById(R.id.iv_welcome_img).setVisibility(View.GONE);
                findViewById(R.id.navi_member).setVisibility(View.VISIBLE);
                checkUpdate();
            } else if (model.getWhat() == 2) {
                index = 1;
                replaceView(fragments.get(1));
                mTabs[currentTabIndex].setSelected(false);
                // 把当前tab设为选中状态
                mTabs[index].setSelected(true);
                currentTabIndex = index;
            }
        }
    }

    @Override
    protected void onInit() {
        // Immersive mode is applied before the status bar flags below, which are set only from API
        // 23 and give a transparent bar with dark icons over a full-screen layout.
        hideBottomUIMenu();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.transparent));
            window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        isRunning = true;
        // Push alias and tags are bound here only when notifications are enabled; otherwise only a
        // log line is written.
        if (NotificationUtils.isNotificationEnabled(this)) {
            // 通知权限已开启
            Log.e("jpush", "onCreate: 通知权限 已开启");
            setBasicSetup();
        } else {
            Log.e("jpush", "onCreate: 通知权限 未开启");
        }
        // Registration comes before the tabs and fragments exist, so an event delivered early
        // would index the arrays that are filled below.
        EventBus.getDefault().register(this);
        mainActivity = this;
        linkedList = new LinkedList<>();
        Intent intent=new Intent(MainActivity.this, MyService.class);
        startService(intent);
        requestPermissions();

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // A cached alias whose "set_tag" flag is still 0 is sent to mHandler for binding;
        // mAliasCallback writes 1 on success, so later launches skip this.
        if (EmptyUtils.isNotEmpty(CacheData.getLoadCache(this).getString("tag", "")) && CacheData.getLoadCache(this).getInt("set_tag", 0) == 0) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, CacheData.getLoadCache(this).getString("tag", "")));
        }

        // Button slots line up with tab indices 0 to 4 used by every switch in this class.
        mTabs = new Button[5];
        mTabs[0] = findViewById(R.id.tab01);
        mTabs[1] = findViewById(R.id.tab02);
        mTabs[2] = findViewById(R.id.tab03);
        mTabs[3] = findViewById(R.id.tab04);
        mTabs[4] = findViewById(R.id.tab05);

        // 把第一个tab设为选中状态
        mTabs[0].setSelected(true);
        // Starts the promotional image request; its dialog appears only if the response holds at
        // least one entry.
        getImage();


        /* 检测剪切板 */
        new Handler().postDelayed(() -> {
            // Runs two seconds after init, once the window is up, and inspects only the first item
            // of the primary clip.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // 检查剪切板
            ClipData data = clipboard.getPrimaryClip();
            if (data != null) {
                try {
                    ClipData.Item item = data.getItemAt(0);
                    // A clip item without text makes getText return null, and the exception from
                    // toString is caught below, so no lookup runs.
                    String token = item.getText().toString();
                    if (token != null) {
                        // Purely numeric text is skipped; other text starts a lookup unless the
                        // dialog held in jqbDialog is showing.
                        if (!SysUtils.INSTANCE.isNumber(token)) {
                            if (jqbDialog == null) {
                                jqbDialog(item.getText().toString());
                            }
                            else if (!jqbDialog.isShowing())
                            {
                                jqbDialog(item.getText().toString());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2000);

        // Each fragment is created once here and reused by every later switch.
        fragments.add(FragmentMainHome.oldInstance());
        fragments.add(FragmentCrazyBuy.oldInstance());
        fragments.add(FragmentWebView.Companion.oldInstance());
        fragments.add(CircleFragment.Companion.oldInstance());
        fragments.add(fragmentMineh.oldInstance());
        fragments.add(FragmentNoLogin.Companion.oldInstance());

        // Starts on the home page; currentTabIndex is 0 here, so tab 0 is deselected and selected
        // again.
        replaceView(fragments.get(0));
        index = 0;
        // 把当前tab设为选中状态
        mTabs[currentTabIndex].setSelected(false);
        mTabs[index].setSelected(true);
        currentTabIndex = index;
    }

    /**
     * Posts the text as an item id to the coupon detail endpoint and, on a code that matches
     * CODE_OK, fills the item fields and shows a TTokenDialog; any other code shows an error
     * dialog that echoes the text.
     */
    private void jqbDialog(String text){
        // Null or empty text sends no request.
        if (text == null || text.isEmpty())
            return;
        Log.d("token", "正在转换口令...");
        Map<String, String> parames = new LinkedHashMap<>();
        parames.put("type", "1");
        // Every '#' is removed, so "#abc#" is sent as "abc"; the cached login token is sent along,
        // or an empty string if none is cached.
        parames.put("itemid", text.replaceAll("#", ""));
        parames.put("token", CacheData.getLoadCache(getApplicationContext()).getString("token", ""));
        HttpRequest.INSTANCE.BeginCrazyBuyDetailGet(UrlBean.INSTANCE.getCOUPON_DETAIL(), parames, new IReceivedListener<String>() {
            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("code") == Code.CODE_OK.getValue()) {
                        JSONObject tokenItem = json.optJSONObject("data");
                        itemDiscountPrice = tokenItem.optString("final_price");
                        itemCoupon = tokenItem.optString("coupon_price");
                        commission = tokenItem.optString("commission");
                        itemPic = tokenItem.optString("pic_url");
                        itemTitle = tokenItem.optString("title");
                        itemPrice = tokenItem.optString("price");
                        itemId = tokenItem.optString("item_id");
                        // If "share" is absent, optJSONObject returns null and the exception is
                        // caught below, so no dialog appears and only the fields set before it
                        // change.
                        itemTToken = tokenItem.optJSONObject("share").optString("kouling");
                        itemComment = tokenItem.optJSONObject("share").optString("comment");
                        itemContent = tokenItem.optJSONObject("share").optString("content");
                        itemUrl = tokenItem.optJSONObject("share").optString("url");
                        JSONArray images = tokenItem.optJSONArray("images");
                        // Images are appended to itemImages, which later becomes the share image
                        // list.
                        for (int i = 0; i < images.length(); i++)
                            itemImages.add(images.getString(i));
                        // Inside the anonymous listener, this is the listener object, not the
                        // activity; any dialog still held is dismissed before a new one is built,
                        // so only one is kept in mTTokenDialog.
                        synchronized (this) {
                            if (mTTokenDialog != null) {
                                mTTokenDialog.dismiss();
                                mTTokenDialog = null;
                            }
                            // Built on the activity AppManager reports as current, so it appears
                            // over whatever screen is in front when the response arrives.
                            mTTokenDialog = new TTokenDialog(AppManager.getAppManager().currentActivity());
                            mTTokenDialog.setCancelable(true);
                            mTTokenDialog.initDialog();
                            // The detail action clears the clipboard with empty plain text, then
                            // opens the goods detail page for the looked-up item id.
                            mTTokenDialog.setOnSesProdClickListener(v -> {
                                ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                // 用空内容清空剪切板
                                ClipData clipData = ClipData.newPlainText(null, "");
                                clip.setPrimaryClip(clipData);

                                mTTokenDialog.dismiss();
                                DetailBean detailBean = new DetailBean();
                                detailBean.setItemId(itemId);
                                Intent intent = GoodsDetailActivity.newIntent(getApplication(), detailBean);
                                startActivity(intent);
                            });
                            // The convert action copies the converted token to the clipboard and
                            // shows a centered toast; unlike the other two actions it does not
                            // clear the clipboard first.
                            mTTokenDialog.setOnSwapClickListener(view -> {
                                mTTokenDialog.dismiss();
                                Log.d("itemToken", itemTToken);
                                CacheData.copyContent(getApplicationContext(), itemTToken, false);
                                ToastPlus.Companion.show(getApplication(), "口令转换成功," + "已自动复制到粘贴板", Gravity.CENTER, false);
                            });
                            // The share action clears the clipboard, then passes every stored item
                            // field in a ShareBean of type "1" to the share screen, started with
                            // the application context.
                            mTTokenDialog.setOnShareClickListener(view -> {
                                ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                // 用空内容清空剪切板
                                ClipData clipData = ClipData.newPlainText(null, "");
                                clip.setPrimaryClip(clipData);

                                mTTokenDialog.dismiss();

                                /* 分享 */
                                ShareBean shareBean = new ShareBean();
                                shareBean.setTToken(itemTToken);
                                shareBean.setComment(itemComment);
                                shareBean.setItemId(itemId);
                                shareBean.setImages(itemImages);
                                shareBean.setTitle(itemTitle);
                                shareBean.setPrice(itemPrice);
                                shareBean.setFinalPrice(itemDiscountPrice);
                                shareBean.setCouponAmount(itemCoupon);
                                shareBean.setCommission(commission);
                                shareBean.setUrl(itemUrl);
                                shareBean.setType("1");
                                ActivityShare.Companion.start(getApplication(), shareBean);
                            });
                            Log.d("token", "显示转换窗口...");
                            // The dialog shows a summary bean built from the parsed id, picture,
                            // title, prices, commission and coupon.
                            mTTokenDialog.show(new TTokenDialog.TTokenBean(itemId, itemPic, itemTitle, itemDiscountPrice, itemPrice, commission, itemCoupon));
                        }
                    } else {
                        // A non-OK response code shows the original clipboard text in an error
                        // dialog on the current activity.
                        TTokenSwapErrorDialog dlg = new TTokenSwapErrorDialog(AppManager.getAppManager().currentActivity());
                        dlg.setCancelable(true);
                        dlg.setContent(text);
                        dlg.show();
                    }
                } catch (Exception ee) {
                    // Parse errors, including missing "share" or "images", are only logged, so the
                    // user sees no dialog.
                    ee.printStackTrace();
                    Log.d("token", "转换口令失败...");
                }
            }
            @Override
            public void onFailed() {
                Log.d("token", "转换口令发生错误...");
                // Network failure is reported with a long toast of the shared request-failed
                // string.
                ToastUtils.showLongToast(getApplicationContext(), getString(R.string.net_request_failed));
            }
        }, false, false);
    }

    /**
     * Hides every fragment in the list within the given transaction; any exception is printed and
     * the caller still goes on to show its fragment.
     */
    void hideView(FragmentTransaction transaction) {
        try {
            for (Fragment fragment : fragments) {
                transaction.hide(fragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The target is added to the container on first use, hidden with all others, then shown in the
     * same transaction, so it ends visible and every other page ends hidden.
     */
    void replaceView(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            transaction.add(R.id.fragment_container, fragment);
        }
        hideView(transaction);
        // commitAllowingStateLoss lets a switch run after the state is saved, as from EventBus or
        // onResume, at the cost that the change can be lost if the activity is restored.
        transaction.show(fragment).commitAllowingStateLoss();
    }

    /**
     * Bound to the tab buttons and the member button; each case sets index and shows a page, then
     * the shared lines at the end move the highlight.
     */
    public void onTabClicked(View view) {
        switch (view.getId()) {
            case R.id.tab01:
                index = 0;
                replaceView(fragments.get(0));
                break;
            case R.id.tab02:
                index = 1;
                replaceView(fragments.get(1));
                break;
            case R.id.tab03:
            // The member button goes to the same web page as tab 3, and a logged-in user also gets
            // a refresh of that fragment.
            case R.id.navi_member:
                // index is set before the login check, so without a token the highlight still
                // moves to tab 2 while LoginActivity opens.
                index = 2;
                boolean bLogined = AccountUtil.INSTANCE.hasToken(getBaseContext());
                if (bLogined) {
                    try {
                        replaceView(fragments.get(2));
                        ((BaseFragment)fragments.get(2)).refresh();
                    }catch (Exception ee){
                        ee.printStackTrace();
                    }
                } else {
                    LoginActivity.launch(getBaseContext());
                }
                break;
            case R.id.tab04:
                // Without a token this opens login and leaves before index changes, so the
                // highlight stays where it was.
                if (!AccountUtil.INSTANCE.hasToken(this)){
                    startActivity(LoginActivity.newIntent(this));
                    break;
                }
                index = 3;
                replaceView(fragments.get(3));
                break;
            case R.id.tab05:
                // Tab 4 shows the no-login page at fragment 5 or the mine page at fragment 4,
                // depending on whether a token is stored.
                index = 4;
                if (!AccountUtil.INSTANCE.hasToken(this)) {
                    replaceView(fragments.get(5));
                } else {
                    replaceView(fragments.get(4));
                }
                break;
            default:
                break;
        }

        // For example, moving from home to tab 1 deselects mTabs[0], selects mTabs[1] and stores
        // 1.
        mTabs[currentTabIndex].setSelected(false);// 把当前tab设为未选中状态
        mTabs[index].setSelected(true);// 把当前tab设为选中状态
        currentTabIndex = index;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks login on return to tab 4, so a user who logs in from the no-login page and
        // comes back sees the mine page in its place.
        if (index == 4) {
            if (!AccountUtil.INSTANCE.hasToken(getBaseContext())) {
                replaceView(fragments.get(5));
            } else {
                replaceView(fragments.get(4));
            }
            index = 4;
            // 把当前tab设为未选中状态
            mTabs[currentTabIndex].setSelected(false);
            // 把当前tab设为选中状态
            mTabs[index].setSelected(true);
            currentTabIndex = index;
        }
    }

    /**
     * Created on the first update found, reused by later checks, and cleared only after a download
     * succeeds.
     */
    DialogUpdate mDlgUpdate;
    // 检查更新
    synchronized void checkUpdate() {
        // Fetches the update info with no parameters, parses "data" into UpdateBean with Gson, and
        // shows the dialog only for a newer version; a failed request does nothing.
        HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getCHECK_UPDATE(), null, new IReceivedListener<String>() {
            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    Gson gson = new Gson();
                    UpdateBean bean = gson.fromJson(json.optString("data"), UpdateBean.class);
                    // Compares version codes, for example installed 12 against server 13 shows the
                    // dialog, while 13 against 13 does not; a missing android entry throws and is
                    // caught, so no dialog appears.
                    if (SysUtils.INSTANCE.getVersionCode(AppManager.getAppManager().currentActivity()) < Objects.requireNonNull(bean.getAndroid()).getVersionCode()) {
                        if (null == mDlgUpdate) {
                            mDlgUpdate = new DialogUpdate(AppManager.getAppManager().currentActivity());
                        }

                        mDlgUpdate.setTitle(bean.getAndroid().getTitle());
                        mDlgUpdate.setContent(bean.getAndroid().getContent());
                        mDlgUpdate.setOnClickListener(eBtnName -> {
                            if (eBtnName == DialogUpdate.EBtnName.BTN_CONFIRM) {
                                String url = bean.getAndroid().getUrl();
                                // The package is saved as update.apk in the app's internal files
                                // directory, the file the install step is given.
                                File file = new File(getFilesDir(), "update.apk");
                                // Download success dismisses and drops the dialog before
                                // installing, progress goes to the dialog, and a failure shows its
                                // message while the dialog stays open.
                                Posterman.BeginDownload(url, file.getAbsolutePath(), new PostermanDownloadListener() {
                                    @Override
                                    public void onSucceed() {
                                        mDlgUpdate.dismiss();
                                        mDlgUpdate = null;
                                        SysUtils.INSTANCE.executeInstall(AppManager.getAppManager().currentActivity(), file);
                                    }

                                    @Override
                                    public void onProgress(int progress) {
                                        mDlgUpdate.setProgress(progress);
                                    }

                                    @Override
                                    public void onFailed(String msg) {
                                        ToastPlus.Companion.show(getApplication(), msg, Gravity.CENTER, false);
                                    }
                                });
                            }
                        });

                        mDlgUpdate.show();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 检测并申请清单中声明的权限
     */
    @TargetApi(23)
    private void requestPermissions() {
        // Requests every permission declared in the manifest that is not yet granted; both results
        // are ignored here.
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
            @Override
            public void onGranted() {
            }
            @Override
            public void onDenied(String permission) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go to PermissionsManager first, and request code 666 is also passed on to the
        // fragment at the current index.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        if (requestCode == 666)
            fragments.get(index).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters from EventBus, cancels OkGo requests tagged with this activity, drops
        // pending alias retries in mHandler and shuts down the trade SDK.
        EventBus.getDefault().unregister(this);
        OkGo.getInstance().cancelTag(this);
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        AlibcTradeSDK.destory();
    }

    /**
     * Time in milliseconds of the last back press that showed the exit prompt; 0 makes the first
     * press always prompt.
     */
    private long firstTime = 0L;

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so this activity and its
        // fragments stay alive.
        moveTaskToBack(true);
    }

    @Override
    protected void hideBottomUIMenu() {
        // API 12 to 18 sets the decor view's system UI visibility to the value of View.GONE; API
        // 19 and up hide navigation in immersive mode with a stable full-screen layout and a
        // translucent navigation flag.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    private void getImage() {
        // The response's "data" is a JSON string holding an object whose own "data" is an array
        // string of entries with "thumb" and "url"; each entry is added to linkedList, and one is
        // picked to show.
        httpRequestModel.onGetHttpOkGo(this, UrlBean.INSTANCE.getHOME_DIALOG_IMG(), new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getInt("code") == Code.CODE_OK.getValue()) {

                        obj = new JSONObject(obj.getString("data"));
                        JSONArray arr = new JSONArray(obj.getString("data"));
                        for (int i = 0; i < arr.length(); i++) {
                            obj = arr.optJSONObject(i);
                            Map<String, Object> data = new HashMap<>();
                            data.put("img", obj.getString("thumb"));
                            data.put("url", obj.getString("url"));
                            linkedList.add(data);
                        }

                        if (linkedList.size() > 0) {
                            // The random value is scaled by size minus one and truncated: size 3
                            // gives a value below 2, so index 0 or 1, and size 1 gives 0.
                            int randomIndex = (int) (Math.random() * (linkedList.size() - 1));
                            strUrl = linkedList.get(randomIndex).get("url").toString();
                            homeImageDialog(linkedList.get(randomIndex).get("img").toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err) {

            }
        });
    }

    private void homeImageDialog(String img) {
        // The dialog cannot be cancelled by back or outside touch, so only its view and close
        // actions dismiss it.
        homeImageDialog = new HomeImageDialog(MainActivity.this, img);
        homeImageDialog.setCancelable(false);
        homeImageDialog.settImageShow(v -> {
            //进入查看
            homeImageDialog.dismiss();
            // The view action opens the chosen entry's URL in the goods web page with a fixed
            // title.
            startActivity(GoodsWebViewActivity.newIntent(MainActivity.this, strUrl, "百度一下"));

        });
        homeImageDialog.setCancel(v -> {
            homeImageDialog.dismiss();
        });

        Window window = homeImageDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1;
        // Width is 90 percent of the screen width, for example 972 pixels on a 1080-pixel screen,
        // with the dialog centered and fully opaque.
        lp.width = getResources().getDisplayMetrics().widthPixels * 9 / 10;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        homeImageDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 6001 posts a share result event marked true whatever the result code; request
        // 666 goes to the fragment at the current index.
        if (requestCode == 6001) {
            EventBus.getDefault().post(new WeChatShareResultEvent(true));
        }
        if (requestCode == 666) {
            fragments.get(index).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The empty body means calls through this method leave the transparent status bar set in
     * onInit unchanged.
     */
    @Override
    protected void setStatusBarColor(int colorId) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press shows a prompt and records the time; a second one within 2000 ms
        // exits through AppManager, so presses at 0 and 1500 ms exit while presses at 0 and 2500
        // ms prompt again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - firstTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
                firstTime = System.currentTimeMillis();
            } else {
                AppManager.getAppManager().AppExit(this);
            }
            // Returning true consumes the back key-down, so the default key handling for it does
            // not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Code 0 records "set_tag" as 1 so onInit stops retrying; 6002 schedules another
            // binding with the same alias after 60 seconds; other codes are dropped.
            switch (code) {
                case 0:
                    SharedPreferences.Editor sharedPreferences = CacheData.getLoadCache(MainActivity.this).edit();
                    sharedPreferences.putInt("set_tag", 1);
                    sharedPreferences.apply();
                    break;
                case 6002:
                    // 超时，60秒后重试
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 60 * 1000);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Created during construction on the main thread, so messages run there; the tag set reads
     * "group_tag" when each message is handled, not when it was posted.
     */
    private final Handler mHandler = new Handler((@Nullable Message msg) -> {
        switch (msg.what) {
            case MSG_SET_ALIAS:
                Set<String> tagSet = new HashSet<>();
                tagSet.add(CacheData.getLoadCache(MainActivity.this).getString("group_tag",""));
                JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, tagSet, mAliasCallback);
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    });
}
