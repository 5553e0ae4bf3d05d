/*
 * Requests the list_isbn_product action and maps the reply's product array to goods beans with id,
 * name, sale price and a rewritten image URL. An absent or empty array leaves the previous list,
 * which starts as an immutable empty list.
 */
package com.dangdang.tv.operate;

import com.dangdang.tv.bean.GoodsBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListIsbnProductOperate extends BaseOperate {

	private List<GoodsBean> goodsBeanList = Collections.emptyList();
	
	public List<GoodsBean> getGoodsBeanList() {
		return goodsBeanList;
	}
	
	@Override
	public void request(Map<String, String> params) {
		params.put("action", "list_isbn_product");
		super.request(params);
	}
	
	@Override
	protected void hanler(JSONObject response) {
		super.hanler(response);
		parseGoodsBeanList(response.optJSONArray("product"));
	}
	
	private void parseGoodsBeanList(JSONArray jsonArray) {
		if(jsonArray==null || jsonArray.length()==0) {
			return ;
		}
		int length = jsonArray.length();
		goodsBeanList = new ArrayList<GoodsBean>(length) ;
		for(int i=0; i<length; i++) {
			JSONObject obj = jsonArray.optJSONObject(i);
			GoodsBean bean = new GoodsBean();
			bean.setId(obj.optString("product_id"));
			bean.setName(obj.optString("product_name"));
			bean.setSale_price(obj.optString("sale_price"));
			
			String url = obj.optString("image_url");
			if(url != null) {
				// Both rewrites run in turn, each changing at most one match, e.g. p_x.jpg becomes
				// p_b.jpg and p_m.jpg becomes p_b.jpg.
				url = url.replaceFirst("_m", "_b").replaceFirst("_x", "_b");
				bean.setImage(url);
			}
			
			goodsBeanList.add(bean);
		}
	}
	
}
