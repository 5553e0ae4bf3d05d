/*
 * Base for API calls. A subclass puts its action into the params map, and request adds the shared
 * client and signature parameters. It then fetches the API URL with an HTTP GET and keeps the
 * parsed JSON in response. Parsing hooks run only on success, and each failure becomes a response
 * with errorCode -1 and a readable message, so the getters can read the field after any request.
 * asyncRequest runs the same call on a worker thread and then calls back on the thread that
 * started it.
 */
package com.dangdang.tv.operate;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dangdang.tv.LoadingActivity;
import com.dangdang.tv.bean.SortBean;
import com.dangdang.tv.config.DangDangSetting;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.DigestUtil;
import com.dangdang.tv.util.LogUtil;
import com.dangdang.tv.util.NetOperateUtil;
import com.dangdang.tv.util.StringUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础父类
 * 
 */
public class BaseOperate {
	/**
	 * Last parsed or synthesized result; it is null until a request has run, and the paging and
	 * sort getters read it directly.
	 */
	private JSONObject response;
	private Handler handler;
	/**
	 * Kept so checkResponseAndShowMsg can repeat the last request after initializing the settings.
	 */
	private Map<String, String> params;

	public JSONObject getResponse() {
		return response;
	}

	/**
	 * Returns -1 when the page object is absent, and 0 when that object lacks the total key.
	 */
	protected int getTotalNum(String pageKey, String totalNumKey) {
		JSONObject pageInfo = response.optJSONObject(pageKey);
		if (pageInfo == null) {
			return -1;
		}
		return pageInfo.optInt(totalNumKey, 0);
	}

	protected int getNextPage(String pageKey, String currentPageKey,
			String pageCountKey) {
		JSONObject pageInfo = response.optJSONObject(pageKey);
		int nextPage = -1;
		if (pageInfo != null) {
			int pageCount = pageInfo.optInt(pageCountKey, 0);
			int currentPage = pageInfo.optInt(currentPageKey, 0);

			// Example: pagecount 3 with current 1 gives 2; pagecount 3 with current 3 gives -1, as
			// does a single page.
			if (pageCount > 1 && pageCount > currentPage) {
				nextPage = currentPage + 1;
			}
		}
		return nextPage;
	}

	public int getNextPage() {
		return 0;
	}

	public List<SortBean> getSortTypes() {
		JSONArray jsonArray = response.optJSONArray("sort_type");
		List<SortBean> beanList;
		// A missing or empty array yields an immutable empty list; unknown ids are logged and
		// skipped, so the list may be shorter than the array.
		if (jsonArray == null || jsonArray.length() == 0) {
			beanList = Collections.emptyList();
		} else {
			beanList = new ArrayList<SortBean>(jsonArray.length());
			for (int index = 0; index < jsonArray.length(); index++) {
				SortBean bean = new SortBean();
				String sortType = jsonArray.optString(index);
				if ("sales_1".equals(sortType)) {
					bean.setId("sales_1");
					bean.setName("销量降序");
				} else if ("sales_0".equals(sortType)) {
					bean.setId("sales_0");
					bean.setName("销量升序");
				} else if ("score_1".equals(sortType)) {
					bean.setId("score_1");
					bean.setName("评分降序");
				} else if ("score_0".equals(sortType)) {
					bean.setId("score_0");
					bean.setName("评分升序");
				} else if ("time_1".equals(sortType)) {
					bean.setId("time_1");
					bean.setName("时间降序");
				} else if ("time_0".equals(sortType)) {
					bean.setId("time_0");
					bean.setName("时间升序");
				} else if ("price_1".equals(sortType)) {
					bean.setId("price_1");
					bean.setName("价格降序");
				} else if ("price_0".equals(sortType)) {
					bean.setId("price_0");
					bean.setName("价格升序");
				} else if ("review_1".equals(sortType)) {
					bean.setId("review_1");
					bean.setName("评论数降序");
				} else if ("review_0".equals(sortType)) {
					bean.setId("review_0");
					bean.setName("评论数升序");
				} else if ("default_1".equals(sortType)) {
					bean.setId("default_1");
					bean.setName("默认降序");
				} else if ("default_0".equals(sortType)) {
					bean.setId("default_0");
					bean.setName("默认升序");
				} else {
					LogUtil.w(getClass(), "sort_type error:" + sortType);
					continue;
				}
				beanList.add(bean);
			}
		}
		return beanList;
	}

	/**
	 * 检查请求返回的正确性
	 */
	public boolean checkResponse() {
		int errorCode = response.optInt("errorCode", -1);
		return errorCode == SUCCESS_CODE;
	}

	/**
	 * 根据返回对象的验证，检测并显示提示信息
	 */
	public boolean checkResponseAndShowMsg(Context context) {
		boolean successed = false;

		// An empty CLIENT_VERSION means init has not filled the settings. Init runs here, and the
		// stored request is repeated, replacing response before it is checked.
		if (StringUtil.isBlank(DangDangSetting.CLIENT_VERSION)) {
			// 如果没有进行初始化，进行初始化，并且开始重新回到上一个请求
			DangDangSetting.init(context);
			request(params);
		}
		// If it is still empty after init, the user is told and sent to LoadingActivity, and the
		// method returns false.
		if (StringUtil.isBlank(DangDangSetting.CLIENT_VERSION)) {
			DialogUtil.showToastMsg(context, "客户端程序出错，需要重新进行初始化！");

			Intent intent = new Intent(context, LoadingActivity.class);
			context.startActivity(intent);
		} else if (response.optInt("errorCode", -1) == SUCCESS_CODE) {
			successed = true;
		} else {
			String msg = response.optString("errorMsg");
			DialogUtil.showToastMsg(context, msg);
		}
		return successed;
	}

	public String getErrorMsg() {
		// Falls back to a generic retry message when the server sent no errorMsg.
		if (!StringUtil.isBlank(response.optString("errorMsg"))) {
			return response.optString("errorMsg");
		} else {
			return "操作未成功，请稍候重试";
		}
	}

	/** 成功 */
	public static final int SUCCESS_CODE = 0;

	public void request(Map<String, String> params) {
		this.params = params;
		try {
			setGlobalParams(params);
			String responseText = NetOperateUtil.httpGetRequest(params,
					DangDangSetting.API_URL);
			// A null body from NetOperateUtil is mapped to an error response rather than parsed.
			if (responseText == null) {
				response = getExceptionResponse("请求数据异常，未返回数据");
			} else {
				response = new JSONObject(responseText);
				// With an errorCode present, the hook runs only for success; without one, a 0 is
				// inserted so later checks pass and the hook runs.
				if (response.has("errorCode")) {
					// 错误检查
					if (checkResponse()) {
						// 逻辑处理
						hanler(response);
					}
				} else {
					response.put("errorCode", SUCCESS_CODE);
					hanler(response);
				}
			}
		} catch (JSONException e) {
			LogUtil.ex(getClass(), e);
			response = getExceptionResponse("解析数据异常");
		} catch (SocketTimeoutException e) {
			LogUtil.ex(getClass(), e);
			e.printStackTrace();
			response = getExceptionResponse("连接服务器超时");
		} catch (IOException e) {
			LogUtil.ex(getClass(), e);
			e.printStackTrace();
			response = getExceptionResponse("连接服务器异常");
		} catch (Exception e) {
			LogUtil.ex(getClass(), e);
			e.printStackTrace();
			response = getExceptionResponse("操作失败，请稍候再试");
		}
	}

	/**
	 * 传入请求参数，进行http请求，如果返回的数据是数组则放入JSONObject的array字段
	 */
	public void requestArray(Map<String, String> params) {
		try {
			this.params = params;
			setGlobalParams(params);
			String responseText = NetOperateUtil.httpGetRequest(params,
					DangDangSetting.API_URL);
			if (responseText == null) {
				response = getExceptionResponse("请求数据异常，未返回数据");
			} else {
				// A body starting with { is kept as an object and no hook is called. Anything else
				// must parse as an array, which is wrapped under "array" with errorCode 0 before
				// the array hook runs.
				if (responseText.startsWith("{")) {
					response = new JSONObject(responseText);
				} else {
					JSONArray jsonArray = new JSONArray(responseText);
					response = new JSONObject();
					response.put("errorCode", SUCCESS_CODE);
					response.put("array", jsonArray);
					hanler(jsonArray); // 逻辑处理
				}
			}
		} catch (JSONException e) {
			LogUtil.ex(getClass(), e);
			response = getExceptionResponse("解析数据异常");
		} catch (SocketTimeoutException e) {
			LogUtil.ex(getClass(), e);
			e.printStackTrace();
			response = getExceptionResponse("连接服务器超时");
		} catch (Exception e) {
			LogUtil.ex(getClass(), e);
			e.printStackTrace();
			response = getExceptionResponse("连接服务器异常");
		}
	}

	/**
	 * 异步请求数据，请求结束后使用<code>callBack.callBack()</code>回调方法
	 * 
	 * @param callBack
	 *            请求完毕后的回调函数对象
	 * @param isArray
	 *            true为需要返回数组数据，false则返回普通JSONObject
	 */
	public void asyncRequest(final Map<String, String> params,
			final AsyncRequestCallBack callBack, final boolean isArray) {
		this.params = params;
		// Created on the calling thread, so callBack runs on that thread's looper after the worker
		// finishes; the calling thread must therefore have a looper.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (callBack != null) {
					callBack.callBack();
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				if (isArray) {
					requestArray(params);
				} else {
					request(params);
				}
				// Sent only after request or requestArray returns, so response is already set when
				// callBack runs.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/** 回调接口 */
	public interface AsyncRequestCallBack {
		public void callBack();
	}

	/**
	 * 设置请求全局参数
	 */
	private void setGlobalParams(Map<String, String> params) {
		// Seconds since the epoch, shifted by the stored server offset; with an offset of 30, a
		// clock reading 1000 seconds sends 1030.
		int timestamp = (int) (System.currentTimeMillis() / 1000)
				+ DangDangSetting.DIFFERENCE_TIME;
		params.put("user_client", DangDangSetting.USER_CLIENT);
		params.put("client_version", DangDangSetting.CLIENT_VERSION);
		params.put("timestamp", "" + timestamp);
		params.put("udid", DangDangSetting.UDID);
		// 设置认证信息
		String timeCode = DigestUtil.md5(params.get("action") + ","
				+ timestamp + "," + DangDangSetting.ENCODE_STR + ","
				+ DangDangSetting.UDID);
		// time_code is the MD5 of action, timestamp, ENCODE_STR and UDID joined by commas, so
		// action must already be in params when this runs.
		params.put("time_code", timeCode);
	}

	/**
	 * 生成异常返回JSONObject
	 * 
	 * @param msg
	 *            异常消息
	 */
	private JSONObject getExceptionResponse(String msg) {
		JSONObject jsonObject = new JSONObject();
		try {
			// errorCode -1 never equals SUCCESS_CODE, so checkResponse and checkResponseAndShowMsg
			// treat these responses as failures.
			jsonObject.put("errorCode", -1);
			jsonObject.put("errorMsg", msg);
		} catch (JSONException e) {
		}
		return jsonObject;
	}

	/**
	 * Hooks for subclasses; they are called only with successful data, on whichever thread made
	 * the request.
	 */
	protected void hanler(JSONObject response) {
	}

	protected void hanler(JSONArray response) {
	}
}
