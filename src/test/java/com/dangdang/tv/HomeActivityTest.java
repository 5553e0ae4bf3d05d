package com.dangdang.tv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;

public class HomeActivityTest extends ShopScreens {

	@Test
	public void withNoServerHomeShowsTheErrorToastAndTheNavBar() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		pointAt(closedPort);
		try {
			HomeActivity home = open(HomeActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
			waitForToast("连接服务器异常");
			assertEquals(View.VISIBLE, home.findViewById(R.id.home).getVisibility());
			assertEquals(View.VISIBLE, home.findViewById(R.id.account).getVisibility());
		} finally {
			pointAt(server.getPort());
		}
	}
}
