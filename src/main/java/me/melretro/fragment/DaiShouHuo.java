/*
 * Shows one page at a time of the saved user's purchase orders with category 1 and order state
 * value 5 in an XListView. Pull-to-refresh and load-more set the page counter mnumber and call
 * getJsonTwo. Its success callback runs parseDate, which appends flat typed rows to the list the
 * adapter shares, then notifies the adapter and calls onLoad. Each purchase order becomes a time
 * row (type 1), then per goods order a header (2), waybill (3), item rows (4) and amount row (5),
 * and finally a totals row (6).
 */
package me.melretro.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import me.melretro.Config;
import me.melretro.R;
import me.melretro.adapter.DaiFuKuanadapter;
import me.melretro.beans.DaiFuKuanbean;

import org.com.cctestt.view.XListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 待收货
 */
public class DaiShouHuo extends Fragment {

    private XListView xlistview;
    private DaiFuKuanadapter adapter;
    private List<DaiFuKuanbean> list;
    /**
     * Category 1, order state value 5. getJsonTwo appends the token that onCreateView saves,
     * "&pageNum=" and the page number.
     */
    private String URL = Config.apiUrl+"/apporder/items/list.json?category=1&orderStateValue=5&token=";
    private String token;
    /**
     * Page number of the last request. onCreateView sets it to 0, so the first onLoadMore asks for
     * page 1. A refresh sets it back to 1.
     */
    private int mnumber = 0;
    /**
     * Number of purchase orders in the last parsed page. Starting at 1 keeps onLoad from touching
     * the footer until a page comes back empty.
     */
    private int datalength = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daifukuan, container, false);
        xlistview = (XListView) view.findViewById(R.id.xlistview_daifukuan);
        xlistview.setPullRefreshEnable(true);
        xlistview.setPullLoadEnable(true);
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The list is emptied and the adapter told before the request, so page 1 is
                // appended to an empty list rather than after stale rows. Footer state 0 replaces
                // the state 3 that onLoad may have set.
                mnumber = 1;
                xlistview.footerSetState(0);
                list.clear();
                adapter.notifyDataSetChanged();
                getJsonTwo();
            }

            @Override
            public void onLoadMore() {
                // Each load asks for the page after the last one requested; with mnumber at 2 the
                // request carries pageNum=3.
                mnumber = mnumber + 1;
                getJsonTwo();
            }
        });
        SharedPreferences user = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = user.getString("token", "");
        mnumber = 0;
        // The listeners above clear and fill list and adapter, so both must exist before
        // startLoadMore.
        list = new ArrayList<>();
        adapter = new DaiFuKuanadapter(getActivity(), list);
        xlistview.setAdapter(adapter);
        xlistview.startLoadMore();
        return view;
    }

    /**
     * Runs only after a successful parse. A page with zero purchase orders puts the footer in
     * state 3.
     */
    private void onLoad() {
        xlistview.stopRefresh();
        xlistview.stopLoadMore();
        xlistview.setRefreshTime("刚刚");
        if (datalength < 1) {
            xlistview.footerSetState(3);
        }
    }

    private void getJsonTwo() {
        HttpUtils http = new HttpUtils();
        http.configDefaultHttpCacheExpiry(100);
        http.send(HttpRequest.HttpMethod.GET, URL + token + "&pageNum=" + mnumber, null, new RequestCallBack<String>() {
            // The failed page is asked for again on the next load.
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // After a failed refresh mnumber drops from 1 to 0, so the next load-more asks for
                // page 1 again.
                mnumber = mnumber - 1;
                xlistview.stopRefresh();
                xlistview.stopLoadMore();
                // The response can arrive after the fragment is detached, when getActivity() is
                // null.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // onLoad must run after parseDate because it reads the datalength that parseDate
                // just set.
                String json = arg0.result;
                parseDate(json);
                adapter.notifyDataSetChanged();
                onLoad();
            }
        });
    }

    /**
     * 解析json
     *
     * @param json
     */
    private void parseDate(String json) {
        try {
            JSONObject jb = new JSONObject(json);
            // A missing purchaseOrders array throws here, before datalength changes, so datalength
            // keeps the previous page's value.
            JSONArray purchaseOrders = jb.getJSONArray("purchaseOrders");
            datalength = purchaseOrders.length();
            for (int m = 0; m < purchaseOrders.length(); m++) {
                JSONObject purchaseOrder = purchaseOrders.getJSONObject(m);
                DaiFuKuanbean bean = new DaiFuKuanbean();
                bean.setText_mtime("下单时间:" + purchaseOrder.getString("createTime"));
                bean.setType("1");
                list.add(bean);
                JSONArray goodsOrders = purchaseOrder.getJSONArray("goodsOrders");
                // Each goods order overwrites these, so the totals row gets the address and
                // receiver of the last goods order, or empty strings when there is none.
                String shouhuodizhi ="";
                String shouhuoren = "";
                for(int n=0; n<goodsOrders.length(); n++){
                    JSONObject goodsOrder = goodsOrders.getJSONObject(n);
                    DaiFuKuanbean bean2 = new DaiFuKuanbean();
                    bean2.setText_code("订单号码:" + goodsOrder.getString("code"));
                    bean2.setText_dizhi("仓库:" + goodsOrder.getString("merchantName"));
                    bean2.setType("2");
                    list.add(bean2);

                    DaiFuKuanbean bean3 = new DaiFuKuanbean();
                    bean3.setText_kuaidi("快递单号:" + goodsOrder.getString("wayBillNum"));
                    bean3.setType("3");
                    list.add(bean3);

                    JSONArray orderItemses = goodsOrder.getJSONArray("orderItemses");
                    for (int k = 0; k < orderItemses.length(); k++) {
                        JSONObject jb2 = orderItemses.getJSONObject(k);
                        DaiFuKuanbean bean4 = new DaiFuKuanbean();
                        bean4.setImg_list(jb2.getString("goodsImg"));
                        bean4.setText_list(jb2.getString("goodsName"));
                        bean4.setText_guige(jb2.getString("specification"));
                        // unitPrice is in hundredths: 1999 becomes 19.99 and is shown as ￥19.99.
                        // Non-numeric text throws NumberFormatException, which is not a
                        // JSONException and passes out of parseDate.
                        Float aFloat1 = Float.valueOf(jb2.getString("unitPrice"));
                        Float aFloat = aFloat1/100;
                        bean4.setText_jiage("￥" + String.format("%.2f", aFloat));
                        bean4.setText_number(" X " + jb2.getString("num"));
                        bean4.setGoodsId(jb2.getString("goodsId"));
                        bean4.setOrderItemsid(jb2.getString("id"));
                        bean4.setOrderItemsOrderStateValue(jb2.getString("orderStateValue"));
                        bean4.setType("4");
                        list.add(bean4);
                    }

                    DaiFuKuanbean bean5 = new DaiFuKuanbean();
                    // Goods-order money is shown as sent, without the division by 100 used for
                    // unit prices.
                    bean5.setText_jine("金额:￥" + goodsOrder.getString("totalMoney"));
                    bean5.setText_zhuangtai("状态:" + goodsOrder.getString("orderState"));
                    bean5.setOrderStateValue(goodsOrder.getString("orderStateValue"));
                    bean5.setOrderId(goodsOrder.getString("id"));
                    shouhuodizhi = "收货地址:"+goodsOrder.getString("cityName")+goodsOrder.getString("countyName")+goodsOrder.getString("deliveryAddress");
                    shouhuoren = "收货人:"+goodsOrder.getString("deliveryName")+"  电话:"+goodsOrder.getString("deliveryPhone");
                    bean5.setType("5");
                    list.add(bean5);

                }

                DaiFuKuanbean bean6 = new DaiFuKuanbean();
                bean6.setText_yunfei("运费:￥" + purchaseOrder.getString("freight"));
                bean6.setText_zongjine("总金额:￥" + purchaseOrder.getString("totalMoney"));
                bean6.setShouhuodizhi(shouhuodizhi);
                bean6.setShouhuoren(shouhuoren);
                bean6.setShifukuan(purchaseOrder.getString("totalMoney"));
                bean6.setPorderStateValue(purchaseOrder.getString("orderStateValue"));
                bean6.setPorderId(purchaseOrder.getString("id"));
                bean6.setOrderCode(purchaseOrder.getString("code"));
                bean6.setType("6");
                list.add(bean6);

            }
        } catch (JSONException e) {
            // Parsing stops at the first bad field. Rows added before it stay in list, and
            // onSuccess still notifies the adapter and calls onLoad.
            e.printStackTrace();
        }
    }

}
