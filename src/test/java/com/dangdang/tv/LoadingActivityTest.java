package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dangdang.tv.config.Dangdang;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoadingActivityTest extends ShopScreens {

	@Test
	public void launcherEntryOpensTheLoadingScreenOfTheApp() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launcherIntent()).create().get();
		assertTrue(loading.getApplication() instanceof Dangdang);
		assertEquals("初始化中", ((TextView) loading.findViewById(R.id.tipsText)).getText().toString());
	}
}
