/*
 * Keeps an image cache on external storage, with one file per image URL named by the URL's CRC32.
 * Callers use the static methods: getImageFromCache reads a cached file and refreshes its
 * timestamp, and setImageToCacheQueue adds a URL to a shared static queue. Once started, the
 * service runs two tasks on its own pool. One drains that queue every 60 seconds and downloads
 * each image. The other deletes files left untouched for three days every 30 minutes. The static
 * methods only act between onCreate creating the queue and onDestroy setting it back to null.
 */
package com.dangdang.tv.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.dangdang.tv.util.ImageDownLoadUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/**图片sd卡缓存。静态方法只有在该Service启动后才可用*/
public class ImageFileCacheService extends Service {
	public static final String TAG = "ImageFileCache";
	
	/**
	 * Appended to the external storage root. Cache files are named with the decimal CRC32 of their
	 * URL, and downloads are first staged as that name plus ".temp".
	 */
	private final static String ImageCacheDirectory = "/dangdangtv/imagecachetv";//缓存目录
	/**
	 * Static so the static methods and the pool threads share it. It is null until onCreate finds
	 * storage and again after onDestroy, and every static method checks for that. The concurrent
	 * queue lets any thread add while the pool polls without locking; duplicate URLs are allowed.
	 */
	private static ConcurrentLinkedQueue<String> cacheUrlList;//缓存串
	/**
	 * 3 × 24 × 3,600,000 = 259,200,000 ms.
	 */
	private static final long maxCacheTime = 3*24*(60*60*1000);//最大缓存时间(毫秒)[3天]
	/**
	 * Each entry is matched with endsWith against the lowercased content type, so "image/jpeg"
	 * matches "jpeg" and "image/gif" matches none.
	 */
	public static final String[] ACCEPT_PIC = {"jpg","jpeg","png"};//支持的图片文件类型
	
	/**
	 * Two threads, so a long download pass does not delay the cleanup task.
	 */
	private ScheduledExecutorService executorService;//线程池
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service cannot be bound; it is used only through starting it
		// and through the static methods.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// With no mounted storage the queue stays null, so onStart schedules nothing and the
		// static methods just log.
		if (!isSdCardAvailable()) {
			Log.d(TAG, "sdcard is not valid");
			stopSelf();
		}
		else {
			cacheUrlList = new ConcurrentLinkedQueue<String>();//缓存串
			executorService = Executors.newScheduledThreadPool(2);//启动两个线程
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Null here means onCreate found no SD card and already called stopSelf, so nothing is
		// scheduled. Only the first start schedules the tasks.
		if (cacheUrlList != null && startId == 1) {
			//启动线程写sd缓存文件
			executorService.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					cacheImage();
				}
			}, 0, 60, TimeUnit.SECONDS);
			//启动线程删除过时的sd缓存文件
			executorService.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					cleanInvalidCache();
				}
			}, 0, 30*60, TimeUnit.SECONDS);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cacheUrlList != null) {
			// shutdown lets a running pass finish but stops further scheduled runs. Nulling the
			// queue makes the static methods report that the service is not started.
			executorService.shutdown();
			cacheUrlList = null;
			executorService = null;
		}
	}
	
	/**从sd缓存文件中取得url的图片。返回null则表示没有*/
	public static Drawable getImageFromCache(String imageurl) {
		// Null is returned for no storage, an empty URL, a service that is not running, a missing
		// file, or a decode exception or OutOfMemoryError.
		Drawable drawable = null;
		if (!isSdCardAvailable()) {
			Log.d(TAG, "sdcard is not valid");
		}
		else if (imageurl == null || imageurl.equals("")) {
			;
		}
		else if (cacheUrlList == null) {
			Log.w(TAG, "ImageFileCacheService is not start");
		}
		else {
			String cacheName = crc32String(imageurl);//使用文件名为imageurl的crc32值
			if (cacheName != null) {
				File file = new File(Environment.getExternalStorageDirectory() + ImageCacheDirectory + "/" + cacheName);
				if (file.exists()) {
					try {
						// Touching the file resets the age that cleanInvalidCache measures, so
						// images still being viewed are not deleted.
						file.setLastModified(System.currentTimeMillis());//浏览一次更新修改时间
						drawable = Drawable.createFromPath(file.getAbsolutePath());
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						Log.w(TAG, "can't create Drawable. OutOfMemoryError");
					}
				}
			}
		}
		return drawable;
	}
	
	/**把图片url加入队列，由service去写sd缓存文件*/
	public static void setImageToCacheQueue(String imageurl) {
		if (!isSdCardAvailable()) {
			Log.d(TAG, "sdcard is not valid");
		}
		else if (imageurl == null || imageurl.equals("")) {
			;
		}
		else if (cacheUrlList == null) {
			Log.w(TAG, "ImageFileCacheService is not start");
		}
		else {
			// The same URL may be queued twice; the later pass finds the file already exists and
			// returns early.
			cacheUrlList.add(imageurl);
			Log.d(TAG, "setImageToCacheQueue OK:"+imageurl);
		}
	}
	
	/**cacheUrlList中缓存写入sd中,单线程*/
	private void cacheImage() {
		if (!isSdCardAvailable()) {
			Log.d(TAG, "sdcard is not valid");
			return;
		}
		
		File file = new File(Environment.getExternalStorageDirectory() + ImageCacheDirectory);
		if (!file.exists()) {
			if (!file.mkdirs()) {//建立缓存目录
				Log.w(TAG, "create ImageCacheDirectory fail");
				// Ending the service leads to onDestroy, which shuts the pool down so neither task
				// runs again.
				stopSelf();//没办法创建缓存目录，就终止所有线程吧
				return;
			}
		}
		// Drains everything queued since the last run. clearUrlCache is called for every polled
		// URL, whatever addNewCacheImage returned.
		// Read once, since onDestroy may clear the shared queue while this pass runs.
		ConcurrentLinkedQueue<String> queue = cacheUrlList;
		String url = queue == null ? null : queue.poll();
		while (url != null) {
			addNewCacheImage(url);
			ImageDownLoadUtil.clearUrlCache(url);
			url = queue.poll();
			try {Thread.sleep(10);} catch (InterruptedException e) {e.printStackTrace();}
		}
	}
	
	/**删除缓存目录下所有保存时间超过maxCacheTime的文件*/
	private void cleanInvalidCache() {
		if (!isSdCardAvailable()) {
			Log.d(TAG, "sdcard is not valid");
			return;
		}
		
		File file = new File(Environment.getExternalStorageDirectory() + ImageCacheDirectory);
		if (file.exists()) {
			File[] caches = file.listFiles();
			// listFiles gives null when the path is not a readable directory.
			if (caches == null || caches.length == 0) return;
			long now = System.currentTimeMillis();
			try {
				for (int i = 0; i < caches.length; i++) {
					// Example: a file last touched 80 hours ago is 288,000,000 ms old, which is at
					// least 259,200,000, so it is deleted. Leftover ".temp" files in the directory
					// are aged the same way.
					if (now - caches[i].lastModified() >= maxCacheTime) {
						caches[i].delete();
						Log.d(TAG, "delete cachefile:"+caches[i].getAbsolutePath());
						try {Thread.sleep(10);} catch (InterruptedException e) {e.printStackTrace();}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**从网络上(或sd缓存上)取得图片的InputStream并写入sd系统缓存，成功返回true*/
	private boolean addNewCacheImage(String imageurl) {
		if (imageurl == null || imageurl.equals("")) {
			return false;
		}
		String cacheName = crc32String(imageurl);//使用文件名为imageurl的crc32值
		// Null only if the UTF-8 encoding in crc32String failed.
		if (cacheName == null) return false;
		File file = new File(Environment.getExternalStorageDirectory()+ImageCacheDirectory+"/"+cacheName);
		if (file.exists()) {//从sd缓存中取
			Log.i(TAG,"cache exists:"+imageurl);
			return true;
		}
		//从网络
		File temp = new File(Environment.getExternalStorageDirectory()+ImageCacheDirectory+"/"+cacheName+".temp");
		HttpURLConnection conn = null;
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			// Fails if the ".temp" file already exists, for instance one left by an earlier failed
			// pass. That URL is then skipped until cleanup removes the file.
			if (!temp.createNewFile()) {
				Log.i(TAG,"create file fail:"+imageurl);
				return false;
			}
			URL url = new URI(imageurl).toURL();
			conn = (HttpURLConnection)url.openConnection();
			conn.connect();
			
			String contentType = conn.getContentType();
			int responseCode = conn.getResponseCode();//200则为正确连接到网络
			if (contentType == null) {//没有contentType时按url后缀推断
				int dotIndex = imageurl.lastIndexOf(".");
				if (dotIndex == -1 || dotIndex == imageurl.length() - 1) {
					contentType = "";
				}
				else {
					contentType = "image/"+imageurl.substring(dotIndex);
				}
			}
			if (contentType == null || responseCode != HttpURLConnection.HTTP_OK) {
				Log.d(TAG,"error image,contentType:"+contentType+",responseCode:"+responseCode+",url:"+imageurl);
				conn.disconnect();
				temp.delete();
				return false;
			}
			// Lowercasing lets "image/JPEG" match "jpeg".
			contentType = contentType.toLowerCase();
			boolean isAccept = false;
			for (String p : ACCEPT_PIC) {//不支持gif动态图片
				if (contentType.endsWith(p)) {
					isAccept = true;
					break;
				}
			}
			if (!isAccept) {
				Log.d(TAG,"unsupport contentType,contentType:"+contentType+",empty:"+imageurl);
				conn.disconnect();
				temp.delete();
				return false;
			}

			in = new BufferedInputStream(conn.getInputStream(), 16*1024);//16K的buffer
			out = new BufferedOutputStream(new FileOutputStream(temp), 16*1024);
			byte[] buffer = new byte[16*1024];//16K的buffer
			int n = in.read(buffer);
			while (n != -1) {
				out.write(buffer, 0, n);
				n = in.read(buffer);
			}
			// The download goes to the .temp file first and is flushed, so readers never open a
			// partial image under the final name.
			out.flush();
			temp.renameTo(file);
			// Clearing temp tells the finally block the download completed. On every earlier exit
			// temp is still set, so the partial file is deleted there.
			temp = null;
			Log.d(TAG,"writeFileCacheToSdcard success:"+imageurl+",filename:"+cacheName);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(TAG,"addNewCacheImage:"+e.getLocalizedMessage());
		}
		finally {
			if (out != null) {try {out.close();} catch (IOException e) {e.printStackTrace();}}
			if (in != null) {try {in.close();} catch (IOException e) {e.printStackTrace();}}
			if (conn != null) {try {conn.disconnect();} catch (Exception e) {e.printStackTrace();}}
			if (temp != null) {try {temp.delete();} catch (Exception e) {e.printStackTrace();}}
		}
		return false;
	}
	
	/** 判断SD卡是否可以使用*/
	private static boolean isSdCardAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
	}
	
	/**get crc32 string from string,utf-8*/
	private static String crc32String(String str) {
		String result = null;
		try {
			CRC32 crc32 = new CRC32();
			crc32.update(str.getBytes("UTF-8"));
			// getValue holds the unsigned 32-bit sum in a long, so the name is a non-negative
			// decimal from 0 to 4294967295.
			result = crc32.getValue()+"";
		} catch (Exception e) {
			Log.e(TAG,"create crc32 error:"+e.getLocalizedMessage());
		}
		return result;
	}
}
