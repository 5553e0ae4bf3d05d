/*
 * Requests a paged order list and maps each entry of the reply's list array to an order bean.
 * Paging reads the pageinfo object's page and page_count keys through the base helper.
 */
package com.dangdang.tv.operate;

import com.dangdang.tv.bean.OrderBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListTypeOrderOperate extends BaseOperate {
	
	private List<OrderBean> orderBeanList = Collections.emptyList();
	
	public List<OrderBean> getOrderBeanList() {
		return orderBeanList;
	}
	
	@Override
	public int getNextPage() {
		return getNextPage("pageinfo", "page", "page_count");
	}
	
	@Override
	public void request(Map<String, String> params) {
		params.put("action", "list_type_order");
		super.request(params);
	}
	
	@Override
	protected void hanler(JSONObject response) {
		super.hanler(response);
		JSONArray list = response.optJSONArray("list");
		if(list==null || list.length()==0) {
			return ;
		}
		int length = list.length();
		// New list for each non-empty reply; a missing or empty list array keeps the previous
		// orders.
		orderBeanList = new ArrayList<OrderBean>();
		for(int i=0; i<length; i++) {
			JSONObject obj = list.optJSONObject(i);
			
			OrderBean bean = new OrderBean();
			// Each value is kept as the raw string from the reply, and optString gives an empty
			// string for an absent key.
			bean.setOrderCreationDate(obj.optString("orderdate"));
			bean.setOrderId(obj.optString("orderid"));
			bean.setOrderSendDate(obj.optString("send_date"));
			bean.setOrderStatus(obj.optString("status"));
			bean.setPayTypeName(obj.optString("payname"));
			// shipname is stored through setShopName, and price through setProductTotal.
			bean.setShopName(obj.optString("shipname"));
			bean.setProductTotal(obj.optString("price"));
			
			orderBeanList.add(bean);
		}
	}
	
}
