/*
 * Fetches a product's HTML description with action get_product_contenthtml and keeps the html
 * string of the reply for getHtml, which returns null until a reply has been handled.
 */
package com.dangdang.tv.operate;

import java.util.Map;

import org.json.JSONObject;

public class GetProductContenthtmlOperate extends BaseOperate {
    private String html;

    public String getHtml() {
        return html;
    }

    @Override
    public void request(Map<String, String> map) {
        map.put("action", "get_product_contenthtml");
        super.request(map);
    }

    @Override
    protected void hanler(JSONObject result) {
        super.hanler(result);
        html = result.optString("html");
    }
}
