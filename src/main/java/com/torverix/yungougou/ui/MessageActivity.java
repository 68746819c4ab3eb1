package com.torverix.yungougou.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torverix.yungougou.R;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.utils.CacheData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心: the system notifications (MESSAGE_TAB), newest first, a page at a time.
 */
public class MessageActivity extends PagedListActivity {
    private TextView tv_empty;
    private final List<JSONObject> mMessages = new ArrayList<>();
    private final MessageAdapter mAdapter = new MessageAdapter();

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
        initRefresh(R.id.srl_msg);
        request(1);
    }

    /**
     * MESSAGE_TAB already carries a query, so the page and token are joined with '&'.
     */
    @Override
    protected String pageUrl(int page) {
        return UrlBean.INSTANCE.getMESSAGE_TAB() + "&page=" + page + "&token=" + CacheData.getToken(this);
    }

    @Override
    protected void onPage(int page, JSONObject data, JSONArray rows) throws JSONException {
        if (page == 1) {
            mMessages.clear();
        }
        for (int i = 0; i < rows.length(); i++) {
            mMessages.add(rows.getJSONObject(i));
        }
        mAdapter.notifyDataSetChanged();
        tv_empty.setVisibility(mMessages.isEmpty() ? View.VISIBLE : View.GONE);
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
}
