/*
 * Collects a reply that is a bare JSON array into a list of strings, one per element, and adds no
 * action of its own. A null reply keeps the old list, while an empty array yields a new empty
 * list.
 */
package com.dangdang.tv.operate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class ListInvoiceTypeOperate extends BaseOperate {

	private List<String> contents = Collections.emptyList();
	
	public List<String> getContents() {
		return contents;
	}
	
	@Override
	protected void hanler(JSONArray response) {
		super.hanler(response);
		if(response == null) {
			return ;
		}
		int size = response.length();
		contents = new ArrayList<String>(size);
		for(int i=0; i<size; i++) {
			contents.add(response.optString(i));
		}
	}
	
}
