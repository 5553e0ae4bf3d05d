/*
 * Serializable shipping address. It holds the receiver name, province, city and town (each as an
 * id and a name), the street address, postcode, mobile and telephone. Country name can be set but
 * not read, and toString builds the one-line text of the address.
 */
package com.dangdang.tv.bean;

import java.io.Serializable;

public class AddressBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String addr_id;
	private String ship_name;
	private String country_name;
	private String province_id;
	private String province_name;
	private String city_id;
	private String city_name;
	private String town_id;
	private String town_name;
	private String ship_address;
	private String ship_zip;
	private String ship_mb;
	private String ship_tel;

	public String getAddr_id() {
		return addr_id;
	}

	public void setAddr_id(String addr_id) {
		this.addr_id = addr_id;
	}

	public String getShip_name() {
		return ship_name;
	}

	public void setShip_name(String ship_name) {
		this.ship_name = ship_name;
	}

	public void setCountry_name(String country_name) {
		this.country_name = country_name;
	}

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getTown_id() {
		return town_id;
	}

	public void setTown_id(String town_id) {
		this.town_id = town_id;
	}

	public String getTown_name() {
		return town_name;
	}

	public void setTown_name(String town_name) {
		this.town_name = town_name;
	}

	public String getShip_address() {
		return ship_address;
	}

	public void setShip_address(String ship_address) {
		this.ship_address = ship_address;
	}

	public String getShip_zip() {
		return ship_zip;
	}

	public void setShip_zip(String ship_zip) {
		this.ship_zip = ship_zip;
	}

	public String getShip_mb() {
		return ship_mb;
	}

	public void setShip_mb(String ship_mb) {
		this.ship_mb = ship_mb;
	}

	public String getShip_tel() {
		return ship_tel;
	}

	public void setShip_tel(String ship_tel) {
		this.ship_tel = ship_tel;
	}

	/**
	 * 收货地址的显示文字：收货人,省,市,区,地址,邮编,手机，空的项略去
	 */
	@Override
	public String toString() {
		// Only these seven fields appear, in this order; country, telephone and the ids are left
		// out. For example, ship_name "王五", province "上海", city null, town "  " and the rest
		// "世纪大道100号", "200120", "13700000003" give "王五,上海,世纪大道100号,200120,13700000003".
		String[] items = { ship_name, province_name, city_name, town_name, ship_address, ship_zip, ship_mb };
		StringBuilder sb = new StringBuilder();
		for (String item : items) {
			// A blank item is skipped entirely, so no empty slot or doubled comma appears. Kept
			// items are appended untrimmed.
			if (item != null && item.trim().length() > 0) {
				// A comma goes before every kept item except the first.
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(item);
			}
		}
		return sb.toString();
	}
}
