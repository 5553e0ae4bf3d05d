/*
 * Serializable product review whose score, creation date and feedback count are all kept as
 * strings, so readers have to parse them. The review id and customer id can be set but have no
 * getters.
 */
package com.dangdang.tv.bean;

import java.io.Serializable;

public class CommentBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String review_id;
	private String custom_id;
	private String title;
	private String body;
	/**
	 * Held as text exactly as set; this class checks no range or format.
	 */
	private String score;
	private String creation_date;
	private String total_feedback_num;

	public void setReview_id(String review_id) {
		this.review_id = review_id;
	}

	public void setCustom_id(String custom_id) {
		this.custom_id = custom_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getCreation_date() {
		return creation_date;
	}

	public void setCreation_date(String creation_date) {
		this.creation_date = creation_date;
	}

	public String getTotal_feedback_num() {
		return total_feedback_num;
	}

	public void setTotal_feedback_num(String total_feedback_num) {
		this.total_feedback_num = total_feedback_num;
	}
}
