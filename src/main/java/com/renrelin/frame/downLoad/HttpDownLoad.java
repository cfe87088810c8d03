/*
 * Downloads one file described by a DownLoadModel on a background thread, resuming from a partial
 * .tmp file with an HTTP Range header, and reports its progress to a listener. start() sets the
 * volatile flag and runs run() on a new thread. run() works out the resume offset and calls
 * downLoad(), which streams the body into the .tmp file and renames it to key.suffix when the
 * stream ends. A timer task shares the velocity counter with the read loop under this object's
 * lock and turns it into a per-second speed. Every listener callback goes through the Handler, so
 * the listener sees BEGIN, UPDATE, PAUSE, END and ERR on the handler's thread.
 */
package com.renrelin.frame.downLoad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renrelin.frame.httpUtils.HttpUtil;
import com.renrelin.frame.models.DownLoadModel;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 断点下载工具类
 */
public class HttpDownLoad implements Runnable {
    /** 日志 */
    private final String TAG = "HttpDownLoad";
    /** 请求超时时间 */
    private final int CONNECT_TIME_OUT = 25000;
    /** 临时文件后缀 */
    private final String TMP_SUFFIX = ".tmp";
    /** 是否下载 */
    private volatile boolean isStart = false;
    private Context context = null;
    private DownLoadModel downLoadModel = null;
    private DownLoadListenser listenser = null;
    /**
     * Bytes read since the last timer tick, so a tick's value is bytes per second; both the read
     * loop and the timer task touch it only inside synchronized(this).
     */
    private long velocity = 0;
    /** 开始下载 */
    private static final int BEGIN = 1;
    /** 正在下载 */
    private static final int UPDATE = 2;
    /** 暂停 下载 */
    private static final int PAUSE = 3;
    /** 下载完成 */
    private static final int END = 4;
    /** 下载出错 */
    private static final int ERR = 5;

    public HttpDownLoad(Context context, DownLoadModel model) {
        super();
        this.context = context;
        this.downLoadModel = model;
    }

    // 该执行体仅仅是为了开启多线程
    public void start() {
        // The flag is set before the thread starts because the read loop exits as soon as it sees
        // false.
        isStart = true;
        new Thread(this).start();
    }

    /**
     * 停止下载
     */
    public void stop() {
        // Only clears the flag: the read loop stops after its current read, PAUSE is sent and the
        // .tmp file is kept for a later resume.
        isStart = false;
    }

    /**
     * 是否正在下载
     */
    public boolean isStart() {
        return isStart;
    }

    public void setOnDownLoadListenser(DownLoadListenser listenser) {
        this.listenser = listenser;
    }

    public void downLoad(final String fileUrl, long beginPosition) {
        LogUtil.i(TAG, fileUrl);
        int stateCode = 0;
        HttpURLConnection urlConn = null;
        FileOutputStream outStream = null; // 将下载文件输出到本地的流
        InputStream inStream = null; // 连接输入流
        File outFile = null;
        final Timer timer = new Timer();
        // Runs on the Timer's own thread once a second: it publishes the bytes counted so far as
        // the velocity, posts UPDATE and resets the count to zero.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                synchronized (HttpDownLoad.this) {
                    downLoadModel.setVelocity(velocity);
                    hanlder.sendEmptyMessage(UPDATE);
                    velocity = 0;
                }
            }
        };
        try {
            URL url = new URL(fileUrl);
            urlConn = (HttpURLConnection) url.openConnection(); // 打开连接
            urlConn.setConnectTimeout(CONNECT_TIME_OUT); // 设置请求时间
            urlConn.setRequestMethod("GET");
            urlConn.setUseCaches(false); // 设置无缓存
            urlConn.setRequestProperty("User-Agent", "NetFox");
            urlConn.setRequestProperty("Cookie", HttpUtil.getSessionId());
            // A Range is sent only once the total is known; on a first download the total is 0, so
            // no Range is sent and the full body is requested. For example, a total of 1000 and a
            // begin of 400 send "bytes=400-1000".
            if (downLoadModel.getTotalSize() > 0) {// 不等于0才需要设置断点续传
                urlConn.setRequestProperty("Range", "bytes=" + beginPosition + "-" + downLoadModel.getTotalSize());
            }
            urlConn.setDoInput(true); // 要输入信息
            urlConn.setDoOutput(false); // 不输出信息
            urlConn.connect(); // 请求连接
            // 获得请求服务器的状态码
            stateCode = urlConn.getResponseCode();
            LogUtil.d(TAG, "stateCode:" + stateCode + " | " + beginPosition + " -| "
                    + urlConn.getHeaderField("Content-Range"));
            if (stateCode == 200 || stateCode == 206) {
                // 资源文件长度
                int fileSize = urlConn.getContentLength();
                // Content-Length is trusted as the total only when no total is stored yet, because
                // on a 206 reply it counts only the remaining bytes.
                if (downLoadModel.getTotalSize() == 0) {
                    LogUtil.d(TAG, "fileSize:" + fileSize);
                    downLoadModel.setTotalSize(fileSize);
                }
                String downLoadPath = DownLoadManage.downLoadPath; // 下载路径
                // Fails with ERR, before any byte is written, when no download directory is set or
                // free space is below fileSize minus beginPosition.
                if (downLoadPath == null
                        || FileUtils.getSDCardFree() < (fileSize - beginPosition)) {
                    LogUtil.w(TAG, "请求数据失败:sdcard剩余空间不足或没找到下载目录-" + fileUrl);
                    hanlder.sendEmptyMessage(ERR);
                    return;
                }
                outFile = new File(downLoadPath + downLoadModel.getKey() + TMP_SUFFIX); // 构建输出文件
                // On a 206 progress resumes from the bytes already in the .tmp file, which the
                // append-mode stream continues after. A 200 starts over from 0.
                downLoadModel.setCurrSize(stateCode == 206 ? outFile.length() : 0);
                // When the counted size already equals the total, END is sent and the body is
                // never read.
                if (downLoadModel.getCurrSize() == downLoadModel.getTotalSize()) {
                    hanlder.sendEmptyMessage(END);
                    return;
                }
                hanlder.sendEmptyMessage(BEGIN);
                inStream = urlConn.getInputStream(); // 获取连接输入流
                // Append mode is used only for a 206, keeping the earlier bytes that match the Range start.
                outStream = new FileOutputStream(outFile, stateCode == 206); // 以追加的形式打开本地输出文件流
                int len; // 读取文件的长度
                byte[] buffer = new byte[10 * 1024];
                // Delay 0 and a period of 1000 ms, so the first UPDATE goes out at once and later
                // ones follow each second.
                timer.schedule(task, 0, 1000);
                // The read happens before isStart is checked, so after stop() one chunk may be
                // read and dropped; currSize counts only written bytes, so it still matches the
                // .tmp length.
                while ((len = inStream.read(buffer)) != -1 && isStart) { // 下载过程实施方法
                    outStream.write(buffer, 0, len); // 输出文件
                    downLoadModel.setCurrSize(downLoadModel.getCurrSize() + len);
                    synchronized (this) {
                        velocity += len;
                    }
                }
                outStream.flush();
                // A true flag here means read() returned -1 and the file is complete, so it gets
                // its final name; false means stop() ended the loop.
                if (isStart) {
                    outFile.renameTo(new File(downLoadPath + downLoadModel.getKey() + "."
                            + downLoadModel.getSuffix()));
                    hanlder.sendEmptyMessage(END);
                } else {
                    hanlder.sendEmptyMessage(PAUSE);
                }
            } else {
                LogUtil.w(TAG, "请求数据失败:" + fileUrl + ",stateCode:" + stateCode);
                hanlder.sendEmptyMessage(ERR);
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "请求数据失败:" + fileUrl);
            LogUtil.w(TAG, e);
            hanlder.sendEmptyMessage(ERR);
        } finally {
            try {
                if (outStream != null)
                    outStream.close(); // 关闭输出流
                if (inStream != null)
                    inStream.close(); // 关闭连接输入流
                // Cancelling the task and the timer stops further UPDATE messages after END, PAUSE
                // or ERR.
                task.cancel();
                timer.cancel();
            } catch (IOException e) {
                LogUtil.w(TAG, e);
            }

            if (urlConn != null)
                urlConn.disconnect(); // 关闭连接
            // Cleared on every exit path, including errors, so isStart() reports false once the
            // download thread is done.
            isStart = false;
        }
    }

    // 处理线程各种状态的变化和实况
    private Handler hanlder = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive while no listener is set are dropped.
            if (listenser != null) {
                switch (msg.what) {
                    case BEGIN: // 开始
                        listenser.beginDownLoad(downLoadModel);
                        break;
                    case UPDATE: // 更新
                        listenser.upDateDownLoad(downLoadModel);
                        break;
                    case PAUSE: // 暂停
                        listenser.pauseDownLoad(downLoadModel);
                        break;
                    case END: // 结束
                        listenser.endDownLoad(downLoadModel);
                        break;
                    case ERR: // 错误
                        listenser.errDownLoad(downLoadModel);
                        break;
                }
            }
            // Returning false lets the Handler go on to its own handleMessage as well.
            return false;
        }
    });

    @Override
    public void run() {
        File file = null;
        // The resume offset is the .tmp length if a partial file exists, otherwise 0: the bytes
        // go to the .tmp file, so a finished file is downloaded again from 0 and replaced.
        file = new File(DownLoadManage.downLoadPath + downLoadModel.getKey() + TMP_SUFFIX);
        if (file.exists()) {// 判断文件是否下载过
            downLoadModel.setCurrSize(file.length());
        } else {
            file = new File(DownLoadManage.downLoadPath + downLoadModel.getKey() + "."
                    + downLoadModel.getSuffix());
            if (file.exists()) {
                downLoadModel.setCurrSize(0);
            } else {
                downLoadModel.setCurrSize(0);
            }
        }
        downLoad(downLoadModel.getUrl(), downLoadModel.getCurrSize());
    }
}
