/*
 * Fetches the checkout flow of an order with action get_order_flow and spreads the order_flow
 * object of the reply over plain fields: totals, an address, invoice settings and the cart lines.
 * hanler fills these after the base class has handled the reply, and the getters return only what
 * the latest hanler left. getOrder_items_type differs, because it reads from the stored response
 * each time it is called.
 */
package com.dangdang.tv.operate;

import com.dangdang.tv.bean.AddressBean;
import com.dangdang.tv.bean.GoodsBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetOrderFlowOperate extends BaseOperate {

    /**
     * Money amounts are kept as the strings the server sends; no arithmetic is done on them here.
     */
    private String bargin_total, shipping_fee, payable, invoice_title, invoice_content, invoice_need;
    /**
     * One AddressBean is created per operate and its fields are overwritten by each reply. Only
     * the fields set in hanler are filled; the id fields for city, province and town are not.
     */
    private AddressBean addressBean = new AddressBean();
    /**
     * An immutable empty default, so the getter returns a list even when no reply carried cart
     * items.
     */
    private List<GoodsBean> goodsBeanList = Collections.emptyList();

    public String getInvoice_title() {
        return invoice_title;
    }

    public String getInvoice_content() {
        return invoice_content;
    }

    public String getInvoice_need() {
        return invoice_need;
    }

    public AddressBean getAddressBean() {
        return addressBean;
    }

    public List<GoodsBean> getGoodsBeanList() {
        return goodsBeanList;
    }

    public String getBargin_total() {
        return bargin_total;
    }

    public String getShipping_fee() {
        return shipping_fee;
    }

    public String getPayable() {
        return payable;
    }

    /**
     * Gives an empty string when there is no stored response, no order_flow object or no
     * order_items_type key, so the result is never null.
     */
    public String getOrder_items_type() {
        String result = "";
        JSONObject response = getResponse();
        if (response != null) {
            JSONObject orderFlow = response.optJSONObject("order_flow");
            if (orderFlow != null) {
                result = orderFlow.optString("order_items_type","");
            }
        }
        return result;
    }

    @Override
    public void request(Map<String, String> map) {
        map.put("action", "get_order_flow");
        super.request(map);
    }

    @Override
    protected void hanler(JSONObject result) {
        super.hanler(result);
        JSONObject order_flow = result.optJSONObject("order_flow");
        shipping_fee = order_flow.optString("shipping_fee");
        bargin_total = order_flow.optString("bargin_total");
        payable = order_flow.optString("payable");

        //地址
        addressBean.setAddr_id(order_flow.optString("addr_id"));
        addressBean.setCity_name(order_flow.optString("city_name"));
        addressBean.setShip_address(order_flow.optString("ship_address"));
        addressBean.setShip_mb(order_flow.optString("ship_mb"));
        addressBean.setShip_name(order_flow.optString("ship_name"));
        addressBean.setShip_zip(order_flow.optString("ship_zip"));
        addressBean.setTown_name(order_flow.optString("town_name"));
        addressBean.setProvince_name(order_flow.optString("province_name"));

        //发票
        invoice_title = order_flow.optString("invoice_title", "");
        invoice_content = order_flow.optString("invoice_content", "");
        invoice_need = order_flow.optString("invoice_need");

        //商品
        JSONArray cart_items = order_flow.optJSONArray("cart_items");
        // With no cart items, the list from an earlier reply is kept, or the empty default if
        // there was none.
        if (cart_items == null || cart_items.length() == 0) {
            return;
        }
        int length = cart_items.length();
        goodsBeanList = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = cart_items.optJSONObject(i);
            GoodsBean goodsBean = new GoodsBean();
            goodsBean.setSale_price(jsonObject.optString("sale_price"));
            goodsBean.setVip_price(jsonObject.optString("vip_price"));
            // The cart's product_name and product_count keys are mapped onto the bean's generic
            // name and count.
            goodsBean.setName(jsonObject.optString("product_name"));
            goodsBean.setCount(jsonObject.optString("product_count"));
            goodsBeanList.add(goodsBean);
        }
    }

}
