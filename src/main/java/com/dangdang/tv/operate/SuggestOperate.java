/*
 * Requests suggest and collects the key string of each word entry into a list, skipping entries
 * that are not JSON objects.
 */
package com.dangdang.tv.operate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestOperate extends BaseOperate {

	private List<String> list = Collections.emptyList();
	
	public List<String> getList() {
		return list;
	}
	
	@Override
	public void request(Map<String, String> params) {
		params.put("action", "suggest");
		super.request(params);
	}
	
	@Override
	protected void hanler(JSONObject response) {
		JSONArray words = response.optJSONArray("word");
		if(words==null || words.length()==0) {
			return ;
		}
		int length = words.length();
		// Sized to the array length, though skipped entries leave the list shorter than that.
		list = new ArrayList<String>(length);
		for(int i=0; i<length; i++) {
			JSONObject obj = words.optJSONObject(i);
			if(obj == null) {
				continue;
			}
			String value = obj.optString("key");
			if(value != null) {
				list.add(value);
			}
		}
	}
	
}
