/*
 * Requests the flash-sale item list for one category id, and the detail of a single item. Each
 * response is parsed with Gson and the beans are passed to an ICrazyBuyView. Each request uses its
 * own HttpRequest entry point. Failures and parse errors are only logged, so the view hears only
 * about success.
 */
package com.torverix.yungougou.models;

import android.util.Log;

import com.google.gson.Gson;
import com.valravel.soft.tbkcommon.network.HttpRequest;
import com.torverix.yungougou.bean.CrazyBuyBean;
import com.torverix.yungougou.bean.CrazyBuyDetailBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.models.interfaces.ICrazyBuyModel;
import com.torverix.yungougou.network.IReceivedListener;
import com.torverix.yungougou.ui.interfaces.ICrazyBuyView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrazyBuyModel implements ICrazyBuyModel {
    /**
     * Set by the constructor and used by both success callbacks.
     */
    ICrazyBuyView mView;

    public CrazyBuyModel(ICrazyBuyView view) {
        mView = view;
    }

    @Override
    public void requestCrazyBuyData(String id) {
        Map<String, String> parmas = new LinkedHashMap<>();
        // r is a fixed route value and cid carries the caller's id. LinkedHashMap keeps this order
        // in the request.
        parmas.put("r", "realtime/wapajax");
        parmas.put("cid", id);

        final long startTime = System.currentTimeMillis();

        HttpRequest.INSTANCE.BeginCrazyGet(
                UrlBean.INSTANCE.getCRAZYBUY_DATA(),
                parmas,
                new IReceivedListener<String>() {
                    @Override
                    public void onSucceed(String result) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            // optJSONArray returns null when data is missing or is not an array.
                            // length() then throws into the catch, and the view is not called.
                            JSONArray dataArray = obj.optJSONArray("data");
                            List<CrazyBuyBean> dataList = new ArrayList<>();
                            int size = dataArray.length();
                            for (int i = 0; i < size; i++) {
                                // Each element is turned back into text and parsed separately,
                                // keeping server order. An empty array still reaches the view as
                                // an empty list.
                                CrazyBuyBean bean = new Gson().fromJson(dataArray.get(i).toString(), CrazyBuyBean.class);
                                dataList.add(bean);
                            }
                            mView.onInitCrazyBuyCollections(dataList);
                        } catch (Exception e) {
                            Log.d("diy", "diy加载异常!");
                            Log.d("diy", (System.currentTimeMillis() - startTime) + " ms");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed() {
                        Log.d("diy", "diy加载失败!");
                    }
                },
                false,
                true);
    }

    /**
     * 获得抢购商品详情数据
     *
     * @param itemID 商品gid
     */
    @Override
    public void requestCrazyBuyDetailData(String itemID) {
        Map<String, String> parmas = new LinkedHashMap<>();
        parmas.put("itemID", itemID);
        final long startTime = System.currentTimeMillis();

        HttpRequest.INSTANCE.BeginCrazyBuyDetailGet(
                UrlBean.INSTANCE.getCRAZYBUY_DETAILDATA(),
                parmas,
                new IReceivedListener<String>() {
                    @Override
                    public void onSucceed(String result) {
                        try {
                            // The whole response body maps to one CrazyBuyDetailBean. Gson returns
                            // null for an empty body, and that null is passed to onSeeGoodsDetail
                            // as is.
                            CrazyBuyDetailBean bean = new Gson().fromJson(result, CrazyBuyDetailBean.class);
                            Log.d("diy", "成功!");
                            mView.onSeeGoodsDetail(bean);
                        } catch (Exception e) {
                            Log.d("diy", "diy加载异常!");
                            Log.d("diy", (System.currentTimeMillis() - startTime) + " ms");
                            Log.d("cccccccccccccccc", e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed() {
                        // Failure is only logged; the view receives no callback.
                        Log.d("diy", "diy加载失败!");
                    }
                },
                false,
                true);
    }
}
