/*
 * Installs itself as the process-wide default uncaught-exception handler. For each crash it builds
 * a text report with the time, app version, device model, SDK level, thread name and stack trace,
 * and writes it to logcat and to a new file. It then forwards the exception to the handler that
 * was installed before it. It is a lazily created singleton, and init must run before any crash is
 * handled by it. Calling init again does not capture a new predecessor.
 */
package com.lz.beauty.compare.shop.support.utils.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.lz.beauty.compare.shop.support.Contants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息（时间、版本、设备、堆栈）写到 BEAUTY_PATH/crash/ 下的文件，再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    /**
     * Synchronized so that two threads calling at the same time cannot create two instances.
     */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // A later init still replaces the context used for the version lookup, even when the
        // handler is already installed.
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not make this handler its own predecessor.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Every Throwable thrown while saving is caught, so the forwarding step below is always
        // reached.
        try {
            saveCrashInfo(thread, ex);
        } catch (Throwable e) {
            Log.e(TAG, "保存崩溃信息失败", e);
        }
        // When no handler was installed before init, nothing is forwarded and only the report is
        // produced.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 写崩溃文件
     */
    private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
        StringBuilder sb = new StringBuilder();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        sb.append("time=").append(time).append("\n");
        // The version lines are left out when init never supplied a context. A failed package
        // lookup is only logged, and the report goes on without them.
        if (mContext != null) {
            try {
                PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                sb.append("versionName=").append(pi.versionName).append("\n");
                sb.append("versionCode=").append(pi.versionCode).append("\n");
            } catch (Exception e) {
                Log.e(TAG, "读取版本信息失败", e);
            }
        }
        sb.append("model=").append(Build.MODEL).append("\n");
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append("\n");
        sb.append("thread=").append(thread == null ? "" : thread.getName()).append("\n\n");

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace writes the trace, including its chain of causes, into the string buffer.
        ex.printStackTrace(printWriter);
        printWriter.close();
        sb.append(writer.toString());
        Log.e(TAG, sb.toString());

        // The result of mkdirs is not checked. If the folder is missing, the FileOutputStream
        // below throws, and uncaughtException logs that failure.
        File dir = new File(Contants.BEAUTY_PATH, "crash");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond part of the clock (0 to 999) is appended to the name. Two crashes in the
        // same second therefore get different files unless they share that part, e.g. part 123
        // gives a name ending in -123.log.
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(new Date())
                + "-" + System.currentTimeMillis() % 1000 + ".log";
        File file = new File(dir, name);
        // The report is written as UTF-8, and the stream is closed in finally even if write
        // throws.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(sb.toString().getBytes("UTF-8"));
        } finally {
            fos.close();
        }
    }
}
