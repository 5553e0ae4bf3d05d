/*
 * Loads remote images as Drawables through one shared instance that has a ten-thread pool and an
 * in-memory map of soft references keyed by URL. loadNetDrawable returns a live bitmap from the
 * memory map at once. Otherwise it returns null, and a pool task tries the file cache, then the
 * network with one retry, and posts the result back through a Handler on the calling thread.
 * Successful downloads are queued for the file cache and put in the memory map.
 * shuntDownThreadPool stops the pool and drops the instance, so the next static call builds a new
 * one; clearUrlCache recycles and removes one entry.
 */
package com.dangdang.tv.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.URLUtil;

import com.dangdang.tv.service.ImageFileCacheService;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownLoadUtil {

    /**
     * Receives each load result: d is null when the URL is invalid or both download attempts fail,
     * and tag is the caller's value returned unchanged so results can be matched to their targets.
     */
    public interface ImageCallback {
        /**
         * 
         * @param d
         *            :返回下载到的图片Drawable
         * @param imageUrl
         *            :下载该图片的地址，用于外部校验用
         * @param isFromCache
         *            :该图片的来源，true：是来自缓存，false：是下载解析
         */
        public void imageLoaded(Drawable d, String imageUrl, boolean isFromCache, int tag);
    }

    /**
     * Created lazily by getInstance and reset to null by shuntDownThreadPool.
     */
    public static ImageDownLoadUtil imageDownLoadUtil;

    /**
     * 用户下载网络图片的线程池，只维护10条线程.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(10);

    /**
     * 图片缓存，使用SoftReference只接，一旦虚拟机OOM,这些都将被回收.显示完图片后，要及时清理
     */
    private Map<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

    /**
     * Creates the instance on first use and again after a shutdown.
     */
    public static ImageDownLoadUtil getInstance() {
        if (imageDownLoadUtil == null) {
            imageDownLoadUtil = new ImageDownLoadUtil();
        }
        return imageDownLoadUtil;
    }

    /**
     * 关闭线程池，还有imageDownLoadUtil单例引用，这样可以为空，外部用时，再初始化.
     */
    public static void shuntDownThreadPool() {
        if (imageDownLoadUtil != null) {
            if (imageDownLoadUtil.executorService != null) {
                // 释放线程池所有线程，当前线程直接回收，还在等待线程将会被中断.
                imageDownLoadUtil.executorService.shutdownNow();
            }
        }
        // Clearing the reference means the stopped pool is never reused; the next getInstance or
        // loadDrawable builds a new instance with an empty memory cache.
        imageDownLoadUtil = null;
    }

    /**
     * 
     * @param imageUrl
     *            ：图片地址
     * @param callback
     *            :回调。由直接使用者来实现
     */
    public static Drawable loadDrawable(String imageUrl, ImageCallback callback, int tag) {
        if (imageDownLoadUtil == null) {
            getInstance();
        }
        // Returns the cached Drawable on a memory hit, otherwise null, with the result delivered
        // later through the callback.
        return imageDownLoadUtil.loadNetDrawable(imageUrl, callback, tag);
    }

    /**
     * 清理指定网址的缓存图片，这个是外部明确要求的，所以直接用即可，不用考虑单例为空的情况，函数已经做了判断了.
     * 
     * @param imageUrl
     *            :图片地址
     */
    public static void clearUrlCache(String imageUrl) {
        // With no instance there is no memory cache, so there is nothing to clear.
        if (imageDownLoadUtil != null && imageUrl != null) {
            SoftReference<Drawable> ref = imageDownLoadUtil.imageCache.get(imageUrl);
            if (ref != null) {
                Drawable d = ref.get();
                if (d != null && d instanceof BitmapDrawable) {
                    // Detaching the callback and recycling frees the pixel memory now instead of
                    // waiting for the soft reference to be cleared; no view may still be drawing
                    // this Drawable, because drawing a recycled bitmap throws.
                    d.setCallback(null);
                    ((BitmapDrawable) d).getBitmap().recycle();// 内存，立即被值为空了
                    LogUtil.d(ImageDownLoadUtil.class, "clear image cache:" + imageUrl + ",size:"
                            + ((BitmapDrawable) d).getBitmap().getByteCount() + "bytes");
                    ref.clear();
                }
                // The entry is removed even when the reference was already cleared or held a
                // non-bitmap Drawable.
                imageDownLoadUtil.imageCache.remove(imageUrl);
            }
        }
    }

    public Drawable loadNetDrawable(final String imageUrl, final ImageCallback callback, final int tag) {
        // An invalid URL is reported at once on the calling thread with a null Drawable and
        // isFromCache false; callback must be non-null on every path.
        if (!URLUtil.isValidUrl(imageUrl)) {
            LogUtil.d(ImageDownLoadUtil.class, "imageUrl is not Valid:" + imageUrl);
            callback.imageLoaded(null, imageUrl, false, tag);
        } else {
            if (imageCache.containsKey(imageUrl)) {
                SoftReference<Drawable> softReference = imageCache.get(imageUrl);
                // Read once, since memory pressure may clear the reference at any time.
                BitmapDrawable bd = (BitmapDrawable) softReference.get();
                // If the soft reference was cleared, the stale entry stays and is overwritten by
                // the put after a successful download.
                if (bd != null) {
                    // A recycled bitmap, for example one freed by clearUrlCache, is dropped, and
                    // the load falls through to the file cache and the network.
                    if (bd.getBitmap() == null || bd.getBitmap().isRecycled()) {
                        imageCache.remove(imageUrl);
                    } else {
                        // A memory hit calls back synchronously before returning, so the caller
                        // gets the Drawable from both the callback and the return value; the cast
                        // requires cached entries to be BitmapDrawables.
                        callback.imageLoaded(bd, imageUrl, true, tag);
                        LogUtil.d(ImageDownLoadUtil.class, "use cache. the url:" + imageUrl);
                        System.out.println("clear:" + bd);
                        return bd;
                    }
                }
            }

            // Handler() binds to the Looper of the thread calling loadNetDrawable, so that thread
            // must have one (the UI thread does), and callbacks run there; what 0 means downloaded
            // and 1 means read from the file cache.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        callback.imageLoaded((Drawable) msg.obj, imageUrl, false, tag);
                    } else if (msg.what == 1) {
                        callback.imageLoaded((Drawable) msg.obj, imageUrl, true, tag);
                    }
                }
            };
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = ImageFileCacheService.getImageFromCache(imageUrl);
                    if (drawable != null) {
                        LogUtil.d(ImageDownLoadUtil.class, "use file cache. the url:" + imageUrl);
                        handler.sendMessage(handler.obtainMessage(1, drawable));
                    } else {
                        Log.d(ImageDownLoadUtil.class.getName(), "start loadImage:(" + imageUrl + ") ");
                        // On a null result the task sleeps one second and tries once more, so a
                        // failing URL holds a pool thread for both attempts plus the pause.
                        drawable = loadImageFromUrl(imageUrl);
                        if (drawable == null) {
                            try {
                                // shutdownNow interrupts running tasks, which ends this sleep
                                // early; the second attempt still runs.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            drawable = loadImageFromUrl(imageUrl);
                        }
                        if (drawable != null) {
                            LogUtil.d(ImageDownLoadUtil.class, "end loadImage success:" + imageUrl);
                            /** 加入文件缓存队列 */
                            ImageFileCacheService.setImageToCacheQueue(imageUrl);
                        } else {
                            LogUtil.w(ImageDownLoadUtil.class, "end loadImage fail:" + imageUrl);
                        }

                        // Sent even when both attempts failed, so a failed download still reaches
                        // the callback, with null.
                        handler.sendMessage(handler.obtainMessage(0, drawable));

                        if (drawable != null) {
                            // Stored after the message is sent; file-cache hits are never added
                            // here, so they are read from the file each time.
                            imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                        }
                    }
                }
            });
        }
        // The file-cache and network paths both return null; their result arrives only through the
        // callback.
        return null;
    }

    /**
     * Read the image data from the HTTP response and decode it into a Drawable
     */
    public Drawable loadImageFromUrl(String imageUrl) {
        InputStream in = null;
        HttpURLConnection conn = null;
        Drawable drawable = null;
        try {
            URL url = new URL(imageUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Connect timeout 5 s and read timeout 3 s; exceeding either throws, is logged below,
            // and yields null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(3000);
            conn.setRequestMethod("GET");
            conn.connect();
            in = conn.getInputStream();
            if (in == null) {
                return null;
            }

            // Decodes straight from the network stream; the second argument is only the source
            // name given to the Drawable.
            drawable = Drawable.createFromStream(in, "src");
        } catch (Exception e) {
            LogUtil.ex(ImageDownLoadUtil.class, e);
        } catch (OutOfMemoryError e) {
            // Running out of memory while decoding drops every memory-cache entry and returns
            // null, which makes loadNetDrawable retry after its pause.
            LogUtil.w(getClass(), "OutOfMemoryError happen: will call imageCache.clear(),size:" + imageCache.size());
            imageCache.clear();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return drawable;
    }

    /**
     * Reads the whole response into a byte array before decoding, so decoding does not depend on
     * the network stream; the cost is a full copy of the image bytes in memory.
     */
    public Drawable loadImageFromUrlAgain(String imageUrl) {
        Log.w(ImageDownLoadUtil.class.getName(), "again,start loadImage:(" + imageUrl + ") ");
        ByteArrayOutputStream out = null;
        BufferedInputStream in = null;
        InputStream ins = null;
        HttpURLConnection conn = null;
        Drawable drawable = null;
        // One size for the buffered stream, the starting capacity of the output array and each
        // read chunk.
        final int BUFFER_SIZE = 16 * 1024; // 16k
        try {
            URL url = new URL(imageUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(3000);
            conn.setRequestMethod("GET");
            conn.connect();
            ins = conn.getInputStream();
            if (ins == null) {
                return null;
            }
            in = new BufferedInputStream(ins, BUFFER_SIZE);
            out = new ByteArrayOutputStream(BUFFER_SIZE);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = in.read(buffer);
            while (len != -1) {
                out.write(buffer, 0, len);
                len = in.read(buffer);
            }
            drawable = Drawable.createFromStream(new ByteArrayInputStream(out.toByteArray()), "src");
        } catch (Exception e) {
            LogUtil.ex(ImageDownLoadUtil.class, e);
        } catch (OutOfMemoryError e) {
            LogUtil.w(getClass(), "OutOfMemoryError happen: will call imageCache.clear()");
            imageCache.clear();
        } finally {
            // Each stream is closed in its own try, so a failed close does not skip the rest or
            // the disconnect.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return drawable;
    }
}
