/*
 * Loads the first content block of a CMS page and works out which of its items to show centred.
 * request fixes pageid to 0 alongside the action. hanler walks ret[0].content.value into goods
 * beans, then sets center_show from content.conf.
 */
package com.dangdang.tv.operate;

import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.util.NumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListCmsInfoOperate extends BaseOperate {

	private List<GoodsBean> goodsBeanList = Collections.emptyList();
	/**
	 * Stays -1 until a reply with at least one item arrives; after that it is meant as an index
	 * into goodsBeanList.
	 */
	private int center_show = -1;
	
	public List<GoodsBean> getGoodsBeanList() {
		return goodsBeanList;
	}
	
	public int getCenter_show() {
		return center_show;
	}
	
	@Override
	public void request(Map<String, String> params) {
		params.put("action", "list_cms_info");
		// Overwrites any pageid the caller supplied.
		params.put("pageid", "0");
		super.request(params);
	}
	
	@Override
	protected void hanler(JSONObject response) {
		super.hanler(response);
		JSONArray ret = response.optJSONArray("ret");
		if(ret==null || ret.length()==0) {
			return ;
		}
		// Only the first ret entry is read; any later entries are ignored.
		JSONObject content = ret.optJSONObject(0).optJSONObject("content");
		if(content == null) {
			return ;
		}
		JSONArray value = content.optJSONArray("value");
		if(value==null || value.length()==0) {
			return ;
		}
		int length = value.length();
		goodsBeanList = new ArrayList<GoodsBean>(length);
		for(int i=0; i<length; i++) {
			JSONObject obj = value.optJSONObject(i);
			GoodsBean bean = new GoodsBean();
			bean.setImage(obj.optString("img_url"));
			bean.setId(obj.optString("product_id"));
			bean.setName(obj.optString("name"));
			bean.setSale_price(obj.optString("ddprice"));
			goodsBeanList.add(bean);
		}
		if(length == 1) {
			center_show = 0;
		}
		else {
			// the server's center_show is 1-based; fall back to the middle item
			JSONObject conf = content.optJSONObject("conf");
			// Example: a conf center_show of "3" gives 3 - 1 = 2. A value of 0 gives -1 and falls
			// through to the middle index, so 5 items pick index 2 and 4 items also pick index 2.
			center_show = NumberUtil.parseInt(conf == null ? null : conf.optString("center_show"), -1) - 1 ;
			if(center_show<0) {
				center_show = length/2;
			}
		}
	}
	
}
