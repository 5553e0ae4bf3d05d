/*
 * Place entry with an id, a name and a cash-on-delivery flag kept as a string rather than a
 * boolean.
 */
package com.dangdang.tv.bean;

public class PlaceBean {
	private String id;
	//"1"表示支持货到付款
	private String is_cod;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIs_cod() {
		return is_cod;
	}

	public void setIs_cod(String is_cod) {
		this.is_cod = is_cod;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
