/*
 * Splits a bare JSON array of k/v objects into two parallel string lists, so keys.get(i) pairs
 * with values.get(i).
 */
package com.dangdang.tv.operate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class ListShipDateTypeNewOperate extends BaseOperate {

	private List<String> keys = Collections.emptyList();
	private List<String> values = Collections.emptyList();
	
	public List<String> getKeys() {
		return keys;
	}
	
	public List<String> getValues() {
		return values;
	}
	
	@Override
	protected void hanler(JSONArray response) {
		super.hanler(response);
		// A null or empty array keeps both previous lists, so the two lists always stay the same
		// length.
		if(response == null || response.length()==0) {
			return ;
		}
		int length = response.length();
		keys = new ArrayList<String>(length);
		values = new ArrayList<String>(length);
		for(int i=0; i<length; i++) {
			keys.add(response.optJSONObject(i).optString("k"));
			values.add(response.optJSONObject(i).optString("v"));
		}
	}
	
}
