/*
 * Requests the list_reco action and maps the products array to goods beans with id, name, price
 * and a rewritten image URL. Paging reads the page object's pageindex and pagecount through the
 * base helper, and no total count is exposed.
 */
package com.dangdang.tv.operate;

import com.dangdang.tv.bean.GoodsBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListRecoOperate extends BaseOperate {

/**
 * Stays the immutable empty list until a reply carries products.
 */
private List<GoodsBean> goodsBeanList = Collections.emptyList();
	
	public List<GoodsBean> getGoodsBeanList() {
		return goodsBeanList;
	}

	@Override
	public int getNextPage() {
		return super.getNextPage("page", "pageindex", "pagecount");
	}
	
	@Override
	public void request(Map<String, String> params) {
		params.put("action", "list_reco");
		super.request(params);
	}
	
	@Override
	protected void hanler(JSONObject response) {
		super.hanler(response);
		
		JSONArray products = response.optJSONArray("products");
		if(products==null || products.length()==0) {
			return ;
		}
		int length = products.length();
		goodsBeanList = new ArrayList<GoodsBean>(length);
		for(int i=0; i<length; i++) {
			GoodsBean bean = new GoodsBean();
			JSONObject obj = products.optJSONObject(i);
			bean.setId(obj.optString("product_id"));
			bean.setName(obj.optString("name"));
			String url = obj.optString("img_url");
			if(url != null) {
				// Only the first _m is turned into _b, e.g. img_m.jpg becomes img_b.jpg.
				url = url.replaceFirst("_m", "_b");
				bean.setImage(url);
			}
			bean.setSale_price(obj.optString("ddprice"));
			
			goodsBeanList.add(bean);
		}
	}
	
}
