/*
 * Fetches the top-level category list and passes it, parsed into FirstClassBean objects, to an
 * ITaobaoView. The single request filters on the server side and reads a nested data.data array. A
 * non-OK code is turned into a short toast, and other failures produce no visible result.
 */
package com.torverix.yungougou.models;

import com.google.gson.Gson;
import com.valravel.soft.tbkcommon.network.HttpRequest;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.FirstClassBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.models.interfaces.ITaobaoModel;
import com.torverix.yungougou.network.IReceivedListener;
import com.torverix.yungougou.utils.ToastUtils;
import com.torverix.yungougou.views.interfaces.ITaobaoView;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaobaoModel implements ITaobaoModel {
    ITaobaoView mView;

    public TaobaoModel(ITaobaoView view) {
        this.mView = view;
    }

    @Override
    public void requestClasses() {
        Map<String, String> parmas = new LinkedHashMap<>();
        // Filters on parent_id 0, status 1 and type 1, combined with and, and asks for the results
        // sorted by the sort field in descending order.
        parmas.put("search", "parent_id:0");
        parmas.put("status", "1");
        parmas.put("type", "1");
        parmas.put("orderBy", "sort");
        parmas.put("sortedBy", "desc");
        parmas.put("searchJoin", "and");

        HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getCAT_TAB(), parmas, new IReceivedListener<String>() {
            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    // When the code is not OK, the server message is shown as a short toast and
                    // onInitFirstClasses is not called.
                    if (code == Code.CODE_OK.getValue()) {
                        JSONObject datajo = new JSONObject(obj.getString("data"));
                        // Categories sit at data.data. Each element is parsed with Gson in server
                        // order, so the view receives them in the order the server sorted them.
                        JSONArray dataArray = new JSONArray(datajo.getString("data"));
                        List<FirstClassBean> lstResult = new LinkedList<>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            String str = dataArray.getString(i);
                            FirstClassBean classBean = new Gson().fromJson(str, FirstClassBean.class);
                            lstResult.add(classBean);
                        }
                        mView.onInitFirstClasses(lstResult);
                    } else {
                        ToastUtils.showShortToast(mView.getContext(), obj.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Transport failures, like parse errors, reach the view as nothing at all.
            @Override
            public void onFailed() {

            }
        });
    }
}
