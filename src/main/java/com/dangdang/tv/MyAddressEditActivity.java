/*
 * Lets the user add a shipping address or edit one passed in the launching intent. Province, city
 * and town are picked in cascade, and each list is fetched from the server on first use, filtered
 * by the id of the parent already chosen. Fetched names are cached in the content arrays. Choosing
 * a different parent clears the child ids and caches so they are fetched again. Submit checks the
 * input, then sends an add or modify action depending on whether an AddressBean arrived, and on
 * success returns RESULT_OK and closes.
 */
package com.dangdang.tv;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dangdang.tv.bean.AddressBean;
import com.dangdang.tv.bean.PlaceBean;
import com.dangdang.tv.operate.AddressOperate;
import com.dangdang.tv.operate.BaseOperate;
import com.dangdang.tv.operate.GetProvinceOrCityOrTownOperate;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.EditTextHelpUtil;
import com.dangdang.tv.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAddressEditActivity extends NavigationActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key. If an AddressBean is stored under it, the screen edits that address;
	 * otherwise it adds a new one.
	 */
	public static final String OPTIONS_ADDRESSBEAN = "addressBean";

	private Button province;
	private Button city;
	private Button town;

	private EditText receName;
	private EditText receAddress;
	private EditText postcode;
	private EditText mobile;
	private EditText telphone;

	/**
	 * Server ids of the chosen places. Submit sends these, not the button labels, and null means
	 * nothing is chosen at that level.
	 */
	private String provinceId;
	private String cityId;
	private String townId;

	/**
	 * Display names for each picker, kept in the same order as the matching operate's place list
	 * so a dialog position maps directly to getPlaceBeanList().get(which). Null means not fetched
	 * yet.
	 */
	private String[] provinceContent;
	private String[] cityContent;
	private String[] townContent;

	private Button submit;// 提交

	/**
	 * A new operate replaces the old one on each fetch. It is kept so the selection listeners can
	 * read its place list by index.
	 */
	private GetProvinceOrCityOrTownOperate getProvinceOperate;
	private GetProvinceOrCityOrTownOperate getCityOperate;
	private GetProvinceOrCityOrTownOperate getTownOperate;

	private AddressOperate addressOperate;

	/**
	 * Set only from the intent extras. When non-null, the title changes and submit modifies this
	 * address instead of adding one.
	 */
	private AddressBean addressBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaddressedit);

		province = (Button) findViewById(R.id.province);
		city = (Button) findViewById(R.id.city);
		town = (Button) findViewById(R.id.town);
		submit = (Button) findViewById(R.id.submit);

		receName = (EditText) findViewById(R.id.receName);
		receAddress = (EditText) findViewById(R.id.receAddress);
		postcode = (EditText) findViewById(R.id.postcode);
		mobile = (EditText) findViewById(R.id.mobile);
		telphone = (EditText) findViewById(R.id.telphone);

		// Must run after the views are looked up, because it writes into them.
		showAddressBeanInfo();

		province.setOnClickListener(this);
		city.setOnClickListener(this);
		town.setOnClickListener(this);
		submit.setOnClickListener(this);

		receName.setOnKeyListener(new EditTextHelpUtil(this));
		receAddress.setOnKeyListener(new EditTextHelpUtil(this));
		postcode.setOnKeyListener(new EditTextHelpUtil(this));
		mobile.setOnKeyListener(new EditTextHelpUtil(this));
		telphone.setOnKeyListener(new EditTextHelpUtil(this));

		receName.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.province:
			showProvinceDialog();
			break;
		case R.id.city:
			showCityDialog();
			break;
		case R.id.town:
			showTownDialog();
			break;
		case R.id.submit:
			submit();
			break;
		}
	}

	/**
	 * 显示地址Bean的信息
	 * 
	 */
	private void showAddressBeanInfo() {
		// When editing, the ids are preloaded but the content arrays stay null, so the first tap
		// on city fetches cities under the preloaded provinceId.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(OPTIONS_ADDRESSBEAN)) {
			this.addressBean = (AddressBean) extras
					.getSerializable(OPTIONS_ADDRESSBEAN);
		}

		if (addressBean == null) {
			((TextView) findViewById(R.id.text)).setText("添加收货地址");
		} else {
			((TextView) findViewById(R.id.text)).setText("编辑收货地址");
			provinceId = addressBean.getProvince_id();
			cityId = addressBean.getCity_id();
			townId = addressBean.getTown_id();
			province.setText(addressBean.getProvince_name());
			city.setText(addressBean.getCity_name());
			town.setText(addressBean.getTown_name());

			receName.setText(addressBean.getShip_name());
			receAddress.setText(addressBean.getShip_address());
			postcode.setText(addressBean.getShip_zip());
			mobile.setText(addressBean.getShip_mb());
			telphone.setText(addressBean.getShip_tel());
		}
	}

	/**
	 * 弹出选择省份或者直辖市的框
	 * 
	 */
	private void showProvinceDialog() {
		// Works in two passes: with no cache it fetches the list, fills provinceContent and calls
		// itself again from the callback, which then takes this branch and shows the dialog.
		if (provinceContent != null) {
			DialogUtil.showListViewDialog(this, null, provinceContent,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 这里点击有改变的时候才联网获取城市数据
							if (provinceId == null
									|| !provinceId
											.equals(getProvinceOperate
													.getPlaceBeanList()
													.get(which).getId())) {
								provinceId = getProvinceOperate
										.getPlaceBeanList().get(which).getId();
								province.setText(getProvinceOperate
										.getPlaceBeanList().get(which).getName());

								// Clearing the child caches and ids forces the next city or town
								// tap to fetch under the new parent. Town is made visible again
								// because an earlier empty town list may have hidden it.
								cityContent = null;
								townContent = null;
								cityId = null;
								townId = null;
								town.setVisibility(View.VISIBLE);
								city.setText("请选择城市");
								town.setText("请选择地区");
							}
						}
					});
		} else {
			showWaitingProgressDialog();
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "get_province");
			getProvinceOperate = new GetProvinceOrCityOrTownOperate();
			getProvinceOperate.asyncRequest(params,
					new BaseOperate.AsyncRequestCallBack() {
						@Override
						public void callBack() {
							closeCurrentProgressDialog();
							if (getProvinceOperate
									.checkResponseAndShowMsg(MyAddressEditActivity.this)) {
								List<PlaceBean> placeBeanList = getProvinceOperate
										.getPlaceBeanList();
								provinceContent = new String[placeBeanList
										.size()];
								for (int i = 0; i < placeBeanList.size(); i++) {
									provinceContent[i] = placeBeanList.get(i)
											.getName();
								}
								// The recursion ends because provinceContent is now non-null. If
								// the response check fails, the cache stays null and the next tap
								// retries the fetch.
								showProvinceDialog();
							}
						}
					}, true);
		}
	}

	/**
	 * 弹出选择城市
	 * 
	 */
	private void showCityDialog() {
		if (cityContent != null) {
			DialogUtil.showListViewDialog(this, null, cityContent,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 这里点击有改变的时候才联网获取区数据
							if (cityId == null
									|| !cityId.equals(getCityOperate
											.getPlaceBeanList().get(which)
											.getId())) {
								cityId = getCityOperate.getPlaceBeanList()
										.get(which).getId();
								city.setText(getCityOperate.getPlaceBeanList()
										.get(which).getName());

								townContent = null;
								townId = null;
								town.setText("请选择地区");
								town.setVisibility(View.VISIBLE);
							}
						}
					});
		} else {
			// Cities can only be requested with a parent province id, so the user is stopped here
			// until one is chosen.
			if (StringUtil.isBlank(provinceId)) {
				DialogUtil.showToastMsg(this, "请先选择省份");
			} else {
				showWaitingProgressDialog();
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", "get_city");
				params.put("parent_id", provinceId);
				getCityOperate = new GetProvinceOrCityOrTownOperate();
				getCityOperate.asyncRequest(params,
						new BaseOperate.AsyncRequestCallBack() {
							@Override
							public void callBack() {
								closeCurrentProgressDialog();
								if (getCityOperate
										.checkResponseAndShowMsg(MyAddressEditActivity.this)) {
									List<PlaceBean> placeBeanList = getCityOperate
											.getPlaceBeanList();
									cityContent = new String[placeBeanList
											.size()];
									for (int i = 0; i < placeBeanList.size(); i++) {
										// An is_cod value of "1" adds a leading asterisk to the
										// label. This only affects display, since the id is still
										// taken from the place list by position.
										if ("1".equals(placeBeanList.get(i)
												.getIs_cod())) {
											// 有货到付款标志
											cityContent[i] = "*"
													+ placeBeanList.get(i)
															.getName();
										} else {
											cityContent[i] = placeBeanList
													.get(i).getName();
										}
									}
									showCityDialog();
								}
							}
						}, true);
			}

		}
	}

	/**
	 * 弹出选择地区
	 * 
	 */
	private void showTownDialog() {
		if (townContent != null) {
			DialogUtil.showListViewDialog(this, null, townContent,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (townId == null
									|| !townId.equals(getTownOperate
											.getPlaceBeanList().get(which)
											.getId())) {
								townId = getTownOperate.getPlaceBeanList()
										.get(which).getId();
								town.setText(getTownOperate.getPlaceBeanList()
										.get(which).getName());
							}
						}
					});
		} else {
			// Towns are requested with the chosen city as parent_id, so a city must be picked
			// first.
			if (StringUtil.isBlank(cityId)) {
				DialogUtil.showToastMsg(this, "请先选择城市");
			} else {
				showWaitingProgressDialog();
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", "get_town");
				params.put("parent_id", cityId);
				getTownOperate = new GetProvinceOrCityOrTownOperate();
				getTownOperate.asyncRequest(params,
						new BaseOperate.AsyncRequestCallBack() {
							@Override
							public void callBack() {
								closeCurrentProgressDialog();
								if (getTownOperate
										.checkResponseAndShowMsg(MyAddressEditActivity.this)) {
									List<PlaceBean> placeBeanList = getTownOperate
											.getPlaceBeanList();
									// When the city has no towns, the town button is hidden and
									// townContent stays null. The hidden button switches off the
									// town check in checkInputValid, which tests isShown.
									if (placeBeanList == null
											|| placeBeanList.size() == 0) {
										// 这个city下面没有town
										DialogUtil.showToastMsg(
												MyAddressEditActivity.this,
												"没有可供选择的地区");
										townId = null;
										// Focus moves to the street field, the next input the user
										// needs to fill.
										receAddress.requestFocus();
										town.setVisibility(View.INVISIBLE);
									} else {
										townContent = new String[placeBeanList
												.size()];
										for (int i = 0; i < placeBeanList
												.size(); i++) {
											if ("1".equals(placeBeanList.get(i)
													.getIs_cod())) {
												// 有货到付款标志
												townContent[i] = "*"
														+ placeBeanList.get(i)
																.getName();
											} else {
												townContent[i] = placeBeanList
														.get(i).getName();
											}
										}
										showTownDialog();
									}
								}
							}
						}, true);
			}

		}
	}

	/**
	 * 检查用户输入是否有效
	 * 
	 */
	private boolean checkInputValid() {
		// Only the first missing or invalid field is reported. Each failing branch shows a toast
		// and then falls through to return false.
		if (StringUtil.isBlank(receName.getText().toString())) {
			DialogUtil.showToastMsg(this, "缺少收件人信息");
		} else if (StringUtil.isBlank(provinceId)) {
			DialogUtil.showToastMsg(this, "缺少省份信息");
		} else if (StringUtil.isBlank(cityId)) {
			DialogUtil.showToastMsg(this, "缺少城市信息");
		} else if (town.isShown() && StringUtil.isBlank(townId)) {
			DialogUtil.showToastMsg(this, "缺少地区信息");
		} else if (StringUtil.isBlank(receAddress.getText().toString())) {
			DialogUtil.showToastMsg(this, "缺少街道信息");
		} else if (StringUtil.isBlank(postcode.getText().toString())) {
			DialogUtil.showToastMsg(this, "缺少邮编信息");
		} else if (StringUtil.isBlank(mobile.getText().toString())) {
			DialogUtil.showToastMsg(this, "缺少手机号信息");
		} else if (!Patterns.PHONE.matcher(mobile.getText().toString())
				.matches()) {
			DialogUtil.showToastMsg(this, "手机号不正确");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 提交收货地址
	 * 
	 */
	private void submit() {
		if (checkInputValid()) {
			showWaitingProgressDialog();
			Map<String, String> params = new HashMap<String, String>();
			params.put("province_id", provinceId);
			params.put("city_id", cityId);
			// townId may be null here when the selected city has no towns.
			params.put("region_id", townId);
			params.put("address_detail", receAddress.getText().toString());
			params.put("receiver_name", receName.getText().toString());
			params.put("postcode", postcode.getText().toString());
			params.put("mobile", mobile.getText().toString());
			params.put("tel", telphone.getText().toString());

			// The action is chosen by whether an address was passed in. Modify also needs the
			// existing address id.
			if (addressBean == null) {
				params.put("action", "add_address");
			} else {
				params.put("action", "modify_address");
				params.put("address_id", addressBean.getAddr_id());
			}

			addressOperate = new AddressOperate();
			addressOperate.asyncRequest(params, new BaseOperate.AsyncRequestCallBack() {
				@Override
				public void callBack() {
					closeCurrentProgressDialog();
					if (addressOperate
							.checkResponseAndShowMsg(MyAddressEditActivity.this)) {
						// Reports success to the launching activity. On failure the screen stays
						// open with the entered data.
						setResult(RESULT_OK);
						finish();
					}
				}
			}, false);
		}
	}
}
