/*
 * Shows a list of market posts in a pull-to-refresh RecyclerView and lets the user share a post's
 * text and images. initData requests the list sorted newest first, parses the JSON reply into
 * FQNewBean items and hands them to FQNewAdapter. A share click stores the post's text and id in
 * copy_content and strId. A background thread then downloads the post's images into
 * mDownloadImages and posts message 1002 to mHandler. The handler opens a share dialog whose
 * buttons read those three fields, so a later share click replaces what an open dialog would use.
 * mProgressDialog is reused across all of this and is reset from both the main thread and worker
 * threads.
 */
package com.torverix.yungougou.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.valravel.soft.tbkcommon.network.HttpRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.soft.valravel.toastplus.ToastPlus;
import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.FQNewAdapter;
import com.torverix.yungougou.base.BaseFragment;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.FQNewBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.dialogs.DialogRelationAuth;
import com.torverix.yungougou.dialogs.LoadingProgress;
import com.torverix.yungougou.network.IReceivedListener;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.ui.AuthStartActivity;
import com.torverix.yungougou.ui.GoodsWebViewActivity;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.DialogCreator;
import com.torverix.yungougou.utils.ToastUtils;
import com.torverix.yungougou.view.HaoHuoShareDialogShow;
import com.torverix.yungougou.view.ShareDialogShow;
import com.xu.my_library.ShareManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentFQNew extends BaseFragment {
    /**
     * Single shared instance handed out by oldInstance; it is created lazily on the first call.
     */
    static FragmentFQNew sHome;
    private View mView;
    SmartRefreshLayout mRefreshLayout;
    RecyclerView mRecyclerView;
    RecyclerView mRlvCat;
    private FQNewAdapter adapter;
    private List<FQNewBean> list;
    private String strUrl = "";
    private int total_num = 0;
    private String copy_content = "";
    private HttpRequestModel httpRequestModel = new HttpRequestModel();
    private ArrayList<String> newArrayList;
    private LoadingProgress loadingProgress;
    ProgressDialog mProgressDialog;
    private ShareDialogShow shareDialogShow;
    private int page;
    private int totalPage;
    LinkedList<String> mShareImages = new LinkedList<>();
    final LinkedList<String> mDownloadImages = new LinkedList<>();
    private String strId, imagePath;
    private ShareManager shareManager;
    private HaoHuoShareDialogShow haoHuoShareDialogShow;
    private Dialog dialog;
    public static ArrayList<String> li = new ArrayList<>();
    public static final String TEMP_DIR = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera";
    /**
     * Handles the back key while the progress dialog is up, since resetProgressDialog makes that
     * dialog non-cancelable. Returning false leaves the key event unconsumed.
     */
    private DialogInterface.OnKeyListener onKeyListener = (dialog, keyCode, event) -> {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismissDialog();
        }
        return false;
    };
    boolean isShareToCircle = false;
    boolean isSecondPage = false;
    /**
     * Callback for messages posted from the image download thread. Any share dialog that is still
     * open is dismissed first, whatever the message. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    private Handler mHandler = new Handler(msg -> {
        if (haoHuoShareDialogShow != null) {
            haoHuoShareDialogShow.dismiss();

        }

        switch (msg.what) {
            // Sent by the share-click worker after every image has been tried, even if none
            // downloaded. Nothing is opened once the fragment has left its activity.
            case 1002: {
                if (!isAdded()) break;
                resetProgressDialog();
                //好货分享
                haoHuoShareDialogShow = new HaoHuoShareDialogShow(getActivity());
                haoHuoShareDialogShow.setCancelable(true);
                haoHuoShareDialogShow.setWechatDialog(v -> {
                    haoHuoShareDialogShow.dismiss();
                    // The post text goes to the clipboard before sharing, because the images are
                    // handed to ShareManager along with the text.
                    CacheData.copyContent(Objects.requireNonNull(getContext()), copy_content);
                    new Thread(() -> {
                        try {
                            // The share is reported to the server only when the post has an id.
                            // ShareNum is posted back to the UI thread rather than run on this
                            // worker.
                            if (strId != null && !strId.isEmpty()) {
                                getActivity().runOnUiThread(() -> ShareNum());
                            }

                            shareManager = new ShareManager(getActivity());
                            shareManager.setShareImage(0, mDownloadImages, copy_content, "wchat");
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showLongToast(getContext(), "异常，请稍后再试！");
                        } finally {
                            resetProgressDialog();
                        }
                    }).start();

                });
                haoHuoShareDialogShow.setWechatFriendDialog(v -> {
                    haoHuoShareDialogShow.dismiss();

                    CacheData.copyContent(Objects.requireNonNull(getContext()), copy_content);
                    new Thread(() -> {
                        try {
                            if (strId != null && !strId.isEmpty()) {
                                getActivity().runOnUiThread(() -> ShareNum());
                            }
                            shareManager = new ShareManager(getActivity());
                            // Only the first downloaded image is shared here. Nothing is shared if
                            // every download failed.
                            if (mDownloadImages.size() > 0)
                                shareManager.shareWechatMoment(mDownloadImages.get(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showLongToast(getContext(), "异常，请稍后再试！");
                        } finally {
                            resetProgressDialog();
                        }
                    }).start();

                });
                haoHuoShareDialogShow.setSaveDialog(v -> {
                    haoHuoShareDialogShow.dismiss();
                    CacheData.copyContent(Objects.requireNonNull(getContext()), copy_content);
                    // The images are already in the temp directory. This loop asks the media
                    // scanner to index each file so it shows up in the gallery.
                    for (String imgPath : mDownloadImages) {
                        Uri uri = Uri.fromFile(new File(imgPath));
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                    ToastPlus.Companion.show(Objects.requireNonNull(getActivity()), "图片已成功保存到相册!", Gravity.CENTER, false);
                });
                Window window = haoHuoShareDialogShow.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.alpha = 1.0f;
                // The dialog width is seven eighths of the screen width, with the multiplication
                // done before the integer division. For example, 1080 px gives 7560 / 8 = 945 px.
                layoutParams.width = getResources().getDisplayMetrics().widthPixels * 7 / 8;
                window.setGravity(Gravity.CENTER);
                window.setAttributes(layoutParams);

                haoHuoShareDialogShow.show();
                break;
            }

            default:
                break;
        }
        return false;
    });

    @Override
    protected void onGetInstance(View view) {
        mView = view;
        mRefreshLayout = mView.findViewById(R.id.srl);
        mRecyclerView = mView.findViewById(R.id.rcl_circle);
    }

    @Override
    protected void onInit(View view) {
        GoodsWebViewActivity.isOpen = false;
        list = new ArrayList<>();
        newArrayList = new ArrayList<>();
        // View.OnScrollChangeListener needs API 23. On older devices no scroll listener is set,
        // and the listener only logs the offset anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mRefreshLayout.setOnScrollChangeListener(new ScrollListener());
        }
        mRlvCat = view.findViewById(R.id.rlv_cat);
        // The category grid is hidden, but inView still gives it a four-column GridLayoutManager.
        mRlvCat.setVisibility(View.GONE);
        inView();

    }


    private void inView() {
        // Loading dialog that onResume closes through disMissDialog. That method dereferences it,
        // so it must exist first.
        dialog = DialogCreator.createLoadingDialog(getActivity(), "图片生成中");
        dialog.setCancelable(true);
        // Creates mProgressDialog on first use, so later show and dismiss calls have an instance
        // to act on.
        resetProgressDialog();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setReverseLayout(false);//列表翻转
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        mRefreshLayout.setOnRefreshLoadMoreListener(mOnRefreshLoadMoreListener);
        mRecyclerView.setLayoutManager(layoutManager);
        mRlvCat.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new FQNewAdapter(getActivity());
        // Runs on the main thread for each share tap. Clearing mDownloadImages here means the
        // dialog only sees the images of the latest tapped post.
        adapter.setOnShareClickListener(bean -> {
            copy_content = bean.getContent();
            strId = bean.getId();
            showProgressDialog();
            mDownloadImages.clear();
            new Thread(() -> {
                try {
                    // Each image is fetched at full size through Glide, which blocks on get() and
                    // so has to run off the main thread. A failure on one URL is caught per image
                    // and the loop goes on.
                    for (int i = 0; i < bean.getImages().size(); i++) {
                        String url = bean.getImages().get(i);
                        try {
                            File file = Glide.with(getActivity()).load(url)
                                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                            if (file != null) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // Decodes only the image header to learn its MIME type without
                                // loading the pixels.
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                                String mimeType = options.outMimeType;
                                // Strips the six-character "image/" prefix to get the file
                                // extension, so "image/jpeg" becomes "jpeg". When the type cannot
                                // be read, a fixed placeholder label is used instead.
                                String type = TextUtils.isEmpty(mimeType) ? "未能识别的图片" : mimeType.substring(6);
                                String name = System.currentTimeMillis() + "." + type;
                                File storeFile = new File(UrlBean.INSTANCE.getTEMP_DIR(), name);
                                // move already deletes the Glide file in its finally block, so the
                                // exists check below finds nothing in the normal case.
                                move(file, storeFile);
                                if (file.exists())
                                    file.delete();
                                // A path is recorded only after move returns without throwing. An
                                // image whose copy failed is left out of the share.
                                mDownloadImages.add(storeFile.getAbsolutePath());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Sent once after the loop, even when no image downloaded. The dialog then
                    // opens with an empty list.
                    mHandler.sendMessage(mHandler.obtainMessage(1002));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }).start();
        });

        mRecyclerView.setAdapter(adapter);
        initData();


    }

    private OnRefreshLoadMoreListener mOnRefreshLoadMoreListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            // No further page is requested. The footer closes after 1000 ms, marked as successful
            // with no more data.
            mRefreshLayout.finishLoadMore(1000, true, true);//传入false表示加载失败
        }

        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // Setting page to 1 makes initData clear the old items before adding the fresh ones.
            page = 1;
            initData();
        }
    };

    /**
     * Double-checked locking under the class lock, so every caller in the process gets the same
     * fragment.
     */
    public static FragmentFQNew oldInstance() {
        if (sHome == null) {
            synchronized (FragmentFQNew.class) {
                if (sHome == null) {
                    sHome = new FragmentFQNew();
                }
            }
        }
        return sHome;
    }

    @TargetApi(23)
    class ScrollListener implements View.OnScrollChangeListener {
        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

            Log.d("scroll", "" + scrollY);
        }
    }

    @Override
    protected int onGetViewResId() {
        return R.layout.fragment_circle_child;
    }


    /**
     * The request carries only the token and the sort order, not a page number. The token comes
     * from the load cache and falls back to UrlBean's TOKEN, and requireNonNull throws if the
     * lookup returns null.
     */
    private void initData() {

        Map<String, String> parms = new LinkedHashMap<>();
        parms.put("token", Objects.requireNonNull(CacheData.getLoadCache(
                getActivity()).getString("token",
                UrlBean.INSTANCE.getTOKEN())));
        parms.put("orderBy", "created_at");
        parms.put("sortedBy", "desc");
        HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getMARKET(), parms, new IReceivedListener<String>() {
            @Override
            public void onSucceed(String content) {
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                JSONObject dataAll;
                try {
                    dataAll = new JSONObject(content);
                    // The expected shape is code, then data as a JSON string. Inside data,
                    // meta.pagination.total_pages gives the page count and data gives the item
                    // array.
                    if (dataAll.getInt("code") == Code.CODE_OK.getValue()) {
                        JSONObject dataJSONObject = new JSONObject(dataAll.getString("data"));
                        JSONObject paginationJSONObject = new JSONObject(new JSONObject(dataJSONObject.getString("meta")).getString("pagination"));
                        totalPage = paginationJSONObject.getInt("total_pages");
                        JSONArray jsonArray = new JSONArray(dataJSONObject.getString("data"));
                        // Items are cleared only when page is 1. The first load runs with page
                        // still 0, when list is fresh from onInit.
                        if (page == 1) {
                            list.clear();
                            adapter.clear();
                        }
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(index);
                            Gson gson = new Gson();

                            FQNewBean data = gson.fromJson(jsonObject.toString(), FQNewBean.class);
                            list.add(data);
                        }
                        // Hands the whole accumulated list to the adapter, not just the items
                        // parsed in this call.
                        adapter.addAll(list);
                    } else {
                        // A non-OK code shows the server's message and stops the footer from
                        // offering more data.
                        ToastUtils.showShortToast(getActivity(), dataAll.optString("message"));
                        mRefreshLayout.setNoMoreData(true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(getActivity(), "数据异常");
                } finally {
                    // Runs on success, on a non-OK code and on a parse error alike, so any
                    // progress dialog is closed.
                    resetProgressDialog();
                }

            }

            @Override
            public void onFailed() {
                resetProgressDialog();
                ToastUtils.showShortToast(getActivity(), R.string.net_request_failed);
                mRefreshLayout.setNoMoreData(true);
                mRefreshLayout.finishRefresh();
            }

        });
    }


    /**
     * Synchronized because it is called from the main thread and from the share worker threads. It
     * builds the dialog once, hides it, and restores its message and non-cancelable setting. Any
     * exception, for example with no context attached, is swallowed.
     */
    synchronized void resetProgressDialog() {
        try {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(getContext());
            }
            mProgressDialog.dismiss();
            mProgressDialog.setMessage("正在加载中,请稍等...");
            mProgressDialog.setCancelable(false);
        } catch (Exception e) {

        }
    }

    synchronized void showProgressDialog() {
        try {
            // Resetting first means an already visible dialog is dismissed and then shown again,
            // not stacked.
            resetProgressDialog();
            mProgressDialog.show();
            mProgressDialog.setOnKeyListener(onKeyListener);
        } catch (Exception e) {

        }
    }

    public void dismissDialog() {
        // Does nothing while the host activity is finishing.
        if (getActivity().isFinishing()) {
            return;
        }
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops any pending 1002 message, so the share dialog cannot be built after the
            // fragment is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        disMissDialog();
        if (authDialog != null && authDialog.isShowing()) {
            authDialog.dismiss();
        }
    }


    public void login(final String authUrl) {
        // Opens the login screen of the Alibaba Baichuan SDK. On success it starts
        // AuthStartActivity with the given authorization URL; on failure it shows the SDK's
        // message.
        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {

            @Override
            public void onSuccess(int loginResult, String openId, String userNick) {
                startActivity(AuthStartActivity.newIntent(getActivity(), authUrl));
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showShortToast(getContext(), msg);
            }
        });
    }

    /**
     * Copies src into dst through a 1 KB buffer. src is deleted in the finally block whether or not
     * the copy finished; a failed copy is thrown to the caller, which then leaves dst out.
     */
    public static void move(File src, File dst) throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            // Copies in 1 KB chunks. A 2500-byte file is written as 1024, 1024 and then 452 bytes,
            // and the loop stops when read returns -1.
            byte[] buf = new byte[1024];
            int bytes;
            while ((bytes = in.read(buf)) > 0) {
                out.write(buf, 0, bytes);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                // Deletion happens even after a failed copy, so the source is gone either way.
                if (src.exists()) {
                    src.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports one share of the post in strId. The token falls back to an empty string when none is
     * cached. Success only logs the reply; failure resets the progress dialog and shows a toast.
     */
    final void ShareNum() {
        Map<String, String> shareParams = new LinkedHashMap<>();
        shareParams.put("market_id", strId);
        shareParams.put("token",
                CacheData.getLoadCache(getContext()).getString("token", ""));
        HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getMARKETSHARES(), shareParams, new IReceivedListener<String>() {
            @Override
            public void onSucceed(String content) {
                Log.d("11111111111", content);

            }

            @Override
            public void onFailed() {
                resetProgressDialog();
                ToastUtils.showLongToast(getContext(), R.string.net_request_failed);
            }

        });
    }

    DialogRelationAuth authDialog;

    /**
     * Closes the loading dialog built in inView if it is showing.
     */
    private void disMissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
