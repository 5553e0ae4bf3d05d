/*
 * Requests one page of product reviews with action get_review_info and turns review_list into
 * CommentBean objects. Paging goes through getNextPage, which hands the base class the keys
 * pageinfo, page and page_count. getCommentBeanList holds only the most recent non-empty page.
 */
package com.dangdang.tv.operate;

import com.dangdang.tv.bean.CommentBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetReviewInfoOperate extends BaseOperate {
    private List<CommentBean> commentBeanList = Collections.emptyList();

    public List<CommentBean> getCommentBeanList() {
        return commentBeanList;
    }

    @Override
    public int getNextPage() {
        // Names the keys under which this action's reply keeps its page position; the base class
        // does the lookup.
        return super.getNextPage("pageinfo", "page", "page_count");
    }

    @Override
    public void request(Map<String, String> map) {
        map.put("action", "get_review_info");
        super.request(map);
    }

    @Override
    protected void hanler(JSONObject result) {
        super.hanler(result);
        JSONArray jsonArray = result.optJSONArray("review_list");
        int length = jsonArray == null ? 0 : jsonArray.length();
        // A missing or empty review page returns early and keeps whatever list was parsed before. A
        // caller paging past the end therefore still sees the earlier reviews.
        if (length == 0) {
            return;
        }
        // A new list is built for each page, so pages are not accumulated here; a caller that
        // wants all reviews must collect them itself.
        commentBeanList = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            CommentBean commentBean = new CommentBean();
            commentBean.setBody(obj.optString("body"));
            commentBean.setCreation_date(obj.optString("creation_date"));
            commentBean.setCustom_id(obj.optString("obj"));

            commentBean.setReview_id(obj.optString("review_id"));
            commentBean.setScore(obj.optString("score"));
            commentBean.setTitle(obj.optString("title"));
            // Score and feedback count are kept as the server's strings, unparsed.
            commentBean.setTotal_feedback_num(obj.optString("total_feedback_num"));

            commentBeanList.add(commentBean);
        }
    }
}
