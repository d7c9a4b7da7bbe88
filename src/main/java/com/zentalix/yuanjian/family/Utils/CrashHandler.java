/*
 * Handles uncaught exceptions by appending the device model, OS release and build fingerprint to
 * the stack trace and logging it. When external storage is mounted, it also saves the trace and a
 * logcat dump into a crash folder under the app's external cache directory. It then passes the
 * exception to the handler that was the default when this object was built, so normal crash
 * handling still follows.
 */
package com.zentalix.yuanjian.family.Utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "TG/TGSDKCrashHandler";

    private static final String DIR = "crash";

    private Context context;

    private Thread.UncaughtExceptionHandler defaultUEH;

    public CrashHandler(Context context) {
        this.context = context;
        // Read once here: this saved handler is the one every crash is forwarded to at the end.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }
    
   /**
    * True when the directory already exists or mkdirs creates it.
    */
   private boolean mkdir(String parent, String dirName){
        String path = parent + File.separator + dirName;
        File file = new File(path);
        if(file.exists() && file.isDirectory()){
        	return true;
        }
        return file.mkdirs();
    }

    private void writeExceptionLog(String content, String rootPath) {

        // Names have one-second resolution; a second write within the same second reuses the name,
        // and FileOutputStream replaces the earlier content.
        CharSequence time = DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis());
        String fileName = "crash_" + time + ".log";
        // The literal "crash" matches DIR, the folder mkdir creates just below.
        String logFilePath = rootPath + File.separator + "crash" + File.separator + fileName;

        try {
            mkdir(rootPath, DIR);
            File logFile = new File(logFilePath);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(logFilePath);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(content);
            bw.newLine();
            bw.close();
            osw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeLogcat(String rootPath){
        CharSequence time = DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis());
        String fileName = "logcat_" + time + ".log";
        String logFilePath = rootPath + File.separator + "crash" + File.separator + fileName;

        try {
            // No folder is created here; the crash folder must already exist, as writeExceptionLog
            // makes it first.
            processLogcat(logFilePath);
        } catch (IOException e) {
            Log.e(TAG, "Cannot write logcat to disk");
        }
    }
    /**
     * This function use Runtime.exec method to read any available log in the device.
     * To read the program crash log, we need use -v and -d parameters to read all logs and them dump them in our file.
     */
    public void processLogcat(String filePath) throws IOException {
        // -d dumps the buffer and exits rather than following, so readLine reaches the end of the
        // stream; -v time puts a timestamp on each line.
        String cmd[] = { "logcat", "-v", "time", "-d" };
        Process process = Runtime.getRuntime().exec(cmd);

        InputStreamReader isr = new InputStreamReader(process.getInputStream());
        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(filePath));

        BufferedReader br = new BufferedReader(isr);
        BufferedWriter bw = new BufferedWriter(osw);
        String line = null;
        while ((line = br.readLine()) != null) {
            bw.write(line);
            bw.newLine();
        }
        bw.close();
        osw.close();

        br.close();
        isr.close();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);

        StackTraceElement[] arr = ex.getStackTrace();
        // Three frames go after the real ones, e.g. a 10-frame trace becomes 13, with the device
        // details printed last.
        StackTraceElement[] trace = new StackTraceElement[arr.length + 3];
        System.arraycopy(arr, 0, trace, 0, arr.length);
        trace[arr.length] = new StackTraceElement("Android", "MODEL", Build.MODEL, -1);
        trace[arr.length + 1] = new StackTraceElement("Android", "VERSION", Build.VERSION.RELEASE, -1);
        trace[arr.length + 2] = new StackTraceElement("Android", "FINGERPRINT", Build.FINGERPRINT, -1);

        // This alters the exception itself, so the forwarded one also carries the extra frames.
        ex.setStackTrace(trace);
        ex.printStackTrace(printWriter);

        final String stacktrace = result.toString();
        printWriter.close();
        Log.e(TAG, stacktrace);

        try {
            // Without mounted storage nothing reaches disk, though the trace is still logged and
            // forwarded.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String rootPath = context.getExternalCacheDir().getCanonicalPath();
                writeExceptionLog(stacktrace, rootPath);
                writeLogcat(rootPath);
            }
        } catch (IOException e) {
        }

        // Forwarding last lets the saved handler finish the crash after the files are written.
        defaultUEH.uncaughtException(thread, ex);

    }

}
