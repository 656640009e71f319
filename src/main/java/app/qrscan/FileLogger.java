/*
 * Each call opens the file in append mode, which creates it if it is missing, writes the message
 * plus "\n" and closes it; an IOException is printed and swallowed.
 */
package app.qrscan;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileLogger {

    /**
     * 在外部存储的 fileName.log 末尾追加一行
     */
    public static void writeLog(String fileName, String message) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName + ".log");
        try {
            FileWriter writer = new FileWriter(file, true);
            writer.write(message + "\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
