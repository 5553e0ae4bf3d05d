/*
 * Requests list_shop_fare and collects the reply's word_arr entries as strings, each element
 * converted by optString.
 */
package com.dangdang.tv.operate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListShopFareOperate extends BaseOperate {

	private List<String> wordList = Collections.emptyList();
	
	public List<String> getWordList() {
		return wordList;
	}
	
	@Override
	public void request(Map<String, String> params) {
		params.put("action", "list_shop_fare");
		super.request(params);
	}
	
	@Override
	protected void hanler(JSONObject response) {
		super.hanler(response);
		JSONArray jsonArray = response.optJSONArray("word_arr");
		// A missing or empty word_arr leaves the previous list, which is initially an immutable
		// empty list whose add would throw.
		if(jsonArray==null || jsonArray.length()==0) {
			return ;
		}
		int length = jsonArray.length();
		wordList = new ArrayList<String>();
		for(int i=0; i<length; i++) {
			wordList.add(jsonArray.optString(i));
		}
	}
	
}
