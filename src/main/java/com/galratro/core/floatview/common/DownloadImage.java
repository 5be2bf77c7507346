/*
 * Loads bitmaps into ImageViews, first from a file path and otherwise from a URL on a new thread,
 * handing the downloaded bitmap back through a Handler. setImage tags the view with the URL, tries
 * getImage on the path, and else starts a LoadPicThread that calls getUrlImage and sends the
 * result to a PicHandler. The PicHandler shows the bitmap only if the tag still matches. saveImage
 * writes a bitmap to a file as JPEG, and getPath builds a cache file name from a URL.
 */
package com.galratro.core.floatview.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

/**
 * 向网上发出请求获取图片、且通过handler更新UI
 */
public class DownloadImage {
    private static DownloadImage instance = null;

    public static DownloadImage getInstance() {
        if (instance == null) {
            synchronized (DownloadImage.class) {
                if (instance == null) {
                    instance = new DownloadImage();
                }
            }
        }
        return instance;
    }


    /**
     * 更新UI
     */
    class PicHandler extends Handler {
        private final String url;
        private final ImageView imgView;

        PicHandler(String url, ImageView imgView) {
            this.url = url;
            this.imgView = imgView;
        }

        @Override
        public void handleMessage(Message msg) {
            // May be null when the download or decoding failed, and is passed on as it is.
            Bitmap bitmap = (Bitmap) msg.obj;
            // setImage tags the view with its url, so the bitmap is shown only if no later
            // setImage has given the view another url.
            if (Objects.equals(imgView.getTag(), url)) {  //主要是为了解决重复加载图片的问题,如果当前图片的地址和要显示图片的ImageView的地址一样则显示图片
                imgView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 从文件缓存中获取图片，没有则去获取网络图片
     */
    public void setImage(String path, ImageView imgView, String url) {
        // Tagged before any early return, so a load still running for an earlier url of this view
        // is ignored when it arrives.
        imgView.setTag(url);
        // An empty or null path skips the file lookup; a missing or undecodable file falls through
        // to the download.
        if (!TextUtils.isEmpty(path)) {
            Bitmap bitmap = getImage(path);
            if (bitmap != null) {
                imgView.setImageBitmap(bitmap);
                return;
            }
        }
        Thread loadThread = new LoadPicThread(new PicHandler(url, imgView));
        loadThread.start();
    }

    private String getPath(Context context, String url) {
        String path = null;
        try {
            // Takes the URL from "game_download/" on with each "/" turned into "_", e.g.
            // ".../game_download/a/b.png" gives "game_download_a_b.png". Without that part indexOf
            // gives -1 and substring throws. A null external cache dir also throws; both cases are
            // caught and return null.
            String fileName = url.substring(url.indexOf("game_download/")).replace("/", "_");
            String cacheDir = context.getExternalCacheDir().getAbsolutePath();
            if (!TextUtils.isEmpty(cacheDir)) {
                path = cacheDir + "/icons/" + fileName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    class LoadPicThread extends Thread {
        private final PicHandler pic_hdl;

        LoadPicThread(PicHandler pic_hdl) {
            this.pic_hdl = pic_hdl;
        }

        @Override
        public void run() {
            // Runs on the worker thread; the message is delivered on the handler's thread, where
            // the view is touched.
            Bitmap img = getUrlImage(pic_hdl.url);

            Message msg = pic_hdl.obtainMessage();
            msg.what = 0;
            msg.obj = img;
            pic_hdl.sendMessage(msg);
        }
    }

    /**
     * 加载网络图片
     */

    public Bitmap getUrlImage(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }

        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            URL picurl = new URL(imgUrl);
            // 获得连接
            conn = (HttpURLConnection) picurl.openConnection();
            // 设置6秒连接超时，相当于6000毫秒
            conn.setConnectTimeout(6000);
            conn.setRequestProperty("Charset", "UTF-8");
            // 通过输入流获取图片数据
            conn.setDoInput(true);
            conn.setUseCaches(true);//使用缓存
            conn.connect();
            InputStream is = conn.getInputStream();
            // 得到图片的二进制数据，以二进制封装得到数据，具有通用性
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also closes the stream when decoding failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * 文件存储
     */
    public void saveImage(Bitmap bitmap, String savePath) {
        // Keeps everything up to and including the last "/", e.g. "/x/icons/a.jpg" gives
        // "/x/icons/"; mkdir creates only that last level, so its parent must already exist.
        String dirPath = savePath.substring(0, savePath.lastIndexOf("/") + 1);
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdir();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(savePath);
            // JPEG at quality 100; an error opening or writing the file is printed and not
            // reported to the caller.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 加载文件图片
     */
    public Bitmap getImage(String filePath) {
        File file = new File(filePath);
        Bitmap bitmap = null;
        // A missing file and a failed read both give null, which setImage treats as a cache miss.
        if (!file.exists()) { //如果不存在
            bitmap = null;
        } else {
            try {
                FileInputStream fis = new FileInputStream(filePath);
                bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
        }
        return bitmap;
    }
}
