/*
 * Shows a fixed-size, non-cancelable dialog that downloads an APK from a given url and then opens
 * the system installer for it. The update button drives a small state machine. With canInstall
 * false it runs doUpdate, which either passes a link without "apk" to ACTION_VIEW, marks an
 * already downloaded file as installable, or enqueues a DownloadManager job. With canInstall true
 * it installs the saved file. While a job runs, a Timer polls its status once a second on a
 * background thread, and view changes go through the post-based helpers so they land on the UI
 * thread.
 */
package com.galratro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galratro.UIUtils;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.ScreenUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    private String url = "";
    private Activity mActivity;
    private TextView cancel;
    private Button update;
    private ProgressBar progressBar;// 下载进度条
    private TextView text_progress;// 显示下载进度值
    private DownloadManager.Request request;
    /**
     * Set only by the polling task: true while the job is pending, running or paused, and false
     * once it succeeds or fails. doUpdate ignores clicks while it is true.
     */
    private boolean isDownloading = false;
    /**
     * Chooses what the update button does: true sends clicks to installAPK, false to doUpdate. It
     * is set by a found file or a successful download, and cleared when a new download starts.
     */
    private boolean canInstall = false;
    /**
     * Name of the APK inside the download folder, taken from the url by doUpdate and reused by
     * installAPK.
     */
    private String fileName;

    public UpdateDialog(Activity activity, String url) {
        super(activity);
        // The back key and outside touches do not close the dialog; only the cancel view dismisses
        // it.
        setCancelable(false);
        this.mActivity = activity;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createView());
        //使用空的VmPolicy,以便通过file:// Uri安装
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }
    }


    @Override
    public void show() {
        // Example: a 1080x2340 screen gives a width of 1080 * 0.74 = 799 and a height of 799 *
        // 0.68 = 543 pixels, in either orientation.
        super.show();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        int mWidth = (int) (getMin(ScreenUtils.getRealWidth(mActivity), ScreenUtils.getRealHeight(mActivity)) * 0.74);
        int mHeight = (int) (mWidth * 0.68);
        p.width = mWidth; // 宽度为屏幕短边的0.74
        p.height = mHeight; // 高度为宽度的0.68
        getWindow().setAttributes(p); // 设置生效
    }

    public int getMin(int a, int b) {
        return a <= b ? a : b;
    }

    @SuppressLint("SetTextI18n")
    private View createView() {
        //初始化View界面并获取组件引用
        View view = LayoutInflater.from(mActivity).inflate(UIUtils.getResourceId(mActivity, "com_soltanor_mix_dialog_update", "layout"),
                null);
        cancel = (TextView) view.findViewById(UIUtils.getResourceId(mActivity, "com_soltanor_mix_dialog_update_close", "id"));
        update = (Button) view.findViewById(UIUtils.getResourceId(mActivity, "com_soltanor_mix_dialog_update_update", "id"));
        text_progress = (TextView) view.findViewById(UIUtils.getResourceId(mActivity, "com_soltanor_mix_dialog_update_progress", "id"));
        progressBar = (ProgressBar) view.findViewById(UIUtils.getResourceId(mActivity, "com_soltanor_mix_dialog_update_pb", "id"));
        // Both start empty, so the dialog opens at 0% with no status text.
        setProgress(progressBar, 0);
        setText(text_progress, "");
        //注册监听器
        cancel.setOnClickListener(this);
        update.setOnClickListener(this);

        setClickable(cancel, true);
        setClickable(update, true);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == update) {
            if (canInstall) {
                installAPK(fileName);
            } else {
                doUpdate();
            }
        } else if (v == cancel) {
            dismiss();
        }
    }

    private void doUpdate() {
        LogUtil.d("开始更新");
        if (TextUtils.isEmpty(url)) {
            setText(text_progress, "链接不存在");
            return;
        }
        fileName = url.substring(url.lastIndexOf("/") + 1);
        LogUtil.d("fileName:" + fileName);

        // This is checked after fileName is set; a running poll keeps the name it was started
        // with, so a repeated click only refreshes the field.
        if (isDownloading) {
            return;
        }
        // 如果链接不包含apk,则直接用浏览器打开
        if (!url.contains("apk")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
            return;
        }
        //检查是否已下载
        if (TextUtils.isEmpty(fileName)) {
            fileName = System.currentTimeMillis() + ".apk";
        }
        // A complete file from an earlier run skips the download; the user then presses the same
        // button, now labelled for install, to run installAPK.
        if (checkFile(fileName)) {
            canInstall = true;
            setProgress(progressBar, 100);
            setText(update, "安  装");
            setText(text_progress, "已下载");
        } else {
            // DownloadManager.Request throws for urls whose scheme is not http or https, and that
            // failure lands here as a status message.
            try {
                downloadsAPK(url, fileName);
            } catch (Exception e) {
                setText(text_progress, "下载失败!");
                LogUtil.e(e.toString());
                e.printStackTrace();
            }
        }
    }

    private boolean checkFile(String fileName) {
        String downloadPath = getDownloadPath() + File.separator + fileName;
        File file = new File(downloadPath);
        // A partial download exists too, but does not read as a package.
        return file.exists() && mActivity.getPackageManager().getPackageArchiveInfo(downloadPath, 0) != null;
    }

    private String getDownloadPath() {
        // Built on the app's external cache directory, so the file goes away when the app's cache
        // is cleared.
        String path = mActivity.getExternalCacheDir() + File.separator + "download" + File.separator;
        File pathFile = new File(path);
        if (!pathFile.exists()) {
            pathFile.getParentFile().mkdirs();//创建父级文件路径
            pathFile.mkdirs();
        }
        return path;
    }

    /**
     * 下载APK文件并开始轮询下载状态
     */
    public void downloadsAPK(String url, String fileName) {
        // 设置下载路径，并将其添加到请求队列
        request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.allowScanningByMediaScanner();
        //允许该记录在下载管理界面可见
        request.setVisibleInDownloadsUi(true);
        //设置下载文件保存的路径和文件名
        File destFile = new File(getDownloadPath(), fileName);
        // The job writes straight to the same path that checkFile and installAPK read.
        request.setDestinationUri(Uri.fromFile(destFile));
        //添加一个下载任务
        DownloadManager downloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id returned by enqueue is the only handle the poller has on this job. It is captured
        // by the TimerTask and not kept in a field.
        final long downloadID = downloadManager.enqueue(request);
        checkDownloadStatus(downloadManager, fileName, downloadID);
    }

    private void checkDownloadStatus(final DownloadManager downloadManager, final String fileName, final long downloadID) {
        // The button stays disabled for the length of the job; only the success or failure branch
        // of the poller enables it again.
        canInstall = false;
        setText(update, "下载中");
        setClickable(update, false);
        final Timer mTimer = new Timer();
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                updateDownloadSize(mTimer, downloadManager, downloadID, fileName);
            }
        };
        // The first poll runs at once, then every 1000 ms on the Timer's own thread, until a
        // terminal status or a missing record cancels it.
        mTimer.schedule(mTimerTask, 0, 1000);

    }

    private void updateDownloadSize(final Timer mTimer, final DownloadManager downloadManager, final long downloadID, final String fileName) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadID);
        // The query is filtered to one id, so the cursor holds at most one row.
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            long downloadedSoFar = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long totalSize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // Percent done in whole numbers: 5,242,880 of 20,971,520 bytes gives 524,288,000 /
            // 20,971,520 = 25.
            int dl_progress = (int) (downloadedSoFar * 100L / totalSize);
            switch (status) {
                // Paused and pending jobs are reported like running ones, so the bar and size text
                // keep showing the latest counts.
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    isDownloading = true;
                    setProgress(progressBar, dl_progress);
                    // Sizes are truncated to whole mebibytes: 5,242,880 of 20,971,520 bytes shows
                    // "5M / 20M ".
                    setText(text_progress, downloadedSoFar / (1024 * 1024) + "M / " + totalSize / (1024 * 1024) + "M ");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    isDownloading = false;
                    canInstall = true;
                    // Cancelling from inside its own task lets this run finish but schedules no
                    // further polls.
                    mTimer.cancel();
                    setProgress(progressBar, 100);
                    setText(text_progress, totalSize / (1024 * 1024) + "M / " + totalSize / (1024 * 1024) + "M ");
                    setText(update, "安  装");
                    setClickable(update, true);
                    // Installs without another click; canInstall is already true, so pressing the
                    // button later opens the installer for the same file again.
                    installAPK(fileName);
                    break;
                case DownloadManager.STATUS_FAILED:
                    isDownloading = false;
                    mTimer.cancel();
                    setClickable(update, true);
                    setText(update, "更  新");
                    setText(text_progress, "下载失败");
                    break;
            }
        } else {
            // The download record is gone, e.g. cancelled from the notification.
            mTimer.cancel();
        }
        c.close();
    }

    public void setClickable(View view, boolean clickable) {
        // Posting to the view's queue lets the timer thread call these helpers; the change itself
        // happens later on the UI thread.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setClickable(clickable);
            }
        });
    }

    /**
     * This overload is chosen only where the argument's static type is EditText; Button and
     * TextView arguments resolve to the TextView version below.
     */
    public void setText(EditText editText, String text) {
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.setText(text);
            }
        });
    }

    public void setProgress(ProgressBar progressBar, int progress) {
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        });
    }

    public void setText(TextView textView, String text) {
        textView.post(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
            }
        });
    }

    //安装下载的APK
    protected void installAPK(String fileName) {
        String downloadPath = getDownloadPath() + File.separator + fileName;
        File file = new File(downloadPath);
        // A missing file, for example one deleted with the cache, sends control back to doUpdate.
        // For an apk url, doUpdate then downloads the file again and starts a new poll that clears
        // canInstall.
        if (!file.exists()) {
            LogUtil.d("installAPK failed .");
            doUpdate();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = getUri(file.getAbsolutePath());
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        }
    }

    private Uri getUri(String filePath) {
        return Uri.fromFile(new File(filePath));
    }
}
