/*
 * Shows the logged-in user's nickname above a grid of account entries. Each entry opens its own
 * screen, except the logout entry, which asks for confirmation first. Logging out sends a logout
 * request without waiting for its reply. It then saves the user with auto-login off and an empty
 * password, drops the in-memory user and switches to the home page.
 */
package com.dangdang.tv;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.dangdang.tv.adapter.AccountAdapter;
import com.dangdang.tv.config.ClientStoreUtil;
import com.dangdang.tv.operate.LogoutUserOperate;
import com.dangdang.tv.util.DialogUtil;

import java.util.HashMap;
import java.util.Map;

//我的当当
public class AccountActivity extends NavigationActivity implements OnItemClickListener
{
	/**
	 * Replaced with a new request object on each logout.
	 */
	private  LogoutUserOperate logoutUserOperate;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		initTitleBar(ACCOUNT);
		TextView userinfo = (TextView)findViewById(R.id.userinfo);
		// Assumes a user is logged in; if getUserBean() returns null, this throws before the grid
		// is set up.
		userinfo.setText("当前登录用户:" + getDangdang().getUserBean().getNickname());
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new AccountAdapter(this));
		gridView.setOnItemClickListener(this);
		gridView.requestFocus();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int positon, long id)
	{
		// Positions are matched against the AccountAdapter constants; a position that matches none
		// of them does nothing.
		switch (positon)
		{
		case AccountAdapter.MYORDERS: // 我的订单
			startOtherActivity(MyOrdersActivity.class, false);
			break;
		case AccountAdapter.MYFAVORITE: // 我的收藏
			startOtherActivity(MyFavoriteActivity.class, false);
			break;
		case AccountAdapter.MYADDRESS: // 我的地址
			startOtherActivity(MyAddressActivity.class, false);
			break;
		case AccountAdapter.GUESSLIKEGOODS://GuessLikeGoods
			startOtherActivity(GuessLikeGoodsActivity.class, false);
			break;
		case AccountAdapter.LOGOUT: // 注销
			// logout runs only from this confirm listener, so cancelling the dialog leaves the
			// login untouched.
			DialogUtil.showAlertMsg(this, "注销登录", "确定要注销此次登录？", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					//清楚配置文件中的登录信息
					logout();
				}

			}, "再等一会");
			break;
		}

	}
	
	private void logout(){
		logoutUserOperate = new LogoutUserOperate();
		Map<String, String> params = new HashMap<String, String>();
		// The method goes on at once and never reads the reply, so the local state below is
		// cleared whether or not the server call succeeds.
		logoutUserOperate.asyncRequest(params, null, false);
		//清楚配置文件中的登录信息
		getDangdang().getUserBean().setAutoLogin(false);
		getDangdang().getUserBean().setPassword("");
		ClientStoreUtil.setUserBean(this, getDangdang().getUserBean());
		// Comes last because the lines above still read the user through
		// getDangdang().getUserBean().
		getDangdang().setUser(null);
		//切换到下一个页面
		changeToNext(HOME);
	}

}
