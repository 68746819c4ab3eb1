package com.torverix.yungougou;

import static com.torverix.yungougou.MineTest.api;
import static com.torverix.yungougou.MineTest.next;
import static com.torverix.yungougou.MineTest.open;
import static com.torverix.yungougou.MineTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import com.google.gson.Gson;
import com.torverix.yungougou.bean.IncomeHistoryBean;
import com.torverix.yungougou.bean.OrderBean;
import com.torverix.yungougou.models.OrderModel;
import com.torverix.yungougou.ui.IncomesActivityh;
import com.torverix.yungougou.views.SubmitOrderView;
import com.torverix.yungougou.views.interfaces.IOrderView;
import com.torverix.yungougou.views.orderViewh;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J13 earnings and orders: logged in, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends AppTest {

    /** Order numbers the stand-in lists for a query of ORDER_INFO. */
    private static List<String> served(String query, String token) throws Exception {
        JSONArray rows = api("taoke/order?" + query, token).getJSONArray("data");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            out.add(rows.getJSONObject(i).getString("trade_parent_id"));
        }
        return out;
    }

    /** Order numbers the screen lists once its request has come back. */
    private static List<String> shown(orderViewh a) throws Exception {
        waitFor(() -> !a.mDialog.isShowing());
        List<String> out = new ArrayList<>();
        for (OrderBean o : a.mCollection) {
            out.add(o.getTrade_parent_id());
        }
        assertEquals(out.size(), a.mAdapter.getItemCount());
        return out;
    }

    /** The sum of these amounts of o. */
    private static String sum(JSONObject o, String... keys) throws Exception {
        BigDecimal total = BigDecimal.ZERO;
        for (String k : keys) {
            total = total.add(new BigDecimal(o.getString(k)));
        }
        return total.toPlainString();
    }

    @Test
    public void earningsOfEachPeriodEqualTheStandInsAndOpenTheirOrders() throws Exception {
        loginAs("seed-token-zhangsan", "13800000001", "1");
        IncomesActivityh a = open(IncomesActivityh.class, IncomesActivityh.Companion.newIntent(RuntimeEnvironment.getApplication()));
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        String[] periods = {"today", "yesterday", "week", "month", "lastMonth"};
        boolean someOrders = false;
        for (int i = 0; i < periods.length; i++) {
            tabs.getTabAt(i).select();
            waitFor(() -> !a.mDialog.isShowing());
            JSONObject d = api("taoke/chart/order?date_type=" + periods[i], "seed-token-zhangsan");
            JSONObject order = d.getJSONObject("order");
            JSONObject commission = d.getJSONObject("commission");
            assertEquals(order.getString("money"), text(a, R.id.textView90));
            assertEquals(commission.getString("commission1"), text(a, R.id.textView1));
            assertEquals(commission.getString("commissionJing1"), text(a, R.id.textView3));
            assertEquals(commission.getString("commissionPin1"), text(a, R.id.textView2));
            assertEquals(order.getString("commissionOrder1"), text(a, R.id.textView4));
            assertEquals(order.getString("commissionOrderJing1"), text(a, R.id.textView6));
            assertEquals(order.getString("commissionGroup1"), text(a, R.id.textView13));
            assertEquals(commission.getString("groupCommission1"), text(a, R.id.textView16));
            someOrders |= order.getInt("orderNum") > 0;
            IncomeHistoryBean bean = new Gson().fromJson(d.toString(), IncomeHistoryBean.class);
            assertEquals(sum(order, "commissionOrder1", "commissionOrder2", "commissionGroup1", "commissionGroup2"), bean.getOrder().getTotalOrder());
            assertEquals(sum(commission, "commission1", "commission2", "groupCommission1", "groupCommission2"), bean.getCommission().getTotalCommission());
            // the subsidy orders counted are the ones the subsidy list (Taobao) shows
            assertEquals(String.valueOf(served("sendType=4&search=type:1&time=" + (i + 1), "seed-token-zhangsan").size()), text(a, R.id.textView101));
        }
        assertTrue(someOrders);
        // a reply without its order part shows no money (it threw on "null")
        a.onInitHistory(new IncomeHistoryBean(null, null));
        assertEquals("0.00", text(a, R.id.textView90));
        // a row opens the order list of that platform and period
        next();
        a.findViewById(R.id.myjd_ll).performClick();
        Intent orders = next();
        assertEquals(orderViewh.class.getName(), orders.getComponent().getClassName());
        assertEquals("2", orders.getStringExtra("type"));
        assertEquals(5, orders.getIntExtra("time", 0));
        assertEquals(1, orders.getIntExtra("sendType", 0));
    }

    @Test
    public void statusPlatformTimeAndNumberFiltersChangeTheListedOrders() throws Exception {
        String token = "seed-token-zhangsan";
        loginAs(token, "13800000001", "1");
        // as the mine tab's "my orders" opens it
        orderViewh a = open(orderViewh.class, orderViewh.Companion.newIntent(RuntimeEnvironment.getApplication(), 0).putExtra("sendType", 1));
        List<String> all = shown(a);
        assertEquals(served("sendType=1&search=type:1", token), all);
        assertTrue(all.size() > 2);
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(2).select();
        List<String> settled = shown(a);
        assertEquals(served("sendType=1&search=status:2;type:1", token), settled);
        assertNotEquals(all, settled);
        a.findViewById(R.id.tv_jindong).performClick();
        List<String> jd = shown(a);
        assertEquals(served("sendType=1&search=type:2", token), jd);
        assertNotEquals(all, jd);
        a.findViewById(R.id.tv_taobao).performClick();
        assertEquals(all, shown(a));
        a.findViewById(R.id.imageView24).performClick();
        a.mPopupCalenderWindow.getContentView().findViewById(R.id.tv_cal1).performClick();
        List<String> today = shown(a);
        assertEquals(served("sendType=1&search=type:1&time=1", token), today);
        assertNotEquals(all, today);
        // search by order number
        EditText search = a.findViewById(R.id.editText4);
        search.setText(all.get(all.size() - 1));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        List<String> found = shown(a);
        assertEquals(1, found.size());
        assertEquals(all.get(all.size() - 1), found.get(0));
        // the other version's order model: all statuses are the Taobao orders too
        List<String> older = new ArrayList<>();
        new OrderModel(new IOrderView() {
            @Override public Context getContext() { return a; }
            @Override public void onInitOrders(List<OrderBean> orders, boolean more) {
                for (OrderBean o : orders) {
                    older.add(o.getTrade_parent_id());
                }
            }
        }).requestHistoryOrder(1, -1, -1, 1, false);
        waitFor(() -> !older.isEmpty());
        assertEquals(all, older);
    }

    @Test
    public void refusedListEndsTheProgressDialog() throws Exception {
        // a login the server no longer knows: ORDER_INFO answers 4002
        loginAs("seed-token-expired", "13800000001", "1");
        orderViewh a = open(orderViewh.class, orderViewh.Companion.newIntent(RuntimeEnvironment.getApplication(), 0).putExtra("sendType", 1));
        assertTrue(shown(a).isEmpty());
        assertEquals(View.GONE, a.findViewById(R.id.tabLayout).getVisibility());
        // no answer at all (network error) ends it too
        withUrl("ORDER_INFO", "http://127.0.0.1:1/v4/taoke/order", () -> assertTrue(shown(open(orderViewh.class,
            orderViewh.Companion.newIntent(RuntimeEnvironment.getApplication(), 0).putExtra("sendType", 1))).isEmpty()));
    }

    @Test
    public void claimedOrderThenAppearsAndBadNumbersAreRefused() throws Exception {
        loginAs("seed-token-wangwu", "13800000003", "3");
        SubmitOrderView s = open(SubmitOrderView.class, SubmitOrderView.Companion.newIntent(RuntimeEnvironment.getApplication()));
        EditText number = s.findViewById(R.id.et_submit_order);
        String[][] refused = {{"1830009003", "该订单已失效"}, {"1830001001", "该订单已被其他用户找回"}, {"123", "请输入正确的订单号"}};
        for (String[] r : refused) {
            number.setText(r[0]);
            s.findViewById(R.id.tv_submit_order).performClick();
            waitFor(() -> r[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        number.setText("1830009001");
        s.findViewById(R.id.tv_submit_order).performClick();
        waitFor(() -> number.getText().length() == 0);
        orderViewh a = open(orderViewh.class, orderViewh.Companion.newIntent(RuntimeEnvironment.getApplication(), 0).putExtra("sendType", 1));
        assertTrue(shown(a).contains("1830009001"));
    }
}
