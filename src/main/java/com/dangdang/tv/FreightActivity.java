/*
 * Lets the user pick a province, then a city, then a town for the goods passed in the intent, and
 * then queries shipping fares for that goods item's shop at the chosen place. Each level's names
 * are fetched once through its own GetProvinceOrCityOrTownOperate and cached in a String array.
 * Once that array is filled, the callback calls the dialog method again to show the list. The city
 * and town requests need the parent's id, so they are refused until a province or city is chosen.
 * Choosing a new parent clears the cached child lists and ids, and placeId holds the id that the
 * fare request sends as city_id.
 */
package com.dangdang.tv;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.bean.PlaceBean;
import com.dangdang.tv.operate.BaseOperate;
import com.dangdang.tv.operate.GetProvinceOrCityOrTownOperate;
import com.dangdang.tv.operate.ListShopFareOperate;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreightActivity extends NavigationActivity implements View.OnClickListener{

	
	/**
	 * Intent extra key under which the caller passes a serializable GoodsBean; without it onCreate
	 * shows a toast and finishes at once.
	 */
	public static final String EXTERNAL_GOODS = "goods";
	private GoodsBean goodsBean;
	
	private Button province;
	private Button city;
	private Button town;
	private Button submit;
	private TextView freightInfo;
	
	private String provinceId;
	private String cityId;
	private String townId;
	/**
	 * Sent as city_id in the fare query: the city id for an is_cod "1" city, otherwise the town
	 * id. It is null or empty while no usable place is chosen, and that blocks submit.
	 */
	private String placeId;
	
	private GetProvinceOrCityOrTownOperate getProvinceOperate;
	/**
	 * Null until the first successful fetch; entry i matches entry i of getProvinceOperate's place
	 * list, which lets the dialog callback map the clicked index back to an id.
	 */
	private String[] provinceContent;
	
	private GetProvinceOrCityOrTownOperate getCityOperate;
	/**
	 * Cleared whenever a different province is chosen, so the next tap refetches with the new
	 * parent_id.
	 */
	private String[] cityContent;
	
	private GetProvinceOrCityOrTownOperate getTownOperate;
	/**
	 * Cleared whenever a different province or city is chosen.
	 */
	private String[] townContent;
	
	private ListShopFareOperate listShopFareOperate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			goodsBean = (GoodsBean)bundle.getSerializable(EXTERNAL_GOODS);
		}
		// Returns before setContentView, so no views are bound when the goods are missing.
		if(goodsBean == null) {
			DialogUtil.showToastMsg(this, "缺少商品信息");
			finish();
			return;
		}
		setContentView(R.layout.freight);
		((TextView)findViewById(R.id.goodsName)).setText(goodsBean.getName());
		freightInfo = (TextView)findViewById(R.id.freightInfo);
		province = (Button)findViewById(R.id.province);
		city = (Button)findViewById(R.id.city);
		town = (Button)findViewById(R.id.town);
		submit = (Button)findViewById(R.id.submit);
		province.setOnClickListener(this);
		city.setOnClickListener(this);
		town.setOnClickListener(this);
		submit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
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
				requestListShopFare();
				break;
		}
	}
	
	private void showProvinceDialog() {
		if(provinceContent != null) {
			DialogUtil.showListViewDialog(this, null, provinceContent, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Picking the same province again does nothing, which keeps the city and town
					// already chosen.
					if(provinceId == null || !provinceId.equals(getProvinceOperate.getPlaceBeanList().get(which).getId())) {
						provinceId = getProvinceOperate.getPlaceBeanList().get(which).getId();
						province.setText(getProvinceOperate.getPlaceBeanList().get(which).getName());
						// A new province invalidates the cities and towns below it. placeId
						// becomes an empty string, which isBlank treats as unset, so submit is
						// refused until a city or town is picked.
						cityContent = null;
						townContent = null;
						cityId = null;
						townId = null;
						placeId = "";
						town.setVisibility(View.VISIBLE);
						city.setText("请选择城市");
						town.setText("请选择地区");
					}
				}
				
			});
		}else {
			// First tap: fetch the list, then fill provinceContent and call this method again,
			// which now takes the cached branch and opens the dialog. If the response check fails,
			// the array stays null and the next tap retries.
			showWaitingProgressDialog();
			Map<String, String> map = new HashMap<String, String>();
			map.put("action", "get_province");
			getProvinceOperate = new GetProvinceOrCityOrTownOperate();
			getProvinceOperate.asyncRequest(map, new BaseOperate.AsyncRequestCallBack() {
				
				@Override
				public void callBack() {
					closeCurrentProgressDialog();
					if(getProvinceOperate.checkResponseAndShowMsg(FreightActivity.this)) {
						List<PlaceBean> placeBeanList = getProvinceOperate.getPlaceBeanList();
						provinceContent = new String[placeBeanList.size()];
						for(int i = 0; i < placeBeanList.size(); i++) {
							// places flagged with is_cod "1" are marked with a leading "*"
							if("1".equals(placeBeanList.get(i).getIs_cod())) {
								provinceContent[i] = "*" + placeBeanList.get(i).getName();
							}else {
								provinceContent[i] = placeBeanList.get(i).getName();
							}
						}
						showProvinceDialog();
					}
				}
			},true);
		}
	}
	
	private void showCityDialog() {
		if(cityContent != null) {
			DialogUtil.showListViewDialog(this, null, cityContent, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(cityId == null || !cityId.equals(getCityOperate.getPlaceBeanList().get(which).getId())) {
						cityId = getCityOperate.getPlaceBeanList().get(which).getId();
						city.setText(getCityOperate.getPlaceBeanList().get(which).getName());
						// An is_cod "1" city is itself a fare target; otherwise placeId is cleared
						// and a town must still be picked.
						if("1".equals(getCityOperate.getPlaceBeanList().get(which).getIs_cod())) {
							placeId = cityId;
						}else {
							placeId = null;
						}
						// Only the town level depends on the city, so the province state is kept.
						townContent = null;
						townId = null;
						town.setText("请选择地区");
					}
				}
				
			});
		}else {
			// The city list is keyed by parent_id, so a province must be chosen first.
			if(StringUtil.isBlank(provinceId)) {
				DialogUtil.showToastMsg(this, "请先选择省份");
				return;
			}
			showWaitingProgressDialog();
			Map<String, String> map = new HashMap<String, String>();
			map.put("action", "get_city");
			map.put("parent_id", provinceId);
			getCityOperate = new GetProvinceOrCityOrTownOperate();
			getCityOperate.asyncRequest(map, new BaseOperate.AsyncRequestCallBack() {
				
				@Override
				public void callBack() {
					closeCurrentProgressDialog();
					if(getCityOperate.checkResponseAndShowMsg(FreightActivity.this)) {
						List<PlaceBean> placeBeanList = getCityOperate.getPlaceBeanList();
						// Unlike provinces and towns, city names get no "*" prefix here.
						cityContent = new String[placeBeanList.size()];
						for(int i = 0; i < placeBeanList.size(); i++) {
							cityContent[i] = placeBeanList.get(i).getName();
						}
						showCityDialog();
					}
				}
			},true);
		}
	}
	
	private void showTownDialog() {
		if(townContent != null) {
			DialogUtil.showListViewDialog(this, null, townContent, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(townId == null || !townId.equals(getTownOperate.getPlaceBeanList().get(which).getId())) {
						townId = getTownOperate.getPlaceBeanList().get(which).getId();
						town.setText(getTownOperate.getPlaceBeanList().get(which).getName());
						// A town fills placeId unless the city supplied it. Under an is_cod "1"
						// city the city id stays in place.
						if(!cityId.equals(placeId)) {
							placeId = townId;
						}
					}
				}
				
			});
		}else {
			// Towns are fetched with the chosen city as parent_id.
			if(StringUtil.isBlank(cityId)) {
				DialogUtil.showToastMsg(this, "请先选择城市");
				return;
			}
			showWaitingProgressDialog();
			Map<String, String> map = new HashMap<String, String>();
			map.put("action", "get_town");
			map.put("parent_id", cityId);
			getTownOperate = new GetProvinceOrCityOrTownOperate();
			getTownOperate.asyncRequest(map, new BaseOperate.AsyncRequestCallBack() {
				
				@Override
				public void callBack() {
					closeCurrentProgressDialog();
					if(getTownOperate.checkResponseAndShowMsg(FreightActivity.this)) {
						List<PlaceBean> placeBeanList = getTownOperate.getPlaceBeanList();
						townContent = new String[placeBeanList.size()];
						for(int i = 0; i < placeBeanList.size(); i++) {
							if("1".equals(placeBeanList.get(i).getIs_cod())) {
								townContent[i] = "*" + placeBeanList.get(i).getName();
							}else {
								townContent[i] = placeBeanList.get(i).getName();
							}
						}
						showTownDialog();
					}
				}
			},true);
		}
	}
	
	private void requestListShopFare() {
		// placeId is blank after a province change, or after a city whose is_cod is not "1" while
		// no town has been picked.
		if(StringUtil.isBlank(placeId)) {
			DialogUtil.showToastMsg(this, "请先选择您的收货地址");
		}else {
			showWaitingProgressDialog();
			Map<String, String> params = new HashMap<String, String>();
			params.put("shop_id", goodsBean.getShop_id());
			params.put("city_id", placeId);
			listShopFareOperate = new ListShopFareOperate();
			listShopFareOperate.asyncRequest(params, new BaseOperate.AsyncRequestCallBack() {
				
				@Override
				public void callBack() {
					closeCurrentProgressDialog();
					if(listShopFareOperate.checkResponseAndShowMsg(FreightActivity.this)) {
						List<String> list = listShopFareOperate.getWordList();
						// A successful response with no entries shows a toast and leaves the
						// previous text unchanged.
						if(list.size() == 0) {
							DialogUtil.showToastMsg(FreightActivity.this, "未查询到运费信息");
						}else {
							// Each successful query replaces the fares shown before.
							freightInfo.setText("运费信息：\n");
							for(int i = 0; i < list.size(); i++) {
								// The newline goes only between entries; two entries A and B give
								// the header line, then "A\nB", with no trailing blank line.
								if(i > 0) {
									freightInfo.append("\n");
								}
								freightInfo.append(list.get(i));
							}
						}
					}
				}
			}, false);
		}
	}
}
