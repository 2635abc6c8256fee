/*
 * Appends one message per task to a daily file named yyyy-MM-dd.log on external storage. run takes
 * a class-wide lock and calls writeLog. writeLog returns early unless storage is mounted, prunes
 * the oldest log, and creates the directory and file if they are absent. It then appends the
 * message and a CRLF.
 */
package com.bralavio.user.Utils.log;

import android.os.Environment;

import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;

public class LogFileWriter implements Runnable {
    private String message;
    private RandomAccessFile writer;
    private static String logSuffix = ".log";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private File currentFile;

    public LogFileWriter(String message){
        this.message = message;
    }

    // Once five or more log files exist, remove the oldest one
    private void deleteOldLogs(){
        // Counts every entry in the directory, not only .log files, and removes just one per call;
        // e.g. with five dated logs the earliest goes, and today's new file brings the count back
        // to five.
        File logDir = new File(StoragePaths.logDir);
        if (logDir.isDirectory()){
            File[] logList = logDir.listFiles();
            if (logList != null && logList.length >= 5){
                Arrays.sort(logList,new LogFileComparator());
                logList[0].delete();
            }
        }
    }

    private String stripExtension(String filename){
        try {
            return filename.substring(0,filename.lastIndexOf("."));
        }catch (Exception e){
            return "";
        }
    }

    class LogFileComparator implements Comparator<File>{
        @Override
        public int compare(File o1, File o2) {
            String filename1 = stripExtension(o1.getName());
            String filename2 = stripExtension(o2.getName());
            boolean o1IsBefore;
            try {
                // Earlier dates sort first, so index 0 after sorting is the oldest log; a name
                // with no dot becomes an empty string, and any name that does not parse as
                // yyyy-MM-dd compares as equal.
                o1IsBefore = dateFormat.parse(filename1).before(dateFormat.parse(filename2));
            } catch (ParseException e) {
                return 0;
            }
            if (o1IsBefore){
                return -1;
            }else {
                return 1;
            }
        }
    }

    private synchronized void writeLog(){
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return;
        }
        try {
            deleteOldLogs();
            File dir = new File(StoragePaths.logDir);
            if(!dir.exists()){
                dir.getParentFile().mkdirs();
                dir.mkdirs();
            }
            String str = DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
            // logDir is joined without a separator, so it must end with one for the file to land
            // inside the directory.
            String name = StoragePaths.logDir + str + logSuffix;
            currentFile = new File(name);
            if(!currentFile.exists()){
                currentFile.getParentFile().mkdirs();
                if(!currentFile.createNewFile()){
                    return;
                }
            }
            writer = new RandomAccessFile(currentFile, "rw");
            // Seeking to the current length makes the write an append instead of overwriting from
            // the start.
            writer.seek(currentFile.length());
            writer.write(message.getBytes("utf-8"));
            writer.write("\r\n".getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(writer != null){
                    writer.close();
                }
            } catch (Exception ignore) {

            }
        }
    }

    @Override
    public void run() {
        // Locking the class, on top of writeLog's instance lock, keeps tasks from separate
        // LogFileWriter instances running on the pool from writing at the same time.
        synchronized (LogFileWriter.class) {
            writeLog();
        }
    }
}
