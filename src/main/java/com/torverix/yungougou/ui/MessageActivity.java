package com.torverix.yungougou.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.torverix.yungougou.R;
import com.torverix.yungougou.base.BaseActivity;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.okhttp.RequestCallBack;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心: the system notifications (MESSAGE_TAB), newest first, a page at a time.
 */
public class MessageActivity extends BaseActivity {
    private SmartRefreshLayout mRefreshLayout;
    private TextView tv_empty;
    private final List<JSONObject> mMessages = new ArrayList<>();
    private final MessageAdapter mAdapter = new MessageAdapter();
    private int mPage = 1;

    public static Intent newIntent(Context context) {
        return new Intent(context, MessageActivity.class);
    }

    @Override
    protected int onGetResId() {
        return R.layout.activity_message;
    }

    @Override
    protected void onInit() {
        findViewById(R.id.iv_msg_back).setOnClickListener(v -> finish());
        tv_empty = findViewById(R.id.tv_msg_empty);
        RecyclerView recyclerView = findViewById(R.id.rv_msg);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        mRefreshLayout = findViewById(R.id.srl_msg);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                request(mPage + 1);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                request(1);
            }
        });
        request(1);
    }

    /**
     * MESSAGE_TAB already carries a query, so the page and token are joined with '&'.
     */
    private void request(int page) {
        String url = UrlBean.INSTANCE.getMESSAGE_TAB() + "&page=" + page + "&token=" + CacheData.getToken(this);
        HttpRequestModel.getInstance().onGetHttpOkGo(this, url, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 1001) {
                        JSONObject data = object.getJSONObject("data");
                        JSONArray array = data.getJSONArray("data");
                        mPage = page;
                        if (page == 1) {
                            mMessages.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            mMessages.add(array.getJSONObject(i));
                        }
                        mAdapter.notifyDataSetChanged();
                        mRefreshLayout.setNoMoreData(mPage >= data.optInt("last_page", 1));
                        tv_empty.setVisibility(mMessages.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        ToastUtils.showShortToast(MessageActivity.this, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                ToastUtils.showShortToast(MessageActivity.this, getString(R.string.net_request_failed));
            }
        });
    }

    private class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            JSONObject message = mMessages.get(position);
            holder.title.setText(message.optString("title"));
            holder.time.setText(message.optString("created_at"));
            holder.content.setText(message.optString("content"));
        }

        @Override
        public int getItemCount() {
            return mMessages.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView title, time, content;

            Holder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.tv_item_msg_title);
                time = itemView.findViewById(R.id.tv_item_msg_time);
                content = itemView.findViewById(R.id.tv_item_msg_content);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }
}
