/*
 * Base class for the app's screens. It creates a main-thread Handler whose messages reach the
 * overridable handleMessage, so background work can report results through sendMessage. It tracks
 * whether the screen is resumed and keeps retrying to show the progress popup until it is;
 * closeCurrentProgressDialog sets a cancel flag that stops any pending retry. It also offers
 * navigation helpers and a login check that can start LoginActivity for a result. The back key
 * asks for confirmation before exiting when this screen is the task root, and helpers start and
 * stop the image-cache and log services. setAppButtonChenged and clearAppButtonChenged are empty
 * hooks run on start and pause.
 */
package com.dangdang.tv;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dangdang.tv.config.DangDangSetting;
import com.dangdang.tv.config.Dangdang;
import com.dangdang.tv.service.ImageFileCacheService;
import com.dangdang.tv.service.LogFileService;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.StringUtil;

/**
 * 每个Activity的基类
 */
public class BaseActivity extends Activity
{
	/**
	 * Null until onCreate runs, so getHandler and sendMessage must not be used before then.
	 */
	private Handler handler;

	/**
	 * True only between onResume and onPause; showDialog waits while it is false.
	 */
	private boolean isActivityShow = false;

	// Dialog 处理
	private PopupWindow progressDialog;

	// 对话框被取消
	private boolean isDialogCancel = false;

	/**
	 * Filled lazily by getDangdang.
	 */
	private Dangdang dangdang;
	
	public static final String BAR_TO_HOME = "bar_to_home.png";
	public static final String BAR_TO_SHOPCART = "bar_to_shopcart.png";
	public static final String BAR_TO_CATEGORY = "bar_to_category.png";
	public static final String BAR_TO_ACCOUNT = "bar_to_account.png";
	public static final String BAR_TO_SEARCH = "bar_to_search.png";
	public static final String BAR_DEFAULT = BAR_TO_HOME;
	/**
	 * Used by checkLogin both as the startActivityForResult request code and as the value of the
	 * "REQUEST_LOGIN" extra.
	 */
	public static final int REQUEST_LOGIN = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A screen restored without the start first sets what every request carries.
		if (StringUtil.isBlank(DangDangSetting.CLIENT_VERSION))
		{
			DangDangSetting.init(this);
		}

		// Built on the UI thread in onCreate, so it is bound to the main looper and handleMessage
		// always runs on the UI thread, whichever thread sent the message.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message message)
			{
				BaseActivity.this.handleMessage(message);
			}
		};
	}

	@Override
	public void finish()
	{
		super.finish();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Runs the subclass hook on every start; clearAppButtonChenged undoes it in onPause.
		this.setAppButtonChenged();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		isActivityShow = false;
		
		this.clearAppButtonChenged();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		isActivityShow = true;
	}

	@Override
	public boolean onSearchRequested()
	{
		// Returning false consumes the search key, so no search UI is started.
		return false;
	}

	/* 主UI线程句柄 */
	public Handler getHandler()
	{
		return handler;
	}

	/* 子类更新推送 */
	protected void handleMessage(Message message)
	{

	}

	/* 子要求通知 */
	protected void sendMessage(Message message)
	{
		handler.sendMessage(message);
	}

	/* 退出按钮处理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the root screen of the task asks before quitting; other screens handle back as
		// usual. Returning true marks the key as handled.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && isTaskRoot())
		{
			DialogUtil.showAlertMsg(this, null, getResources().getString(R.string.exit_confirm), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Dangdang.exitAppProcesses(getApplicationContext());
				}

			}, "取消");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public Dangdang getDangdang()
	{
		if (dangdang == null)
		{
			// The cast assumes the application object is a Dangdang.
			dangdang = (Dangdang) getApplication();

		}
		return dangdang;
	}

	/* 显示进度 */
	protected void showProgressDialog(String countent)
	{
		if (!isFinishing())
		{
			// Resets the flag left by the last close, so this new show is allowed to go through.
			isDialogCancel = false;
			showDialog(countent == null ? "" : countent);
		}
	}

	/* 显示"请等待"进度 */
	protected void showWaitingProgressDialog()
	{
		showProgressDialog(null);
	}

	/* 显示进度 */
	private void showDialog(final String content)
	{
		// If a close happened before a delayed retry fires, this flag makes the retry do nothing.
		if (!isDialogCancel)
		{
			if (!isActivityShow)
			{
				// While the screen is not resumed, this retries every 300 ms until it is resumed
				// or the dialog is closed.
				getHandler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						showDialog(content);
					}

				}, 300);
			}
			else
			{
				// When a popup is already visible, only its text changes, so at most one progress
				// popup is shown.
				if (progressDialog != null && progressDialog.isShowing())
				{
					((TextView) progressDialog.getContentView().findViewById(R.id.text)).setText(content);
				}
				else
				{
					try
					{
						progressDialog = DialogUtil
								.showMyWaitingProgressDialog(this, content, true);

					}
					catch (Exception e)
					{
						e.printStackTrace();
						// When creating the popup throws, this retries after 100 ms, still subject
						// to the cancel flag.
						getHandler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								showDialog(content);
							}
						}, 100);
					}
				}
			}
		}
	}

	/* 关闭当前进度对话框 */
	protected void closeCurrentProgressDialog()
	{
		if (progressDialog != null)
		{
			try
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			catch (Exception e)
			{
				// Ignore
			}
		}
		// 设置DialogCancel工具
		isDialogCancel = true;
	}
	
	protected void startOtherActivity(Class<? extends Activity> clz, boolean finished)
	{
		this.startOtherActivity(clz, null, finished);
	}

	/** 跳转页面 */
	protected void startOtherActivity(Class<? extends Activity> clz, Bundle bundle, boolean finished)
	{
		Intent intent = new Intent(this, clz);
		if (bundle != null)
			intent.putExtras(bundle);
		startActivity(intent);

		if (finished)
		{
			// Called after startActivity, so this screen leaves the back stack once the new one is
			// started.
			finish();
		}

	}
	
	 protected void startOtherActivity(Class<? extends Activity> clz, Bundle bundle, int reqCode)
     {
     	Intent intent = new Intent(this, clz);
     	if (bundle != null)
     		intent.putExtras(bundle);
     	// The result comes back to this screen's onActivityResult with reqCode.
     	startActivityForResult(intent, reqCode);
     }
	
	protected boolean checkLogin(boolean autoJump )
	{
		
		boolean isLogin = true;

		// A null user means nobody is logged in. With autoJump the login screen is started for a
		// result, but this still returns false, so callers must wait for that result.
		if(getDangdang().getUserBean() == null)
		{
			isLogin = false;
			
			if(autoJump)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("REQUEST_LOGIN", REQUEST_LOGIN);
				
				startOtherActivity(LoginActivity.class, bundle, REQUEST_LOGIN);
			}
		}
	
		return isLogin;
	}
	
	protected void setAppButtonChenged()
	{

	}
	
	protected void clearAppButtonChenged()
	{

	}
	
	protected void startImageCacheService()
	{
		// Any running instance is stopped before the new start.
		this.stopImageCacheService();
		
		Intent imageIntent = new Intent(this, ImageFileCacheService.class);
		this.startService(imageIntent);
	}
	
	protected void stopImageCacheService()
	{
		Intent imageIntent = new Intent(this, ImageFileCacheService.class);
		this.stopService(imageIntent);
	}
	
	protected void startLogFileService()
	{
		Intent logIntent = new Intent(this, LogFileService.class);
		this.startService(logIntent);
	}
	
	protected void stopLogFileService()
	{
		Intent logIntent = new Intent(this, LogFileService.class);
		this.stopService(logIntent);
	}
	

}
