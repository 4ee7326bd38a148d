/*
 * Copies a file into one of two subfolders of the app cache directory and returns the copy's
 * absolute path, or null on any I/O error. Both folder paths are fixed when the class loads, from
 * ETApplication.getInstance(), so that instance must exist before this class is first used.
 * checkDirBase creates the folders on each copy call.
 */
package com.tormevex.base.util;

import com.tormevex.base.ETApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public final static String BASE_PATH = ETApplication.getInstance().getCacheDir() + "/tatatimes/translate";
    public final static String BASE_FOLLOW_PATH = ETApplication.getInstance().getCacheDir() + "/tatatimes/followread";

    public static void checkDirBase(){
        File fileBase= new File(BASE_PATH);
        if(!fileBase.exists()){
            fileBase.mkdirs();
        }
        File fileFollowBase= new File(BASE_FOLLOW_PATH);
        if(!fileFollowBase.exists()){
            fileFollowBase.mkdirs();
        }
    }

    public static String copy(String filePath) {
        checkDirBase();
        try {
            // Names the copy with the current time in milliseconds plus the source extension; for
            // example, a source ending in .mp3 gives a name of digits followed by .mp3.
            File file = new File(BASE_PATH, System.currentTimeMillis() + getDiffix(filePath));
            try (FileInputStream inputStream = new FileInputStream(filePath);
                 FileOutputStream outputStream = new FileOutputStream(file)) {
            int length = -1;
            byte[] buf = new byte[1024];
            while ((length = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, length);
            }
            }
                return file.getAbsolutePath();
        } catch ( IOException e ) {
        }
        // Errors are swallowed, and a partly written copy may remain on disk.
        return null;
    }

    public static String copyFollowTo(String filePath,String copyName) {
        checkDirBase();
        try {
            // An existing file with the same name is overwritten, since FileOutputStream truncates
            // it.
            File file = new File(BASE_FOLLOW_PATH, copyName + getDiffix(filePath));
            try (FileInputStream inputStream = new FileInputStream(filePath);
                 FileOutputStream outputStream = new FileOutputStream(file)) {
            int length = -1;
            byte[] buf = new byte[1024];
            while ((length = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, length);
            }
            }
                return file.getAbsolutePath();
        } catch ( IOException e ) {
        }
        return null;
    }

    public static String getDiffix(String path){
        try{
            // Example: "x/y.mp3" gives ".mp3". A path with no dot makes substring(-1) throw, and a
            // null path throws too; both fall back to ".wav".
            return path.substring(path.lastIndexOf("."));
        }catch(Exception ex){
        }
        return ".wav";
    }
}
