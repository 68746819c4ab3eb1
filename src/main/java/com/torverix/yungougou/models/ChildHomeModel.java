/*
 * Loads the data for a child home screen and hands the parsed results to an IChildHomeView.
 * requestHomeDiy fetches one template object and sends its banner, entrance and goods lists to
 * three view callbacks, in that order. requestHotSales fetches one page of goods for an hour type
 * and builds each GoodsBean field by field. Both requests go through the shared HttpRequest
 * singleton. The only state is the view passed to the constructor, and every callback reports to
 * it.
 */
package com.torverix.yungougou.models;

import android.util.Log;
import android.view.Gravity;

import com.google.gson.Gson;
import com.valravel.soft.tbkcommon.network.HttpRequest;
import com.soft.valravel.toastplus.ToastPlus;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.GoodsBean;
import com.torverix.yungougou.bean.HomeDiyBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.models.interfaces.IChildHomeModel;
import com.torverix.yungougou.network.IReceivedListener;
import com.torverix.yungougou.ui.interfaces.IChildHomeView;
import com.torverix.yungougou.utils.CacheData;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChildHomeModel implements IChildHomeModel {
    /**
     * Set once by the constructor and read by every success and failure callback below.
     */
    IChildHomeView mView;

    public ChildHomeModel(IChildHomeView view) {
        mView = view;
    }

    @Override
    public void requestHomeDiy() {
        // LinkedHashMap keeps insertion order, so search is sent before searchJoin wherever the
        // map is iterated.
        Map<String, String> parmas = new LinkedHashMap<>();
        parmas.put("search", "status:1");
        parmas.put("searchJoin", "and");

        Log.d("diy", "diy开始加载!");
        Log.d("diy", 0 + " ms");
        // Captured before the request is sent, so each logged duration covers the whole round trip
        // plus parsing.
        long startTime = System.currentTimeMillis();

        HttpRequest.INSTANCE.BeginGet(
                UrlBean.INSTANCE.getHOME_DIY(),
                parmas,
                new IReceivedListener<String>() {
                    @Override
                    public void onSucceed(String result) {
                        try {
                            JSONObject jo = new JSONObject(result);
                            // The template sits under data.home. If data is absent, optJSONObject
                            // returns null, the call throws, and the catch below logs the error;
                            // the view gets no callback.
                            String datastr = jo.optJSONObject("data").optString("home");
                            // When home is missing, optString yields an empty string and Gson
                            // returns null for it. The null check then skips every view update.
                            HomeDiyBean bean = new Gson().fromJson(datastr, HomeDiyBean.class);

                            if (bean != null) {
                                // On each successful parse the view is updated in a fixed order:
                                // banner, then the nine-grid entrance, then promotion goods.
                                mView.onInitBanner(bean.getBanner());
                                mView.onInitGridNine(bean.getEntrance());
                                mView.onInitPromotionTopic(bean.getGoods());
                                Log.d("diy", "diy加载成功!");
                                Log.d("diy", (System.currentTimeMillis() - startTime) + " ms");
                            }
                        } catch (Exception e) {
                            Log.d("diy", "diy加载异常!");
                            Log.d("diy", (System.currentTimeMillis() - startTime) + " ms");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed() {
                        // On a failed request the failure is only logged; the view receives no
                        // callback.
                        Log.d("diy", "diy加载失败!");
                    }
                },
                false,
                false);
    }

    @Override
    public void requestHotSales(Boolean more, int type) {
        HttpRequest.INSTANCE.BeginGet(
                UrlBean.INSTANCE.getGRAB_IT_TAB()
                        + String.format("?search=hour_type:%s", type),
                null,
                new IReceivedListener<String>() {
                    @Override
                    public void onSucceed(String result) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            String message = obj.optString("message");
                            // getInt throws when code is absent or not numeric. The catch then
                            // reports a null list to the view.
                            int code = obj.getInt("code");

                            if (code == Code.CODE_OK.getValue()) {
                                List<GoodsBean> lstResult = new LinkedList<>();

                                // The goods array is nested at data.data. getString on an object
                                // field returns its JSON text, which is parsed again here.
                                JSONObject datajo = new JSONObject(obj.getString("data"));
                                JSONObject meta = new JSONObject(datajo.getString("meta"));
                                JSONArray dataArray = new JSONArray(datajo.getString("data"));
                                for (int i = 0; i < dataArray.length(); i++) {
                                    // Each array element becomes one GoodsBean, kept in server
                                    // order. If a required key such as title or coupon_price is
                                    // missing, a get call throws and the whole page is dropped
                                    // through the catch.
                                    JSONObject o = dataArray.optJSONObject(i);

                                    GoodsBean goodsBean = new GoodsBean();
                                    goodsBean.setImg(o.getString("pic_url"));
                                    goodsBean.setId(o.getString("id"));
                                    goodsBean.setItem_id(o.getString("itemid"));
                                    goodsBean.setTitle(o.getString("title"));
                                    goodsBean.setShort_title(o.getString("short_title"));
                                    goodsBean.setNick(o.optString(""));
                                    goodsBean.setPerson_num(o.getString("sales"));
                                    // Display strings get a ¥ prefix, while the raw strings are
                                    // stored separately in coupon_price, price and final_price.
                                    // getInt truncates fractions, so coupon_price 5.5 shows as ¥5
                                    // while the raw field keeps 5.5.
                                    goodsBean.setSelling_price(
                                            "¥" + CacheData.deleteZeor(o.getString("final_price")));
                                    goodsBean.setType(o.getInt("type"));
                                    goodsBean.setCommission(o.optString("commission"));
                                    goodsBean.setCoupon("¥" + o.getInt("coupon_price"));
                                    goodsBean.setCoupon_price(o.optString("coupon_price"));
                                    goodsBean.setCommission_rate(o.optString("commission_rate"));
                                    goodsBean.setPrice(o.optString("price"));
                                    goodsBean.setFinal_price(o.optString("final_price"));
                                    goodsBean.setVolume(o.optString("sales"));
                                    lstResult.add(goodsBean);
                                }
                                // The caller's more flag is passed back unchanged together with
                                // the list.
                                mView.onInitHotSalesCollections(lstResult, more);
                            } else {
                                // When the code is not OK, the server message is shown as a
                                // centered toast and no list callback is made.
                                ToastPlus.Companion.show(
                                        mView.onGetContext(),
                                        message,
                                        Gravity.CENTER,
                                        false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Both parse errors and transport failures (see onFailed) deliver a
                            // null list together with the same more flag.
                            mView.onInitHotSalesCollections(null, more);
                        }
                    }

                    @Override
                    public void onFailed() {
                        mView.onInitHotSalesCollections(null, more);
                    }
                },
                false,
                true);
    }
}
