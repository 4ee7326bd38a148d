/*
 * Gives locations for WAV audio in an "audio" folder under YSDK.getDir(), creating the folder when
 * it is missing. File names join the current milliseconds with a random UUID, so two calls in the
 * same millisecond still differ.
 */
package app.speech;

import com.youdao.ysdk.YSDK;

import java.io.File;
import java.util.UUID;

public class AudioFileUtil {
    private static final String AUDIO_DIR = "audio";
    private static final String WAV_SUFFIX = ".wav";

    public static File getAudioDir() {
        File audioDir = new File(YSDK.getDir(), "audio");
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
        return audioDir;
    }

    /**
     * 返回一个新的文件路径
     */
    public static String newAudioFilePath() {
        long timestamp = System.currentTimeMillis();
        String randomDigit = String.valueOf(UUID.randomUUID());
        return new File(getAudioDir(), timestamp + randomDigit + WAV_SUFFIX).getPath();
    }
}
