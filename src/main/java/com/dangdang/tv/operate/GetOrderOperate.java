/*
 * Parses the details of a single order into an OrderBean, its invoice title and content, and a
 * list of ordered products. request is not overridden here, so the parameters passed in reach the
 * base class unchanged. hanler copies top-level keys of the reply onto the one OrderBean this
 * operate owns and rebuilds the product list when the products array is non-empty.
 */
package com.dangdang.tv.operate;

import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.bean.OrderBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetOrderOperate extends BaseOperate {
    /**
     * Both are empty strings until a reply is handled; afterwards they hold the server's text or
     * the fallback set in hanler.
     */
    private String invoiceContent = "",invoiceTitle = "";
    private OrderBean orderBean = new OrderBean();
    private List<GoodsBean> goodsBeanList = Collections.emptyList();

    public String getInvoiceContent() {
        return invoiceContent;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public OrderBean getOrderBean() {
        return orderBean;
    }

    public List<GoodsBean> getGoodsBeanList() {
        return goodsBeanList;
    }

    @Override
    protected void hanler(JSONObject result) {
        super.hanler(result);
        // The keys mix capitalised and lower-case names, such as payable and rcv_zpi, exactly as
        // the reply spells them. Each missing key leaves an empty string in the bean.
        orderBean.setOrderId(result.optString("OrderId"));
        orderBean.setOrderCreationDate(result.optString("OrderCreationDate"));
        orderBean.setOrderSendDate(result.optString("OrderSendDate"));
        orderBean.setOrderStatus(result.optString("OrderStatus"));
        orderBean.setPayTypeName(result.optString("PayTypeName"));
        orderBean.setProductTotal(result.optString("ProductTotal"));
        orderBean.setRcv_zpi(result.optString("rcv_zpi"));
        orderBean.setReceiverAddress(result.optString("ReceiverAddress"));
        orderBean.setReceiverMobilePhone(result.optString("ReceiverMobilePhone"));
        orderBean.setReceiverName(result.optString("ReceiverName"));
        orderBean.setReceiverTel(result.optString("ReceiverTel"));
        orderBean.setSendCompany(result.optString("SendCompany"));
        orderBean.setSendCompanyTel(result.optString("SendCompanyTel"));
        orderBean.setShipType(result.optString("ShipType"));
        orderBean.setShopName(result.optString("ShopName"));
        orderBean.setWarehouse(result.optString("Warehouse"));
        orderBean.setPayable(result.optString("payable"));
        orderBean.setShippingFee(result.optString("ShippingFee"));

        // A missing invoice title or content falls back to 无, so that text is shown instead of a
        // blank.
        invoiceTitle = result.optString("InvoiceTitle", "无");
        invoiceContent = result.optString("InvoiceContent", "无");

        //商品
        JSONArray products = result.optJSONArray("products");
        // With no products, the previous list is kept, or the immutable empty default.
        if (products == null || products.length() == 0) {
            return;
        }
        int length = products.length();
        goodsBeanList = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            GoodsBean goodsBean = new GoodsBean();
            JSONObject obj = products.optJSONObject(i);

            goodsBean.setName(obj.optString("ProductName"));
            // Each product's bargin_price is stored as its sale price.
            goodsBean.setSale_price(obj.optString("bargin_price"));
            goodsBean.setCount(obj.optString("Quantity"));
            goodsBeanList.add(goodsBean);
        }
    }
}
