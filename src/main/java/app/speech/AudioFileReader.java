/*
 * Reads the whole file at path into a byte array, 8 KB at a time, and returns null if opening or
 * reading throws.
 */
package app.speech;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 读出一个录音文件的全部字节，交给识别器；读不到时返回 null。
 */
public class AudioFileReader {

    public static byte[] readAudio(Context context, String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
