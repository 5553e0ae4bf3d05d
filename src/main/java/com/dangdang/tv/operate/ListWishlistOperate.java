/*
 * Requests a paged wish list and maps each entry of list to a goods bean, including original price
 * and stock. Paging goes through the base helper under pageinfo's page and page_count keys, while
 * the total is read here directly from the stored response.
 */
package com.dangdang.tv.operate;

import com.dangdang.tv.bean.GoodsBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListWishlistOperate extends BaseOperate {
	
	private List<GoodsBean> goodsBeanList = Collections.emptyList();

	@Override
	public int getNextPage() {
		return getNextPage("pageinfo", "page", "page_count");
	}
	
	public List<GoodsBean> getGoodsBeanList() {
		return goodsBeanList;
	}
	
	public int getTotalNum() {
		// Returns 0 when there is no response yet, no pageinfo, or a total that optInt cannot read
		// as a number; a numeric string such as "12" is coerced to 12.
		int totalNum=0;
		if(getResponse() != null) {
			JSONObject pageInfo = getResponse().optJSONObject("pageinfo");
			if(pageInfo != null) {
				totalNum = pageInfo.optInt("total", 0);
			}
		}
		return totalNum;
	}
	
	@Override
	public void request(Map<String, String> params) {
		params.put("action", "list_wishlist");
		super.request(params);
	}
	
	@Override
	protected void hanler(JSONObject response) {
		super.hanler(response);
		JSONArray jsonArray = response.optJSONArray("list");
		if(jsonArray==null || jsonArray.length()==0) {
			return ;
		}
		int length = jsonArray.length();
		goodsBeanList =  new ArrayList<GoodsBean>(length);
		for(int i=0; i<length; i++) {
			JSONObject obj = jsonArray.optJSONObject(i);
			GoodsBean bean = new GoodsBean();
			bean.setId(obj.optString("product_id"));
			bean.setName(obj.optString("product_name"));
			bean.setOriginal_price(obj.optString("original_price"));
			bean.setSale_price(obj.optString("sale_price"));
			// stock_quantity is stored as the stock status string.
			bean.setStock_status(obj.optString("stock_quantity"));

			String url = obj.optString("img_url");
			if(url != null) {
				// Only the first _m becomes _b, e.g. w_m.jpg becomes w_b.jpg.
				url = url.replaceFirst("_m", "_b");
				bean.setImage(url);
			}
			goodsBeanList.add(bean);
		}
	}
	
}
