/*
 * Checks start-up and the image file cache. Launching starts the image cache service and then the
 * log service, in that order. An image downloaded once is written to external storage by the cache
 * service and is served from there on the next load. External storage is reported as mounted
 * before launch, and the service built from the captured intent is destroyed in finally even when
 * an assertion fails.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.dangdang.tv.service.ImageFileCacheService;
import com.dangdang.tv.service.LogFileService;
import com.dangdang.tv.util.ImageDownLoadUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class ServicesTest extends ShopScreens {

	@Test
	public void startUpStartsBothServicesAndTheImageCacheKeepsDownloadedImagesAsFiles() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launch();
		Application app = RuntimeEnvironment.getApplication();
		// getNextStartedService hands out starts in order, so the first call must return the image
		// cache service.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ImageFileCacheService.class.getName(), started.getComponent().getClassName());
		assertEquals(LogFileService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		ServiceController<ImageFileCacheService> cache = Robolectric.buildService(ImageFileCacheService.class, started).create();
		try {
			String url = "http://img.store.example/goods/1000804_b.png";
			// One-element arrays let the lambda record the drawable and the from-cache flag the
			// callback receives.
			Drawable[] shown = new Drawable[1];
			boolean[] fromCache = new boolean[1];
			ImageDownLoadUtil.ImageCallback callback = (drawable, imageUrl, isFromCache, tag) -> {
				shown[0] = drawable;
				fromCache[0] = isFromCache;
			};
			// Clearing the URL's entry before each load keeps a remembered result from being
			// reused. The first load must then report not from cache, and the second, after the
			// file write, from cache.
			ImageDownLoadUtil.clearUrlCache(url);
			ImageDownLoadUtil.loadDrawable(url, callback, 0);
			waitFor(() -> shown[0] != null);
			assertFalse(fromCache[0]);

			// the service's writer, which runs every minute, stores the downloaded image as a file
			cache.startCommand(0, 1);
			// Once the service can read the URL back, the write is done, and the folder under
			// external storage must hold at least one file.
			waitFor(() -> ImageFileCacheService.getImageFromCache(url) != null);
			assertTrue(new File(Environment.getExternalStorageDirectory(), "dangdangtv/imagecachetv").list().length > 0);

			// and the next load of that image comes from the file
			shown[0] = null;
			ImageDownLoadUtil.clearUrlCache(url);
			ImageDownLoadUtil.loadDrawable(url, callback, 0);
			waitFor(() -> shown[0] != null);
			assertTrue(fromCache[0]);
		} finally {
			cache.destroy();
		}
	}
}
