/*
 * Shows one of three paged feeds, chosen by the BUNDLE_TYPE argument (1, 2 or 3), in a
 * RecyclerView inside a SmartRefreshLayout; type 1 also shows four category chips that filter the
 * feed. Each feed request shares the page counter and either list (type 1) or list2 (types 2 and
 * 3); page 1 replaces the list and higher pages append to it. Taps in the list adapters arrive as
 * EventBus events, which are registered in onInit and unregistered in onDestroy. Each event checks
 * the item with a share request, then copies a comment, or builds a poster and downloads images on
 * a worker thread. The worker then posts message 1002 to mHandler to open the share dialog, or
 * composes one card per goods item in createShareImage. Files written for a share are tracked in
 * mCacheImages or the static li and deleted after a reported successful share.
 */
package com.torverix.yungougou.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.valravel.soft.tbkcommon.network.HttpRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.soft.valravel.toastplus.ToastPlus;
import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.CircleCatAdapter;
import com.torverix.yungougou.adapter.FriendAdapter;
import com.torverix.yungougou.adapter.FriendHaoHuoAdapter;
import com.torverix.yungougou.adapter.NewUserAdapter;
import com.torverix.yungougou.base.BaseFragment;
import com.torverix.yungougou.bean.CircleCatBean;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.EventBusBean;
import com.torverix.yungougou.bean.FriendBean;
import com.torverix.yungougou.bean.GQBean;
import com.torverix.yungougou.bean.ImageBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.bean.WeChatShareResultEvent;
import com.torverix.yungougou.dialogs.DialogRelationAuth;
import com.torverix.yungougou.dialogs.LoadingProgress;
import com.torverix.yungougou.network.IReceivedListener;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.okhttp.RequestCallBack;
import com.torverix.yungougou.runtimepermissions.PermissionsManager;
import com.torverix.yungougou.runtimepermissions.PermissionsResultAction;
import com.torverix.yungougou.ui.AuthStartActivity;
import com.torverix.yungougou.ui.BindInvitActivity;
import com.torverix.yungougou.ui.GoodsWebViewActivity;
import com.torverix.yungougou.ui.LoginActivity;
import com.torverix.yungougou.ui.RegisterActivity;
import com.torverix.yungougou.ui.TKApplication;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.DialogCreator;
import com.torverix.yungougou.utils.ImageUtils;
import com.torverix.yungougou.utils.QRbuilder;
import com.torverix.yungougou.utils.ScreenUtils;
import com.torverix.yungougou.utils.ToastUtils;
import com.torverix.yungougou.view.HaoHuoShareDialogShow;
import com.torverix.yungougou.view.ShareDialogShow;
import com.xu.my_library.ShareManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onInit uses mRefreshLayout and mRecyclerView, so onGetInstance must already have stored them
 * from the inflated view.
 */
public class FragmentChildCircle extends BaseFragment {
    /**
     * Shared by every share branch of FragmentCircleEvent, so a newer authorization dialog
     * replaces the reference to an older one. onResume dismisses whichever one is still showing.
     */
    DialogRelationAuth authDialog;
    /**
     * Static, so the instance cached by oldInstance is kept across activities until the process
     * ends.
     */
    static FragmentChildCircle sHome;
    /**
     * Built in inView with the text 图片生成中. disMissDialog dereferences it without a null check, so
     * inView must run before onResume.
     */
    private Dialog dialog;
    /**
     * Computed once at class load from external storage plus DCIM/Camera. The file paths below
     * come from UrlBean.INSTANCE.getTEMP_DIR(), and saveBitmapToGallery declares a local variable
     * with the same name that hides this field.
     */
    public static final String TEMP_DIR = Environment.getExternalStorageDirectory() + File.separator
            + Environment.DIRECTORY_DCIM + File.separator + "Camera";

    /**
     * The type is stored under BUNDLE_TYPE and read back in onInit. The values 1, 2 and 3 select a
     * feed, adapter and request method; any other value leaves the list without an adapter or
     * request.
     */
    public static FragmentChildCircle newInstance(int type) {
        FragmentChildCircle instance = new FragmentChildCircle();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_TYPE, type);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * A lazily created shared instance of the first tab (好物圈), checked twice under the class lock.
     */
    public static FragmentChildCircle oldInstance() {
        if (sHome == null) {
            synchronized (FragmentChildCircle.class) {
                if (sHome == null) {
                    // Always built with type 1, so the cached instance shows the chip-filtered
                    // feed.
                    sHome = newInstance(1);

                }
            }
        }
        return sHome;
    }

    public static final String BUNDLE_TYPE = "BUNDLE_TYPE";
    /**
     * Starts at 1 and is overwritten in onInit from the arguments. It decides the adapter, the
     * request method and the branch taken when parsing rows.
     */
    private int _PAGE_INDEX = 1; //页面类型
    private View mView;
    SmartRefreshLayout mRefreshLayout;
    RecyclerView mRecyclerView, mRlvCat;
    private List<FriendBean> list;
    /**
     * page is 1-based. A refresh or a chip tap resets it to 1, and load-more increments it before
     * the request, so every request method reads the page it should fetch from this field.
     */
    private int page = 1, totalPage;
    private int catIndex; // the chosen chip's type, kept for load-more and refresh
    /**
     * Rebuilt on every initSecondTab call from the current page and token.
     */
    private String strUrl = "";
    private FriendAdapter friendAdapter;
    /**
     * Set only by the FragmentCircleShare branch, and read by ShareNum and by the share dialog
     * actions. The FragmentCircleJx and FragmentCircleHaoHuoShare branches declare their own local
     * strId, which leaves this field unchanged.
     */
    private String strId;
    private int total_num = 0;
    private ShareDialogShow shareDialogShow;
    private ShareManager shareManager;
    /**
     * Text copied to the clipboard when a share button is pressed. Each share branch sets it from
     * the event content. getKouLing uses a local variable with the same name and leaves this field
     * unchanged.
     */
    private String copy_content = "";
    /**
     * Carries the second-tab feed request and the getKouLing request; the other calls go through
     * HttpRequest.INSTANCE.
     */
    private HttpRequestModel httpRequestModel = new HttpRequestModel();
    private String imagePath;
    /**
     * URL list of the entry being shared. It is assigned on the main thread and then read by the
     * worker thread that downloads the files.
     */
    ArrayList<String> images;
    private ArrayList<String> newArrayList;
    /**
     * Holds the rows for tabs 2 and 3. friendHaoHuoAdapter and mNewUserAdapter are both built on
     * this one list, and a fragment attaches only one of them.
     */
    private List<FriendBean> list2;
    private FriendHaoHuoAdapter friendHaoHuoAdapter;
    /**
     * Holds absolute paths of the files written for the current share. Each share flow clears it
     * before its worker thread adds to it. The share dialog actions read it, and
     * WeChatShareResultEvent deletes the files it names.
     */
    LinkedList<String> mShareImages = new LinkedList<>();
    final LinkedList<String> mCacheImages = new LinkedList<>();
    NewUserAdapter mNewUserAdapter;
    private HaoHuoShareDialogShow haoHuoShareDialogShow;
    ProgressDialog mProgressDialog;
    private LoadingProgress loadingProgress;

    /**
     * Becomes true once storage access is known to be granted, and nothing in this class sets it
     * back to false. The FragmentCircleShare branch runs only while it is true; otherwise it opens
     * the settings prompt.
     */
    private boolean WritePermission = false;
    /**
     * Index 0 is the only entry checked or requested. Request code 666 ties this request to
     * onRequestPermissionsResult and onActivityResult.
     */
    private String[] permission = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    protected void onGetInstance(View view) {
        mView = view;
        mRefreshLayout = view.findViewById(R.id.srl);
        mRecyclerView = view.findViewById(R.id.rcl_circle);
    }

    /**
     * The progress dialog is made non-cancelable in resetProgressDialog, so this listener is the
     * only way the back key hides it. Returning false lets the dialog still process the key.
     */
    private DialogInterface.OnKeyListener onKeyListener = (dialog, keyCode, event) -> {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismissDialog();
        }

        return false;
    };

    @Override
    protected int onGetViewResId() {
        return R.layout.fragment_circle_child;
    }

    @Override
    protected void onInit(View view) {
        // Resets a static flag on GoodsWebViewActivity every time this fragment is initialised.
        GoodsWebViewActivity.isOpen = false;
        // EventBus rejects a second registration of the same subscriber, so onInit must run at
        // most once per instance before the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // Requires arguments to be present; instances from newInstance always have them.
        _PAGE_INDEX = getArguments().getInt(BUNDLE_TYPE);
        // Created here before inView, because the adapters built there keep these exact list
        // objects. The request handlers then only clear and add to them, and never replace them.
        list = new ArrayList<FriendBean>();
        list2 = new LinkedList<FriendBean>();
        newArrayList = new ArrayList<String>();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {   //API 23
            // View.setOnScrollChangeListener exists only from API 23, which is why it is guarded.
            // The listener only logs the vertical offset.
            mRefreshLayout.setOnScrollChangeListener(new FragmentChildCircle.ScrollListener());
        }
        mRlvCat = (RecyclerView) view.findViewById(R.id.rlv_cat);
        // Only the type 1 feed uses the category chips; the other types hide the chip row
        // entirely.
        if (_PAGE_INDEX == 1) mRlvCat.setVisibility(View.VISIBLE);
        else mRlvCat.setVisibility(View.GONE);
        inView();
    }

    private void inView() {
        // On API 23 and later, storage access must be requested at runtime with code 666. Below
        // that it is granted at install time, so the flag is set at once.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {   //API 23以上获取存储权限
            if (ContextCompat.checkSelfPermission(getActivity(), permission[0]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), permission, 666);
            } else {
                WritePermission = true;
            }
        } else {
            WritePermission = true;
        }
        // Cancelable, unlike the progress dialog. Within this class it is only dismissed in
        // onResume, through disMissDialog.
        dialog = DialogCreator.createLoadingDialog(getActivity(), "图片生成中");
        dialog.setCancelable(true);

        /**
         * 列表
         */
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Creates mProgressDialog at once, so later show and reset calls find it already built.
        resetProgressDialog();
        linearLayoutManager.setReverseLayout(false);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRefreshLayout.setOnRefreshLoadMoreListener(mOnRefreshLoadMoreListener);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // All three adapters are created, but only the one matching _PAGE_INDEX is attached below.
        friendAdapter = new FriendAdapter(getActivity(), list);
        friendHaoHuoAdapter = new FriendHaoHuoAdapter(getActivity(), list2);
        mNewUserAdapter = new NewUserAdapter(getContext(), list2);
        // The first load runs with page still 1, so it replaces the list. Tab 1 starts with type
        // 0, which matches the 全部 chip that is checked by default.
        if (_PAGE_INDEX == 1) {   //好物圈
            mRecyclerView.setAdapter(friendAdapter);
            initFirstTab(0);
        } else if (_PAGE_INDEX == 2) {  //特惠购
            mRecyclerView.setAdapter(friendHaoHuoAdapter);
            initSecondTab();
        } else if (_PAGE_INDEX == 3) {  //新手学堂
            mRecyclerView.setAdapter(mNewUserAdapter);
            initThirdTab();
        }

        /**
         * Tab切换
         */
        mRlvCat.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Throws if the fragment has no context at this point.
        CircleCatAdapter mCatAdapater = new CircleCatAdapter(Objects.requireNonNull(getContext()));
        CircleCatBean mCat1 = new CircleCatBean();
        CircleCatBean mCat2 = new CircleCatBean();
        CircleCatBean mCat3 = new CircleCatBean();
        CircleCatBean mCat4 = new CircleCatBean();
        mCat1.setName("全部");
        // Only the first chip starts checked, matching the unfiltered first request made above.
        mCat1.setChecked(true);
        mCat2.setName("淘宝");
        mCat3.setName("拼多多");
        mCat4.setName("京东");
        mCatAdapater.add(mCat1);
        mCatAdapater.add(mCat2);
        mCatAdapater.add(mCat3);
        mCatAdapater.add(mCat4);
        // A request is made only when the tapped chip reports checked. page is reset to 1 so the
        // response replaces the list. Chip to type: 全部 0, 淘宝 1, 拼多多 3, 京东 2.
        mCatAdapater.setOnClickListener((item) -> {
            // The dialog is shown before the checked test. The response handlers of initFirstTab
            // hide it again through resetProgressDialog, in finally or in onFailed.
            showProgressDialog();
            page = 1;
            if (item.getChecked() && item.getName().equals("淘宝")) {
                initFirstTab(1);
            } else if (item.getChecked() && item.getName().equals("拼多多")) {
                initFirstTab(3);
            } else if (item.getChecked() && item.getName().equals("京东")) {
                initFirstTab(2);
            } else if (item.getChecked() && item.getName().equals("全部")) {
                initFirstTab(0);
            }
        });
        // Chips exist only on this adapter, so a type 2 or 3 fragment still builds them even
        // though the row is hidden.
        mRlvCat.setAdapter(mCatAdapater);
    }

    /**
     * 进度条
     */
    synchronized void resetProgressDialog() {
        // Despite its name, this hides the dialog. It creates the dialog on the first call,
        // dismisses it, and restores the message and the non-cancelable setting. It is also called
        // from worker threads in the share dialog actions, and it shares the fragment lock with
        // showProgressDialog. Any exception is swallowed, so callers never see a failure.
        try {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(getContext());
            }
            mProgressDialog.dismiss();
            mProgressDialog.setMessage("正在加载中,请稍等...");
            mProgressDialog.setCancelable(false);
        } catch (Exception ex) {

        }
    }

    /**
     * Always resets first, so the dialog shown carries the standard message. The back-key listener
     * is attached after show so the progress dialog can be closed.
     */
    synchronized void showProgressDialog() {
        try {
            resetProgressDialog();
            mProgressDialog.show();
            mProgressDialog.setOnKeyListener(onKeyListener);
        } catch (Exception ex) {
        }
    }

    /**
     * Does nothing while the activity is finishing. It dereferences getActivity(), so the fragment
     * must still be attached.
     */
    public void dismissDialog() {
        if (getActivity().isFinishing()) {
            return;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 好物圈Tab
     *
     * @param index
     */
    void initFirstTab(int index) {
        // index 0 sends an empty search, which means all types. Any other index sends
        // "type:<index>"; for example, the 京东 chip sends "type:2". The field page decides which
        // page is requested.
        catIndex = index;
        // A LinkedHashMap keeps the parameters in insertion order: page, token, orderBy=show_at,
        // sortedBy=desc, then search. The token falls back to UrlBean's default when none is
        // cached.
        Map<String, String> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put("page", String.valueOf(page));
        linkedHashMap.put("token", CacheData.getLoadCache(getActivity()).getString("token", UrlBean.INSTANCE.getTOKEN()));
        linkedHashMap.put("orderBy", "show_at");
        linkedHashMap.put("sortedBy", "desc");
        if (index == 0) {
            linkedHashMap.put("search", "");
        } else {
            linkedHashMap.put("search", "type:" + index);
        }
        HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getJING_XUAN(), linkedHashMap, new IReceivedListener<String>() {
            @Override
            public void onSucceed(String content) {
                // Both indicators are stopped whichever gesture started the request, so one
                // handler serves refresh, load-more and chip taps.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int code = jsonObject.getInt("code");
                    // Only the OK code is parsed. getString turns the nested data object into JSON
                    // text, which is parsed again to reach meta.pagination.total_pages and the
                    // data array.
                    if (code == Code.CODE_OK.getValue()) {
                        JSONObject json = new JSONObject(jsonObject.getString("data"));
                        JSONObject metaJson = new JSONObject(json.getString("meta"));
                        JSONObject paginationJson = new JSONObject(metaJson.getString("pagination"));
                        totalPage = paginationJson.getInt("total_pages");
                        JSONArray jsonArray = new JSONArray(json.getString("data"));
                        // On page 1 the old rows are dropped so a refresh or chip change replaces
                        // the feed. On later pages rows are appended; for example, 10 rows on page
                        // 1 and 10 on page 2 give 20 rows.
                        if (page == 1) list.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            FriendBean friendBean = new FriendBean();
                            JSONObject jsonObjectInfo = jsonArray.optJSONObject(i);
                            friendBean.setId(jsonObjectInfo.getString("id"));
                            // In this branch each row takes the app name as author, plus content,
                            // two comments, type, rate, price, share count and show time.
                            if (_PAGE_INDEX == 1) {
                                friendBean.setName(getString(R.string.app_name));
                                friendBean.setContent(jsonObjectInfo.getString("content"));
                                friendBean.setItem_id(jsonObjectInfo.getString("itemid"));
                                friendBean.setComment1(jsonObjectInfo.getString("comment1"));
                                friendBean.setComment2(jsonObjectInfo.getString("comment2"));
                                friendBean.setType(jsonObjectInfo.optString("type"));
                                friendBean.setCommission_rate(jsonObjectInfo.optString("commission_rate"));
                                // A missing final_price comes back from optString as an empty
                                // string, and parseFloat then throws. The outer catch shows 数据异常
                                // and abandons the rest of the page, and rows added before the
                                // throw are not followed by a notify.
                                friendBean.setFinal_price(Float.parseFloat(jsonObjectInfo.optString("final_price")));
                                friendBean.setIcon("");
                                friendBean.setNumber(jsonObjectInfo.getInt("shares"));
                                friendBean.setSend_time(jsonObjectInfo.getString("show_at"));
                                //初始化小图和大图
                                ArrayList<String> mArrList = new ArrayList<>();
                                // This local list hides the field list only until the end of this
                                // block.
                                List<ImageBean> list = new ArrayList<>();
                                String pic_url = jsonObjectInfo.optString("pic_url");
                                // optString yields an empty string when the key is absent, so the
                                // length test skips absent or very short values such as "[]". A
                                // longer value must be JSON array text, or the JSONException
                                // abandons the page.
                                if (pic_url != null && pic_url.length() > 5) {
                                    JSONArray pic_urlArr = new JSONArray(pic_url);
                                    for (int j = 0; j < pic_urlArr.length(); j++) {
                                        mArrList.add(pic_urlArr.optString(j));
                                        ImageBean image_bean = new ImageBean();
                                        image_bean.setImg(pic_urlArr.optString(j));
                                        list.add(image_bean);
                                    }
                                }
                                friendBean.setArrayList(mArrList);
                                friendBean.setList(list);
                            } else {
                                friendBean.setItem_id(jsonObjectInfo.getString("itemid"));
                                friendBean.setName(jsonObjectInfo.getString("title"));
                                friendBean.setContent(jsonObjectInfo.getString("text"));
                                friendBean.setNumber(jsonObjectInfo.getInt("shares"));
                                friendBean.setSend_time(jsonObjectInfo.getString("start_time"));
                                friendBean.setIcon(jsonObjectInfo.getString("app_hot_image"));

                                //初始化小图
                                JSONArray array = new JSONArray(jsonObjectInfo.getString("items"));
                                ArrayList<String> mArrList = new ArrayList<>();
                                List<ImageBean> list = new ArrayList<>();
                                // Each item must carry pic_url, itemid, final_price and type.
                                // getString throws on any missing key, which abandons the whole
                                // page.
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject obj = array.optJSONObject(j);
                                    mArrList.add(obj.getString("pic_url"));
                                    ImageBean image_bean = new ImageBean(); //单个图片的实体类
                                    image_bean.setImg(obj.getString("pic_url"));
                                    image_bean.setId(obj.getString("itemid"));
                                    image_bean.setPrice(obj.getString("final_price"));
                                    image_bean.setType(obj.getString("type"));
                                    list.add(image_bean); //实体类保存到集合中
                                }
                                friendBean.setArrayList(mArrList);
                                friendBean.setList(list);//将集合保存到大类中
                            }
                            // Outside the inner blocks, list again names the field, so each row is
                            // appended to the feed and not to the image list.
                            list.add(friendBean);
                        }
                        // Reached only when every row parsed. After a mid-page failure, the rows
                        // already added appear only at the next notify.
                        friendAdapter.notifyDataSetChanged();
                    } else {
                        // A non-OK code shows the server message and sets no-more-data, so further
                        // pull-up loads stop.
                        ToastUtils.showShortToast(getActivity(), jsonObject.optString("message"));
                        mRefreshLayout.setNoMoreData(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(getActivity(), "数据异常");
                } finally {
                    // Runs on both the success path and the parse-failure path, so the chip-tap
                    // progress dialog is always hidden.
                    resetProgressDialog();
                }
            }

            @Override
            public void onFailed() {
                // Hides the dialog, stops refresh and marks no more data. page keeps the value it
                // had when the request was made.
                resetProgressDialog();
                ToastUtils.showShortToast(getActivity(), R.string.net_request_failed);
                mRefreshLayout.setNoMoreData(true);
                mRefreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 特卖界面
     */
    void initSecondTab() {
        // Builds the query by hand with page, token, orderBy=id and sortedBy=desc; for page 2 the
        // query begins ?page=2&token=. The token falls back to UrlBean's default when none is
        // cached.
        strUrl = UrlBean.INSTANCE.getGOOD_GOODSTAB() + "?page=" + page + "&token=" + CacheData.getLoadCache(getActivity()).getString("token", UrlBean.INSTANCE.getTOKEN()) + "&orderBy=id&sortedBy=desc";    //显示界面
        // Goes through HttpRequestModel with the activity, unlike the other two feeds.
        httpRequestModel.onGetHttpOkGo(getActivity(), strUrl, new RequestCallBack() {
            @Override
            public void onSuccess(String info) {
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    int code = jsonObject.getInt("code");
                    if (code == Code.CODE_OK.getValue()) {
                        JSONObject json = new JSONObject(jsonObject.getString("data"));
                        JSONObject metaJson = new JSONObject(json.getString("meta"));
                        JSONObject paginationJson = new JSONObject(metaJson.getString("pagination"));
                        totalPage = paginationJson.getInt("total_pages");

                        JSONArray jsonArray = new JSONArray(json.getString("data"));
                        // Clears on page 1 only, matching the replace-or-append rule of the first
                        // feed.
                        if (page == 1) list2.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            FriendBean friendBean = new FriendBean();
                            JSONObject jsonObjectInfo = jsonArray.optJSONObject(i);
                            friendBean.setId(jsonObjectInfo.getString("id"));
                            if (_PAGE_INDEX == 1) {
                                friendBean.setName("云购购");
                                friendBean.setContent(jsonObjectInfo.getString("content"));
                                friendBean.setItem_id(jsonObjectInfo.getString("itemid"));
                                friendBean.setComment1(jsonObjectInfo.getString("comment1"));
                                friendBean.setComment2(jsonObjectInfo.getString("comment2"));
                                friendBean.setIcon("");
                                friendBean.setNumber(jsonObjectInfo.getInt("shares"));
                                friendBean.setSend_time(jsonObjectInfo.getString("show_at"));
                                //初始化小图和大图
                                ArrayList<String> mArrList = new ArrayList<>();
                                List<ImageBean> list = new ArrayList<>();
                                String pic_url = jsonObjectInfo.optString("pic_url");
                                if (pic_url != null && pic_url.length() > 5) {
                                    JSONArray pic_urlArr = new JSONArray(pic_url);
                                    for (int j = 0; j < pic_urlArr.length(); j++) {
                                        mArrList.add(pic_urlArr.optString(j));
                                        ImageBean image_bean = new ImageBean();
                                        image_bean.setImg(pic_urlArr.optString(j));
                                        list.add(image_bean);
                                    }
                                }
                                friendBean.setArrayList(mArrList);
                                friendBean.setList(list);
                            } else {
                                // Rows here take title, text, share count, start time, hot image
                                // and rate, and no item_id. The FragmentCircleHaoHuoShare flow
                                // reads each ImageBean's id instead.
                                friendBean.setName(jsonObjectInfo.getString("title"));
                                friendBean.setContent(jsonObjectInfo.getString("text"));
                                friendBean.setNumber(jsonObjectInfo.getInt("shares"));
                                friendBean.setSend_time(jsonObjectInfo.getString("start_time"));
                                friendBean.setIcon(jsonObjectInfo.getString("app_hot_image"));
                                friendBean.setCommission_rate(jsonObjectInfo.optString("commission_rate"));

                                //初始化小图和大图
                                JSONArray array = new JSONArray(jsonObjectInfo.getString("items"));
                                ArrayList<String> mArrList = new ArrayList<>();
                                List<ImageBean> list = new ArrayList<>();
                                // Each entry in items becomes one ImageBean with image URL, id,
                                // price and type; these ids drive the per-item share requests.
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject obj = array.optJSONObject(j);
                                    mArrList.add(obj.getString("pic_url"));
                                    ImageBean image_bean = new ImageBean(); //单个图片的实体类
                                    image_bean.setImg(obj.getString("pic_url"));
                                    image_bean.setId(obj.getString("itemid"));
                                    image_bean.setPrice(obj.getString("final_price"));
                                    image_bean.setType(obj.getString("type"));
                                    list.add(image_bean); //实体类保存到集合中
                                }
                                friendBean.setArrayList(mArrList);
                                friendBean.setList(list);
                            }
                            list2.add(friendBean);
                        }
                        // Refreshes the adapter attached for tab 2, which reads list2.
                        friendHaoHuoAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShortToast(getActivity(), jsonObject.optString("message"));
                        mRefreshLayout.setNoMoreData(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(getActivity(), "数据异常");
                }
            }

            @Override
            public void onError(String info) {
                // On a network error the dialog is left as is; only refresh stops and no-more-data
                // is set.
                ToastUtils.showShortToast(getActivity(), "网络异常");
                mRefreshLayout.setNoMoreData(true);
                mRefreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 新手学堂
     */
    void initThirdTab() {
        // Uses the same endpoint and parameters as the first feed but sends no search key.
        Map<String, String> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put("page", String.valueOf(page));
        linkedHashMap.put("token", CacheData.getLoadCache(getActivity()).getString("token", UrlBean.INSTANCE.getTOKEN()));
        linkedHashMap.put("orderBy", "show_at");
        linkedHashMap.put("sortedBy", "desc");
        HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getJING_XUAN(), linkedHashMap, new IReceivedListener<String>() {
            @Override
            public void onSucceed(String content) {
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int code = jsonObject.getInt("code");
                    if (code == Code.CODE_OK.getValue()) {
                        JSONObject json = new JSONObject(jsonObject.getString("data"));
                        JSONObject metaJson = new JSONObject(json.getString("meta"));
                        JSONObject paginationJson = new JSONObject(metaJson.getString("pagination"));
                        totalPage = paginationJson.getInt("total_pages");

                        JSONArray jsonArray = new JSONArray(json.getString("data"));
                        // Same replace-or-append rule, applied to list2.
                        if (page == 1) list2.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            FriendBean friendBean = new FriendBean();
                            JSONObject jsonObjectInfo = jsonArray.optJSONObject(i);
                            friendBean.setId(jsonObjectInfo.getString("id"));
                            // Only a type 3 fragment calls this, so its rows are filled with the
                            // first-feed fields and the app name.
                            if (_PAGE_INDEX == 3) {
                                friendBean.setName(getString(R.string.app_name));
                                friendBean.setContent(jsonObjectInfo.getString("content"));
                                friendBean.setItem_id(jsonObjectInfo.getString("itemid"));
                                friendBean.setComment1(jsonObjectInfo.getString("comment1"));
                                friendBean.setComment2(jsonObjectInfo.getString("comment2"));
                                friendBean.setCommission_rate(jsonObjectInfo.optString("commission_rate"));
                                // A missing or non-numeric final_price throws here, and the whole
                                // page is abandoned as in initFirstTab.
                                friendBean.setFinal_price(Float.parseFloat(jsonObjectInfo.optString("final_price")));
                                friendBean.setIcon("");
                                friendBean.setNumber(jsonObjectInfo.getInt("shares"));
                                friendBean.setSend_time(jsonObjectInfo.getString("show_at"));
                                //初始化小图和大图
                                ArrayList<String> mArrList = new ArrayList<>();
                                List<ImageBean> list = new ArrayList<>();
                                String pic_url = jsonObjectInfo.optString("pic_url");
                                if (pic_url != null && pic_url.length() > 5) {
                                    JSONArray pic_urlArr = new JSONArray(pic_url);
                                    for (int j = 0; j < pic_urlArr.length(); j++) {
                                        mArrList.add(pic_urlArr.optString(j));
                                        ImageBean image_bean = new ImageBean();
                                        image_bean.setImg(pic_urlArr.optString(j));
                                        list.add(image_bean);
                                    }
                                }
                                friendBean.setArrayList(mArrList);
                                friendBean.setList(list);
                            } else {
                                friendBean.setItem_id(jsonObjectInfo.getString("itemid"));
                                friendBean.setName(jsonObjectInfo.getString("title"));
                                friendBean.setContent(jsonObjectInfo.getString("text"));
                                friendBean.setNumber(jsonObjectInfo.getInt("shares"));
                                friendBean.setSend_time(jsonObjectInfo.getString("start_time"));
                                friendBean.setIcon(jsonObjectInfo.getString("app_hot_image"));
                                //初始化小图
                                JSONArray array = new JSONArray(jsonObjectInfo.getString("items"));
                                ArrayList<String> mArrList = new ArrayList<>();
                                List<ImageBean> list = new ArrayList<>();
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject obj = array.optJSONObject(j);
                                    mArrList.add(obj.getString("pic_url"));
                                    ImageBean image_bean = new ImageBean(); //单个图片的实体类
                                    image_bean.setImg(obj.getString("pic_url"));
                                    image_bean.setId(obj.getString("itemid"));
                                    image_bean.setPrice(obj.getString("final_price"));
                                    image_bean.setType(obj.getString("type"));
                                    list.add(image_bean); //实体类保存到集合中
                                }
                                friendBean.setArrayList(mArrList);
                                friendBean.setList(list);//将集合保存到大类中
                            }
                            list2.add(friendBean);
                        }
                        // Notifies the adapter attached for tab 3, which reads list2.
                        mNewUserAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShortToast(getActivity(), jsonObject.optString("message"));
                        mRefreshLayout.setNoMoreData(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(getActivity(), "数据异常");
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.showShortToast(getActivity(), R.string.net_request_failed);
                mRefreshLayout.setNoMoreData(true);
                mRefreshLayout.finishRefresh();
            }
        });
    }

    private OnRefreshLoadMoreListener mOnRefreshLoadMoreListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            // Incremented before the request, so after the first load at page 1 a pull-up fetches
            // page 2.
            page++;
            if (_PAGE_INDEX == 1) {
                // Reuses the last chosen chip's type, so pages after the first stay filtered.
                initFirstTab(catIndex);
            } else if (_PAGE_INDEX == 2) { //特惠购
                initSecondTab();
            } else if (_PAGE_INDEX == 3) {  //新手学堂
                initThirdTab();
            }
        }

        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // Page 1 makes the response handler clear the list before adding rows.
            page = 1;
            if (_PAGE_INDEX == 1) {
                initFirstTab(catIndex);
            } else if (_PAGE_INDEX == 2) { //特惠购
                initSecondTab();
            } else if (_PAGE_INDEX == 3) {  //新手学堂
                initThirdTab();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onInit.
        EventBus.getDefault().unregister(this);
        // Drops messages already queued. A worker thread that finishes later can still send 1002,
        // and the isAdded test in the handler keeps it from opening a dialog.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs dialog to exist, so inView must have run first.
        disMissDialog();
        // Closes an authorization dialog that is still open when the user returns from another
        // screen, for example AuthStartActivity.
        if (authDialog != null && authDialog.isShowing()) {
            authDialog.dismiss();
        }
    }

    /**
     * Runs on the main thread. It dispatches on view_name to four flows, and each one needs a
     * cached token; without one it opens LoginActivity. flag is the tapped row's index into list
     * or list2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void FragmentCircleEvent(EventBusBean eventBusBean) {
        String token = "";
        if (eventBusBean.getView_name().equals("FragmentCircleJx")) {
            token = CacheData.getLoadCache(getContext()).getString("token", "");
            if (!TextUtils.isEmpty(token)) {
                // A flag at or past the end of list is ignored silently.
                if (list.size() <= eventBusBean.getFlag()) return;
                // This local strId hides the field, so ShareNum and the dialogs never see this id.
                String strId = list.get(eventBusBean.getFlag()).getItem_id();
                if (TextUtils.isEmpty(token)) {
                    startActivity(LoginActivity.newIntent(getContext()));
                } else {
                    // Hidden by getKouLing's finally or error path, or by onFailed below.
                    showProgressDialog();
                    Map<String, String> linkedHashMap = new LinkedHashMap<>();
                    linkedHashMap.put("item_id", strId);
                    // Always reports type 1 here, unlike the FragmentCircleShare branch, which
                    // sends the row's own type.
                    linkedHashMap.put("type", "1");
                    linkedHashMap.put("token", CacheData.getLoadCache(getContext()).getString("token", ""));
                    HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getGOODS_SHARE(), linkedHashMap, new IReceivedListener<String>() {
                        @Override
                        public void onSucceed(String content) {
                            try {
                                JSONObject object = new JSONObject(content);
                                int code = object.optInt("code");
                                String error_strMsg = object.optString("message");
                                // Passes the row index on so getKouLing can read that row's first
                                // comment.
                                if (code == Code.CODE_OK.getValue()) {
                                    getKouLing(strId, eventBusBean.getFlag());
                                } else if (code == Code.CODE_TOKEN_WRONG.getValue()) {
                                    startActivity(LoginActivity.newIntent(getContext()));
                                } else if (code == Code.CODE_NO_BIND_PHONE.getValue()) {
                                    startActivity(new Intent(getContext(), RegisterActivity.class));
                                } else if (code == Code.CODE_NO_BIND_SUPER.getValue()) {
                                    startActivity(new Intent(getContext(), BindInvitActivity.class));
                                } else if (code == 4005) {
                                    // While an authorization dialog is showing, this branch returns
                                    // without stacking another; a dismissed one is built anew.
                                    if (authDialog != null && authDialog.isShowing()) return;
                                    authDialog = new DialogRelationAuth(Objects.requireNonNull(getActivity()));
                                    authDialog.setCancelable(false);
                                    authDialog.setOnCancelClickListener(view -> {
                                        authDialog.dismiss();
                                    });
                                    // data in this reply is the authorization URL. Without an
                                    // AlibcLogin session openId, login runs first and opens
                                    // AuthStartActivity when it succeeds; otherwise
                                    // AuthStartActivity opens directly.
                                    authDialog.setOnConfirmClickListener((view) -> {
                                        String oauthUrl = object.optString("data");
                                        Session session = AlibcLogin.getInstance().getSession();
                                        if (session.openId == null || session.openId.length() < 1) {
                                            login(oauthUrl);
                                        } else {
                                            try {
                                                startActivity(AuthStartActivity.newIntent(getContext(), oauthUrl));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    Window dialogWindow = authDialog.getWindow();
                                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                    lp.alpha = 1.0f;
                                    // Integer arithmetic multiplies before dividing, so a 1080 px
                                    // wide screen gives 1080 * 9 / 10 = 972 px.
                                    lp.width = getResources().getDisplayMetrics().widthPixels * 9 / 10;
                                    dialogWindow.setGravity(Gravity.CENTER);
                                    dialogWindow.setAttributes(lp);
                                    authDialog.show();
                                } else {
                                    ToastUtils.showLongToast(getContext(), error_strMsg);
                                }
                            } catch (Exception ex) {
                                // A malformed reply is shown to the user as the exception message.
                                ToastUtils.showLongToast(getContext(), ex.getMessage());
                            }

                        }

                        @Override
                        public void onFailed() {
                            // Hides the progress dialog shown before the request.
                            resetProgressDialog();
                            ToastUtils.showLongToast(getContext(), R.string.net_request_failed);
                        }
                    });

                }
            } else {
                startActivity(LoginActivity.newIntent(getContext()));
            }
        } else if (eventBusBean.getView_name().equals("FragmentCircleShare")) {
            // Needs storage access because the poster and downloads are written to files; without
            // it the settings prompt opens.
            if (WritePermission) {
                token = CacheData.getLoadCache(getContext()).getString("token", "");
                if (!TextUtils.isEmpty(token)) {
                    // The row is read before the request; the index is checked again in the reply
                    // because the list may have been replaced meanwhile.
                    FriendBean friendBean = list.get(eventBusBean.getFlag());
                    // Stores the id in the field, so ShareNum reports this item when a share
                    // button is pressed later.
                    strId = friendBean.getItem_id();
                    if (TextUtils.isEmpty(token)) {
                        startActivity(LoginActivity.newIntent(getContext()));
                    } else {
                        showProgressDialog();
                        Map<String, String> linkedHashMap = new LinkedHashMap<>();
                        linkedHashMap.put("item_id", strId);
                        linkedHashMap.put("type", friendBean.getType());
                        linkedHashMap.put("token", CacheData.getLoadCache(getContext()).getString("token", ""));
                        HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getGOODS_SHARE(), linkedHashMap, new IReceivedListener<String>() {
                            @Override
                            public void onSucceed(String content) {
                                try {
                                    JSONObject object = new JSONObject(content);
                                    int code = object.optInt("code");
                                    String error_strMsg = object.optString("message");
                                    JSONObject data = object.optJSONObject("data");
                                    // data may be absent, in which case is_activity counts as 0.
                                    // The value 2 is checked before the code, so even an OK reply
                                    // with is_activity 2 ends with the coupon-gone message.
                                    int is_activity = data == null ? 0 : data.optInt("is_activity");
                                    //券抢空
                                    if (is_activity == 2) {
                                        resetProgressDialog();
                                        ToastPlus.Companion.show(getContext(), "券已抢空,下次早点抢购喔!", 17, false);
                                    } else {
                                        if (code == Code.CODE_OK.getValue()) {
                                            copy_content = eventBusBean.getContent();
                                            // A refresh while the request was in flight may have
                                            // shortened list, so the index is checked again.
                                            if (eventBusBean.getFlag() < list.size()) {
                                                FriendBean bean = list.get(eventBusBean.getFlag());
                                                // The bean's first image is not downloaded below,
                                                // because the poster takes that first slot.
                                                images = bean.getArrayList();
                                                // Cleared on the main thread before the worker
                                                // starts filling it.
                                                mCacheImages.clear();
                                                Map<String, String> linkedHashMap = new LinkedHashMap<>();
                                                linkedHashMap.put("itemid", friendBean.getItem_id());
                                                linkedHashMap.put("type", friendBean.getType());
                                                // The token comes from CacheData.getToken with the
                                                // application context, not from the load cache used
                                                // elsewhere.
                                                linkedHashMap.put("token", CacheData.getToken(TKApplication.getContext()));
                                                // The coupon details provide the poster text, the
                                                // main picture URL and the share.url placed in the
                                                // QR code.
                                                HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getCOUPON_DETAIL(), linkedHashMap, new IReceivedListener<String>() {
                                                    @Override
                                                    public void onSucceed(String content) {
                                                        try {
                                                            JSONObject object = new JSONObject(content);
                                                            int code = object.optInt("code");
                                                            String error_strMsg = object.optString("message");
                                                            if (code == Code.CODE_OK.getValue()) {
                                                                //生成海报存储分享
                                                                new Thread(() -> {
                                                                    // Runs on a new thread because Glide's blocking
                                                                    // get() may not be called on the main thread. Any
                                                                    // exception is only printed, so no 1002 is sent and
                                                                    // the progress dialog stays up.
                                                                    try {
                                                                        JSONObject dataJSON = object.optJSONObject("data");
                                                                        String shopType = dataJSON.optString("shop_type");
                                                                        String type = dataJSON.optString("type"); //商品类型
                                                                        String title = dataJSON.optString("title");
                                                                        String finalPrice = dataJSON.optString("final_price"); //券后价
                                                                        String couponPrice = dataJSON.optString("coupon_price");  //优惠券

                                                                        String itemPrice = dataJSON.optString("price");    //商品原价
                                                                        String itemSales = dataJSON.optString("volume"); //销量
                                                                        String pic_url = dataJSON.optString("pic_url");

                                                                        // A reply without a share object makes optJSONObject
                                                                        // return null, so the next line throws and the
                                                                        // poster is abandoned.
                                                                        JSONObject share = dataJSON.optJSONObject("share");
                                                                        String qrUrl = share.optString("url");

                                                                        // Inflated with the application context and never
                                                                        // attached to a window; it exists only to be drawn
                                                                        // into a bitmap.
                                                                        View view = LayoutInflater.from(TKApplication.getContext()).inflate(R.layout.share_poster, null);
                                                                        ImageView mMainPic = view.findViewById(R.id.imageView51);
                                                                        TextView mSales = view.findViewById(R.id.XiaoLiang_tv);
                                                                        ImageView mType = view.findViewById(R.id.icon);
                                                                        TextView mTitle = view.findViewById(R.id.GoodsName_tv);
                                                                        TextView mDiscountPrice = view.findViewById(R.id.textView17);
                                                                        TextView mCoupon = view.findViewById(R.id.yhq_tv);
                                                                        TextView mFinalPrice = view.findViewById(R.id.textView16);
                                                                        ImageView mImageQR = view.findViewById(R.id.imageView52);

                                                                        // type 1 picks between two icons by shop_type, 2 and
                                                                        // 3 pick one each, and any other type keeps the
                                                                        // layout's own image.
                                                                        if (type.equals("1")) {
                                                                            if (shopType.equals("1")) {
                                                                                mType.setImageResource(R.drawable.tb_icon);
                                                                            } else {
                                                                                mType.setImageResource(R.drawable.tm_icon);
                                                                            }
                                                                        } else if (type.equals("2")) {
                                                                            mType.setImageResource(R.drawable.jd_icon);
                                                                        } else if (type.equals("3")) {
                                                                            mType.setImageResource(R.drawable.pdd_icon);
                                                                        }
                                                                        SpannableString sps = new SpannableString(title);
                                                                        // Indents the title's first line by 70 px and later
                                                                        // lines by 0.
                                                                        sps.setSpan(new LeadingMarginSpan.Standard(70, 0), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                                                        mTitle.setText(sps);                                       //商品名
                                                                        mCoupon.setText(couponPrice);
                                                                        mFinalPrice.setText("原价:" + itemPrice);
                                                                        mDiscountPrice.setText("￥" + finalPrice);
                                                                        mSales.setText("销量" + itemSales);
                                                                        // Blocks this worker thread until the full-size main
                                                                        // picture has loaded.
                                                                        mMainPic.setImageBitmap(Glide.with(TKApplication.getContext()).asBitmap().load(pic_url).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get());
                                                                        mImageQR.setImageBitmap(QRbuilder.createQrCode(qrUrl, 160, 160));
                                                                        // Gives the detached view a fixed 750 by 1072 px
                                                                        // size, so the poster has that size on every screen.
                                                                        layoutView(view, 750, 1072);
                                                                        Bitmap bitmap = ImageUtils.view2Bitmap(view);
                                                                        // Named by the current time in milliseconds with a
                                                                        // .png extension.
                                                                        String posterFileName = System.currentTimeMillis() + ".png";
                                                                        File posterFile = new File(UrlBean.INSTANCE.getTEMP_DIR(), posterFileName);
                                                                        ImageUtils.save(bitmap, posterFile, Bitmap.CompressFormat.PNG);
                                                                        // Added first, so mCacheImages.get(0), which the
                                                                        // moment button shares, is the poster in this flow.
                                                                        mCacheImages.add(posterFile.getAbsolutePath());
                                                                        for (int j = 0; j < images.size(); j++) {
                                                                            String url = images.get(j);
                                                                            // Skips index 0. With four image URLs, the poster
                                                                            // plus three downloads give four paths.
                                                                            if (j != 0) {
                                                                                try {
                                                                                    // downloadOnly returns Glide's cached file, which is
                                                                                    // then moved out under a new name.
                                                                                    File file = Glide.with(getActivity()).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                                                                    if (file != null) {
                                                                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                                                                        // Reads only the header, so outMimeType is known
                                                                                        // without decoding the pixels.
                                                                                        options.inJustDecodeBounds = true;
                                                                                        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                                                                                        String mimeType = options.outMimeType;
                                                                                        // substring(6) drops the "image/" prefix, so
                                                                                        // "image/jpeg" gives the extension "jpeg"; an
                                                                                        // unrecognised file gets the Chinese placeholder
                                                                                        // text as its extension.
                                                                                        String fileType = TextUtils.isEmpty(mimeType) ? "未能识别的图片" : mimeType.substring(6);
                                                                                        String fileName = System.currentTimeMillis() + "." + fileType;
                                                                                        File tempFile = new File(UrlBean.INSTANCE.getTEMP_DIR(), fileName);
                                                                                        // move deletes the cache file itself; the check
                                                                                        // after it removes anything that is still present.
                                                                                        move(file, tempFile);
                                                                                        if (file.exists()) {
                                                                                            file.delete();
                                                                                        }
                                                                                        mCacheImages.add(tempFile.getAbsolutePath());
                                                                                    }
                                                                                } catch (Exception ex) {
                                                                                    // A failed download is skipped and its path is never
                                                                                    // added, and the loop goes on with the next URL.
                                                                                    ex.printStackTrace();
                                                                                }
                                                                            }
                                                                        }
                                                                        // Sent once the loop ends, even if some downloads
                                                                        // failed; the dialog shares whatever paths were
                                                                        // collected.
                                                                        mHandler.sendMessage(mHandler.obtainMessage(1002));
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }).start();
                                                            } else {
                                                                // A non-OK coupon reply only shows its message; no
                                                                // poster is built.
                                                                ToastPlus.Companion.show(TKApplication.getContext(), error_strMsg, 17, false);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailed() {


                                                    }
                                                }, false, false);
                                            }

                                        } else if (code == Code.CODE_TOKEN_WRONG.getValue()) {
                                            startActivity(LoginActivity.newIntent(getContext()));
                                        } else if (code == Code.CODE_NO_BIND_PHONE.getValue()) {
                                            startActivity(new Intent(getContext(), RegisterActivity.class));
                                        } else if (code == Code.CODE_NO_BIND_SUPER.getValue()) {
                                            startActivity(new Intent(getContext(), BindInvitActivity.class));
                                        } else if (code == 4005) {
                                            // Unlike the FragmentCircleJx branch, this builds a
                                            // new dialog every time, even while one is showing.
                                            authDialog = new DialogRelationAuth(getActivity());
                                            authDialog.setCancelable(false);
                                            authDialog.setOnCancelClickListener(view -> {
                                                authDialog.dismiss();
                                            });
                                            authDialog.setOnConfirmClickListener((view) -> {
                                                String oauthUrl = object.optString("data");
                                                Session session = AlibcLogin.getInstance().getSession();
                                                if (session.openId == null || session.openId.length() < 1) {
                                                    login(oauthUrl);
                                                } else {
                                                    try {
                                                        startActivity(AuthStartActivity.newIntent(getContext(), oauthUrl));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            Window dialogWindow = authDialog.getWindow();
                                            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                            lp.alpha = 1.0f;
                                            lp.width = getResources().getDisplayMetrics().widthPixels * 9 / 10;
                                            dialogWindow.setGravity(Gravity.CENTER);
                                            dialogWindow.setAttributes(lp);
                                            authDialog.show();
                                        } else {
                                            ToastUtils.showLongToast(getContext(), error_strMsg);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ToastUtils.showLongToast(getContext(), ex.getMessage());
                                }

                            }

                            @Override
                            public void onFailed() {
                                resetProgressDialog();
                                ToastUtils.showLongToast(getContext(), R.string.net_request_failed);
                            }
                        });
                    }
                } else {
                    startActivity(LoginActivity.newIntent(getContext()));
                }
            } else {
                showDialogTipUserGoToAppSettting();
            }
        } else if (eventBusBean.getView_name().equals("FragmentCircleHaoHuoShare")) {  //好货分享
            // The whole branch runs inside one try. Any exception shows a network message and
            // dismisses loadingProgress.
            try {
                token = CacheData.getLoadCache(getContext()).getString("token", "");
                if (!TextUtils.isEmpty(token)) {
                    // Indexes outside 0 to list2.size() - 1 are ignored.
                    int flag = eventBusBean.getFlag();
                    if (flag < 0) return;
                    if (flag >= list2.size()) return;
                    FriendBean friendBean = list2.get(flag);
                    if (TextUtils.isEmpty(token)) {
                        startActivity(LoginActivity.newIntent(getContext()));
                    } else {
                        // Drops leftover items and bitmaps from an earlier share in pairs. li is
                        // cleared only when items were actually left over.
                        while (!mGoodsItems.empty()) {
                            mGoodsItems.pop();
                            mGoodsBitmaps.pop();
                            li.clear();
                        }
                        // A new progress dialog for each share; the replies below and
                        // createShareImage dismiss this one.
                        loadingProgress = new LoadingProgress(getActivity());
                        // Sends one share request per image entry, all in flight at once. finalJ
                        // is the 1-based number shown to the user, and pos is the index the reply
                        // uses.
                        for (int j = 0; j < friendBean.getList().size(); j++) {
                            final int finalJ = j + 1;
                            final int pos = j;
                            String strId = friendBean.getList().get(pos).getId();
                            Map<String, String> linkedHashMap = new LinkedHashMap<>();
                            linkedHashMap.put("item_id", strId);
                            // Always type 1, whatever each ImageBean's type holds.
                            linkedHashMap.put("type", "1");
                            linkedHashMap.put("token", Objects.requireNonNull(CacheData.getLoadCache(getContext()).getString("token", "")));

                            HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getGOODS_SHARE(), linkedHashMap, new IReceivedListener<String>() {
                                @Override
                                public void onSucceed(String content) {
                                    try {
                                        JSONObject object = new JSONObject(content);
                                        int code = object.optInt("code");
                                        String error_strMsg = object.optString("message");
                                        JSONObject data = object.optJSONObject("data");
                                        if (code == Code.CODE_OK.getValue()) {
                                            // Replies can arrive in any order; the third entry's
                                            // reply shows 正在合成第3张图片.
                                            loadingProgress.showDialog("正在合成第" + finalJ + "张图片");
                                            String url = friendBean.getList().get(pos).getImg();
                                            GQBean gqBean = new GQBean();
                                            gqBean.setUrl(data.optString("url"));
                                            gqBean.setImg(url);
                                            gqBean.setTitle(data.optString("title"));
                                            gqBean.setPrice(data.optString("price"));
                                            gqBean.setCoupon(data.optString("coupon_price"));
                                            gqBean.setFinalPrice(data.optString("final_price"));
                                            // Only when the stack holds one item per entry does
                                            // createShareImage run; with three entries, the third
                                            // OK reply triggers it. Any non-OK reply means that
                                            // entry never pushes, so the total is never reached.
                                            mGoodsItems.push(gqBean);
                                            if (mGoodsItems.size() == friendBean.getList().size()) {
                                                createShareImage();
                                            }
                                        } else if (code == Code.CODE_TOKEN_WRONG.getValue()) {
                                            startActivity(LoginActivity.newIntent(getContext()));
                                        } else if (code == Code.CODE_NO_BIND_PHONE.getValue()) {
                                            startActivity(new Intent(getContext(), RegisterActivity.class));
                                        } else if (code == Code.CODE_NO_BIND_SUPER.getValue()) {
                                            startActivity(new Intent(getContext(), BindInvitActivity.class));
                                        } else if (code == 4005) {
                                            // Reuses an existing dialog and sets its listeners
                                            // again, so several 4005 replies in one batch share a
                                            // single dialog.
                                            if (authDialog == null) {
                                                authDialog = new DialogRelationAuth(getActivity());
                                            }
                                            authDialog.setCancelable(false);
                                            authDialog.setOnCancelClickListener((view) -> {
                                                authDialog.dismiss();
                                            });
                                            authDialog.setOnConfirmClickListener((view) -> {
                                                String oauthUrl = object.optString("data");
                                                Session session = AlibcLogin.getInstance().getSession();
                                                if (session.openId == null || session.openId.length() < 1) {
                                                    login(oauthUrl);
                                                } else {
                                                    try {
                                                        startActivity(AuthStartActivity.newIntent(getContext(), oauthUrl));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            Window dialogWindow = authDialog.getWindow();
                                            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                            lp.alpha = 1.0f;
                                            lp.width = getResources().getDisplayMetrics().widthPixels * 9 / 10;
                                            dialogWindow.setGravity(Gravity.CENTER);
                                            dialogWindow.setAttributes(lp);
                                            authDialog.show();
                                        } else {
                                            // Clears the stack, so successes still arriving cannot
                                            // reach the total.
                                            mGoodsItems.clear();
                                            loadingProgress.dismissDialog();
                                            ToastUtils.showLongToast(getContext(), error_strMsg);
                                        }
                                    } catch (Exception ex) {
                                        ToastUtils.showLongToast(getContext(), ex.getMessage());
                                    }

                                }

                                @Override
                                public void onFailed() {
                                    // A network failure likewise clears the stack and ends the
                                    // batch.
                                    loadingProgress.dismissDialog();
                                    mGoodsItems.clear();
                                    ToastUtils.showLongToast(getContext(), R.string.net_request_failed);
                                }
                            }, false, true);
                        }
                        // Set right after the requests start and before any reply arrives, so the
                        // card flow always shares this text.
                        copy_content = eventBusBean.getContent();

                    }
                } else {
                    startActivity(LoginActivity.newIntent(getContext()));
                }
            } catch (Exception ex) {
                ToastUtils.showLongToast(getContext(), "网络异常，请稍后再试！");
                loadingProgress.dismissDialog();
                ex.printStackTrace();
            }
        } else if (eventBusBean.getView_name().equals("FragmentCircleNewUserShare")) {
            token = CacheData.getLoadCache(getContext()).getString("token", "");
            if (!TextUtils.isEmpty(token)) {
                // list2.get is called without a range check at this point; the index is checked
                // again after the reply.
                String item_id = list2.get(eventBusBean.getFlag()).getItem_id();
                if (TextUtils.isEmpty(token)) {
                    startActivity(LoginActivity.newIntent(getContext()));
                } else {
                    Map<String, String> linkedHashMap = new LinkedHashMap<>();
                    linkedHashMap.put("item_id", item_id);
                    linkedHashMap.put("type", "1");
                    linkedHashMap.put("token", CacheData.getLoadCache(getContext()).getString("token", ""));
                    HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getGOODS_SHARE(), linkedHashMap, new IReceivedListener<String>() {
                        @Override
                        public void onSucceed(String content) {
                            try {
                                JSONObject object = new JSONObject(content);
                                int code = object.optInt("code");
                                String error_strMsg = object.optString("message");
                                if (code == Code.CODE_OK.getValue()) {
                                    copy_content = eventBusBean.getContent();
                                    if (eventBusBean.getFlag() < list2.size()) {
                                        FriendBean friendBean = list2.get(eventBusBean.getFlag());
                                        images = friendBean.getArrayList();
                                        // Unlike the poster flow, every image is downloaded here,
                                        // including index 0.
                                        showProgressDialog();
                                        new Thread(() -> {
                                            // Cleared on the worker thread, just before it fills
                                            // the list.
                                            mCacheImages.clear();
                                            for (int j = 0; j < images.size(); j++) {
                                                String url = images.get(j);
                                                try {
                                                    File file = Glide.with(getActivity()).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                                    if (file != null) {
                                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                                        options.inJustDecodeBounds = true;
                                                        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                                                        String mimeType = options.outMimeType;
                                                        String fileType = TextUtils.isEmpty(mimeType) ? "未能识别的图片" : mimeType.substring(6);
                                                        String fileName = System.currentTimeMillis() + "." + fileType;
                                                        File tempFile = new File(UrlBean.INSTANCE.getTEMP_DIR(), fileName);
                                                        move(file, tempFile);
                                                        if (file.exists()) {
                                                            file.delete();
                                                        }
                                                        // Copies the file into the MediaStore gallery. The
                                                        // scanner broadcast below also registers the copy in
                                                        // the temp folder.
                                                        MediaStore.Images.Media.insertImage(Objects.requireNonNull(getActivity()).getContentResolver(), tempFile.getAbsolutePath(), fileName, null);
                                                        Uri uri = Uri.fromFile(tempFile);
                                                        mCacheImages.add(tempFile.getAbsolutePath());
                                                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                                        getActivity().sendBroadcast(intent);
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                            // Posted after the loop whether or not any download
                                            // succeeded.
                                            mHandler.sendMessage(mHandler.obtainMessage(1002));
                                        }).start();

                                    }
                                } else if (code == Code.CODE_TOKEN_WRONG.getValue()) {
                                    startActivity(LoginActivity.newIntent(getContext()));
                                } else if (code == Code.CODE_NO_BIND_PHONE.getValue()) {
                                    startActivity(new Intent(getContext(), RegisterActivity.class));
                                } else if (code == Code.CODE_NO_BIND_SUPER.getValue()) {
                                    startActivity(new Intent(getContext(), BindInvitActivity.class));
                                } else if (code == 4005) {
                                    authDialog = new DialogRelationAuth(getActivity());
                                    authDialog.setCancelable(false);
                                    authDialog.setOnCancelClickListener(view -> {
                                        authDialog.dismiss();
                                    });
                                    authDialog.setOnConfirmClickListener((view) -> {
                                        String oauthUrl = object.optString("data");
                                        Session session = AlibcLogin.getInstance().getSession();
                                        if (session.openId == null || session.openId.length() < 1) {
                                            login(oauthUrl);
                                        } else {
                                            try {
                                                startActivity(AuthStartActivity.newIntent(getContext(), oauthUrl));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    Window dialogWindow = authDialog.getWindow();
                                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                    lp.alpha = 1.0f;
                                    lp.width = getResources().getDisplayMetrics().widthPixels * 9 / 10;
                                    dialogWindow.setGravity(Gravity.CENTER);
                                    dialogWindow.setAttributes(lp);
                                    authDialog.show();
                                } else {
                                    ToastUtils.showLongToast(getContext(), error_strMsg);
                                }
                            } catch (Exception ex) {
                                ToastUtils.showLongToast(getContext(), ex.getMessage());
                            }

                        }

                        @Override
                        public void onFailed() {
                            resetProgressDialog();
                            ToastUtils.showLongToast(getContext(), R.string.net_request_failed);
                        }
                    });
                }
            } else {
                startActivity(LoginActivity.newIntent(getContext()));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void WeChatShareResultEvent(WeChatShareResultEvent weChatShareResultEvent) {
        if (weChatShareResultEvent.isShared()) {
            // Only the files are deleted; the paths stay until the next share clears the list.
            // Nothing is deleted unless isShared() is true.
            for (String path : mCacheImages) {
                // Each path is tested for existence first, so files already removed are skipped.
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Filled by the per-item share replies and drained by createShareImage. As a stack it pops in
     * reverse reply order, so the cards are built last reply first.
     */
    Stack<GQBean> mGoodsItems = new Stack<>();
    /**
     * Bitmaps are pushed by delayed runnables in createShareImage and popped by the card dialog's
     * buttons.
     */
    Stack<Bitmap> mGoodsBitmaps = new Stack<>();
    /**
     * Both flags must be true for message 1001 to copy text and open the chat app; they are set
     * back to false right after.
     */
    boolean isShareToCircle = false;
    boolean isSecondPage = false;
    /**
     * Bound to the looper of the thread that constructs the fragment. Worker threads send 1002
     * here so that dialogs are built on that thread. Every message first dismisses any open share
     * dialog; a 1002 that arrives after the fragment has left its activity opens none.
     */
    private Handler mHandler = new Handler((msg) -> {
        // Any open share dialog is closed before either message is handled, so a new 1002 replaces
        // it.
        if (haoHuoShareDialogShow != null) {
            haoHuoShareDialogShow.dismiss();
        }
        if (msg.what == 1001) {
            try {
                // obj must be a Point; equal x and y are taken as completion, and unequal values
                // do nothing.
                Point point = (Point) msg.obj;
                if (point.x == point.y) {
                    resetProgressDialog();
                    ToastUtils.showShortToast(getContext(), "图片已保存到相册");
                    if (isSecondPage && isShareToCircle) {
                        isSecondPage = false;
                        isShareToCircle = false;
                        CacheData.copyContent(getContext(), copy_content);
                        Intent intent = new Intent();
                        // Starts the launcher activity named in this component as a new task.
                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cmp);
                        startActivity(intent);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (msg.what == 1002 && isAdded()) {
            resetProgressDialog();
            haoHuoShareDialogShow = new HaoHuoShareDialogShow(getActivity());
            haoHuoShareDialogShow.setCancelable(true);
            // The chat button copies the text, then uses a worker thread to report the share (on
            // the UI thread) and pass every path in mCacheImages to ShareManager.
            haoHuoShareDialogShow.setWechatDialog((v) -> {
                haoHuoShareDialogShow.dismiss();
                CacheData.copyContent(Objects.requireNonNull(getContext()), copy_content);
                new Thread(() -> {
                    try {
                        // strId holds the last id set by the FragmentCircleShare branch, so the
                        // share is reported for that item.
                        if (strId != null && !strId.isEmpty()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ShareNum();
                                }
                            });
                        }
                        shareManager = new ShareManager(getActivity());
                        shareManager.setShareImage(0, mCacheImages, copy_content, "wchat");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ToastUtils.showLongToast(getContext(), "异常，请稍后再试！");
                    } finally {
                        resetProgressDialog();
                    }
                }).start();
            });
            // The moment button shares only the first path, which is the poster in the
            // FragmentCircleShare flow and the first download in the new-user flow.
            haoHuoShareDialogShow.setWechatFriendDialog((v) -> {
                haoHuoShareDialogShow.dismiss();
                CacheData.copyContent(Objects.requireNonNull(getContext()), copy_content);
                new Thread(() -> {
                    try {
                        if (strId != null && !strId.isEmpty()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ShareNum();
                                }
                            });
                        }
                        shareManager = new ShareManager(getActivity());
                        if (mCacheImages.size() > 0) {
                            shareManager.shareWechatMoment(mCacheImages.get(0));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ToastUtils.showLongToast(getContext(), "异常，请稍后再试！");
                    } finally {
                        resetProgressDialog();
                    }
                }).start();
            });
            // The files are already on disk, so saving only copies the text and asks the media
            // scanner to index each path.
            haoHuoShareDialogShow.setSaveDialog((v) -> {
                haoHuoShareDialogShow.dismiss();
                CacheData.copyContent(Objects.requireNonNull(getContext()), copy_content);
                for (String path : mCacheImages) {
                    File toFile = new File(path);
                    Uri uri = Uri.fromFile(toFile);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    getActivity().sendBroadcast(intent);
                }
                ToastPlus.Companion.show(Objects.requireNonNull(getActivity()), "图片已成功保存到相册!", 17, false);
            });
            Window dialogWindow = haoHuoShareDialogShow.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.alpha = 1.0f;
            // Seven eighths of the screen width; 1080 px gives 945 px.
            lp.width = getResources().getDisplayMetrics().widthPixels * 7 / 8;
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);
            haoHuoShareDialogShow.show();
        }
        // Returning false lets the message go on to the Handler's own handleMessage after this
        // callback.
        return false;
    });
    //生成分享图片
    private void createShareImage() {
        // Empties the stack, so mGoodsItems is empty once this loop ends.
        while (!mGoodsItems.empty()) {
            GQBean goodsItem = mGoodsItems.pop();
            // Each card view is inflated from the activity and never attached to a window.
            View myView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_ciclefriend_shares, null);
            TextView tvTitle = (TextView) myView.findViewById(R.id.tv_title); //标题
            TextView tvFinalPrice = (TextView) myView.findViewById(R.id.tv_price); //原价
            ImageView ivImage = (ImageView) myView.findViewById(R.id.iv_image); //主图
            ImageView ivQRcode = (ImageView) myView.findViewById(R.id.iv_qcode); //二维码
            TextView tvCouponValue = (TextView) myView.findViewById(R.id.tv_coupon_value);  //优惠券
            TextView tvDiscountPrice = (TextView) myView.findViewById(R.id.tv_discountPrice);  //折扣后价格
            // The QR image encodes the share URL from that item's reply.
            QRbuilder.createQRcodeImage(goodsItem.getUrl(), ivQRcode);
            tvTitle.setText(goodsItem.getTitle());
            tvFinalPrice.setText("￥" + goodsItem.getPrice());
            tvDiscountPrice.setText("￥" + goodsItem.getFinalPrice());
            tvCouponValue.setText(goodsItem.getCoupon() + "元劵");
            // Sizes the card to the full screen, unlike the fixed 750 by 1072 px poster.
            layoutView(myView, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
            // Loading is asynchronous; the card becomes a bitmap only once its picture arrives.
            Glide.with(TKApplication.getContext()).asBitmap().load(goodsItem.getImg()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    ivImage.setImageBitmap(resource);
                    // Waits one more second before drawing the card, then pushes the bitmap onto
                    // mGoodsBitmaps.
                    new Handler().postDelayed(() -> {
                        Bitmap shareBitmap = ImageUtils.view2Bitmap(myView);
                        mGoodsBitmaps.push(shareBitmap);
                    }, 1000);
                }
            });
        }
        // The dialog opens three seconds after the loop. A card whose picture takes longer than
        // about two seconds has no bitmap in the stack yet when the dialog opens.
        new Handler().postDelayed(() -> {
            loadingProgress.dismissDialog();
            haoHuoShareDialogShow = new HaoHuoShareDialogShow(getActivity());
            haoHuoShareDialogShow.setCancelable(true);
            haoHuoShareDialogShow.setWechatDialog((v) -> {
                haoHuoShareDialogShow.dismiss();
                // li is cleared first, so the chat share sends only the files saved by this press.
                li.clear();
                //分享至微信好友
                new Thread(() -> {
                    // Each save adds its path to li only when permission is granted and the write
                    // succeeds.
                    while (!mGoodsBitmaps.empty()) {
                        Bitmap goodsBitmap = mGoodsBitmaps.pop();
                        saveBitmapToGallery(getActivity(), goodsBitmap);
                    }
                    try {
                        // The share starts five seconds after the saves were requested, with
                        // whatever paths li holds by then.
                        Thread.sleep(5 * 1000);
                        shareManager = new ShareManager(getActivity());
                        shareManager.setShareImage(0, li, copy_content, "wchat");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showLongToast(getContext(), "异常，请稍后再试！");
                    }
                }).start();
            });
            // The moment button saves the cards and opens the chat app; no text is copied and
            // nothing is passed to ShareManager.
            haoHuoShareDialogShow.setWechatFriendDialog((v) -> {
                haoHuoShareDialogShow.dismiss();
                //分享至微信朋友圈
                new Thread(() -> {
                    while (!mGoodsBitmaps.empty()) {
                        Bitmap goodsBitmap = mGoodsBitmaps.pop();
                        saveBitmapToGallery(getActivity(), goodsBitmap);
                    }
                    try {
                        Intent intent = new Intent();
                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cmp);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showLongToast(getContext(), "异常，请稍后再试！");
                    }
                }).start();
            });
            haoHuoShareDialogShow.setSaveDialog((v) -> {
                haoHuoShareDialogShow.dismiss();
                //保存
                new Thread(() -> {
                    // Drains the stack, so a second press finds no bitmaps left to save.
                    while (!mGoodsBitmaps.empty()) {
                        Bitmap goodsBitmap = mGoodsBitmaps.pop();
                        saveBitmapToGallery(getActivity(), goodsBitmap);
                    }
                }).start();
            });
            Window dialogWindow = haoHuoShareDialogShow.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.alpha = 1.0f;
            // Same seven-eighths width as the dialog built in mHandler.
            lp.width = getResources().getDisplayMetrics().widthPixels * 7 / 8;
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);
            haoHuoShareDialogShow.show();
        }, 3 * 1000);
    }

    /**
     * A detached view must be measured and laid out before it can be drawn. It is measured with
     * EXACTLY specs and then laid out again at the measured size, so 750 by 1072 gives a 750 by
     * 1072 px view.
     */
    private void layoutView(View v, int width, int height) {
        //measure完成具体的宽高值
        v.layout(0, 0, width, height);
        //width,height分别指定图片的宽和高
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /**
     * Static, so it is shared by every instance. It holds the paths written by saveBitmapToGallery
     * and is shared by the chat button in createShareImage.
     */
    public static ArrayList<String> li = new ArrayList<>();

    // 调用系统方法保存到本地相册
    void saveBitmapToGallery(Activity activity, Bitmap bmp) {
        // The write runs only in onGranted; a denial just shows a message and writes nothing.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                String TEMP_DIR = UrlBean.INSTANCE.getTEMP_DIR();
                File file = new File(TEMP_DIR);
                // mkdir creates only the last folder, so the parent folders must already exist.
                if (!file.exists()) {
                    file.mkdir();
                }
                // Named by the current time in milliseconds, with a .jpg extension to match the
                // JPEG encoding below.
                String imageName = System.currentTimeMillis() + ".jpg";
                File toFile = new File(file, imageName);
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(toFile);
                    // JPEG at quality 80.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    // Equals toFile's absolute path; it is also kept in the imagePath field.
                    imagePath = file.getAbsolutePath() + "/" + imageName;
                    li.add(imagePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // If the write above failed, the file is missing and insertImage throws
                    // FileNotFoundException, which shows 保存图片失败.
                    MediaStore.Images.Media.insertImage(activity.getContentResolver(), toFile.getAbsolutePath(), imageName, null);
                    ToastPlus.Companion.show(getActivity(), "图片已保存到相册", Gravity.CENTER, false);
                } catch (FileNotFoundException e) {
                    ToastPlus.Companion.show(getActivity(), "保存图片失败", Gravity.CENTER, false);
                    e.printStackTrace();
                }
            }
            @Override
            public void onDenied(String permission) {
                ToastPlus.Companion.show(getActivity(), "我们需要此权限否则无法为你服务。", Gravity.CENTER, false);
            }
        });
    }

    /**
     * Fetches a new token for the item and puts it into the row's first comment before copying it.
     * index must point into list.
     */
    private void getKouLing(String strId, int index) {
        httpRequestModel.onGetHttpOkGo(getActivity(), UrlBean.INSTANCE.getKOULING() + "?token=" + CacheData.getLoadCache(getActivity()).getString("token", "") + "&itemid=" + strId, new RequestCallBack() {
            @Override
            public void onSuccess(String info) {
                Log.d("KouLing", info);
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    if (jsonObject.getInt("code") == Code.CODE_OK.getValue()) {
                        // This local copy_content hides the field, so the text prepared for
                        // sharing stays unchanged.
                        String copy_content = list.get(index).getComment1();
                        // Takes everything from the first to the last '$', inclusive. With "buy
                        // $abc$ now" and data "NEW", the copied text is "buy NEW now". A comment
                        // without '$' makes substring throw, and the catch only prints it.
                        String a_content = copy_content.substring(copy_content.indexOf("$"), copy_content.lastIndexOf("$") + 1);
                        Log.d("kouling", a_content);
                        // Also removes every "<br>" followed by a newline.
                        String mContent = copy_content.replace(a_content, jsonObject.getString("data")).replace("<br>\n", "");
                        CacheData.copyContent(getActivity(), mContent, false);
                        ToastPlus.Companion.show(getActivity(), "评论复制成功!", 1, false);
                    } else if (jsonObject.getInt("code") == 4005) {
                        // Here the authorization URL opens directly, without the confirmation
                        // dialog used in FragmentCircleEvent.
                        startActivity(AuthStartActivity.newIntent(getContext(), jsonObject.getString("data")));
                    } else {
                        ToastUtils.showShortToast(getActivity(), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Hides the progress dialog shown in the FragmentCircleJx branch, on every
                    // outcome.
                    resetProgressDialog();
                }
            }

            @Override
            public void onError(String info) {
                resetProgressDialog();
            }
        });
    }

    /**
     * Shows the AlibcLogin screen. On success it opens AuthStartActivity with the given
     * authorization URL; on failure it shows the returned message.
     */
    public void login(String oauthUrl) {
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String userNick) {
                //登录成功回调
                startActivity(AuthStartActivity.newIntent(getActivity(), oauthUrl));
            }

            @Override
            public void onFailure(int code, String msg) {
                //登录失败回调
                ToastUtils.showShortToast(getContext(), msg);
            }
        });
    }

    @TargetApi(23)
    class ScrollListener implements View.OnScrollChangeListener {
        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            Log.d("scroll", scrollY + "");
        }
    }

    /**
     * 将src复制到dst后删除src
     *
     * @param src
     * @param dst
     */
    public static void move(File src, File dst) throws IOException {
        // Both are declared outside the try so finally can close whichever stream was opened.
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            try {
                in = new FileInputStream(src);
                out = new FileOutputStream(dst);
                // Copies in 1 KB chunks until read returns -1 at the end of the file.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (Exception e) {
                // A failed copy reaches the caller, which then leaves dst out of its list.
                throw e;
            }
        } finally {
            // Runs whether or not the copy succeeded. An IOException from closing is printed and
            // not rethrown.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                // src is deleted even after a failed copy, so a partial dst may be the only
                // remaining copy.
                if (src.exists()) {
                    src.delete();
                }
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
        }
    }


    /**
     * Reports a share of the item in strId. A success only logs the reply; a failure hides the
     * progress dialog and shows the network message. The share actions call it through
     * runOnUiThread.
     */
    final void ShareNum() {
        Map<String, String> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put("id", strId);
        linkedHashMap.put("token", CacheData.getLoadCache(getContext()).getString("token", ""));
        HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getJXSHARES(), linkedHashMap, new IReceivedListener<String>() {
            @Override
            public void onSucceed(String content) {
                // The reply is only logged.
                Log.d("11111111111", content);
            }

            @Override
            public void onFailed() {
                resetProgressDialog();
                ToastUtils.showLongToast(getContext(), R.string.net_request_failed);
            }
        });
    }

    /**
     * dialog must already exist; it is built in inView.
     */
    private void disMissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 6.0以上申请权限结果回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on request code 666 and on API 23 or later.
        if (requestCode == 666 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {  //权限没有打开
                // Rationale is false after the user chose not to be asked again, so only the
                // settings page can grant access; otherwise a short notice explains the limits.
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    //用户选中了不再提醒，给个dialog跳转到应用设置，让用户手动开启权限
                    showDialogTipUserGoToAppSettting();
                } else {
                    // 用户取消了授权
                    ToastUtils.showShortToast(getActivity(), "没有权限将会被限制微信分享和保存图片");
                }
            } else {  //权限被打开
                // Sets the flag the FragmentCircleShare branch checks.
                WritePermission = true;
            }
        }
    }

    /**
     * 跳转AppSetting页面，引导用户权限设置
     */
    private void showDialogTipUserGoToAppSettting() {
        // Explains the missing storage access and offers a button that opens this app's details in
        // system settings.
        new AlertDialog.Builder(getActivity())
                .setTitle("存储权限不可用")
                .setMessage("请在-应用设置-权限-中，允许云购购使用存储权限来进行微信分享和保存图片")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转到AppSetting页面
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The URI takes the form package:<name>, which the settings action needs
                        // to open this app's page.
                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        // Uses code 666 so onActivityResult checks the permission again on return.
                        startActivityForResult(intent, 666);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from settings gives no result data, so the permission is checked directly. A
        // grant sets the flag, and a refusal only shows a notice.
        if (requestCode == 666 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission[0]) != PackageManager.PERMISSION_GRANTED) {  //权限没有打开
                // 用户取消了授权
                ToastUtils.showShortToast(getActivity(), "没有权限将会被限制微信分享和保存图片");
            } else {  //权限被打开
                WritePermission = true;
            }
        }
    }
}
