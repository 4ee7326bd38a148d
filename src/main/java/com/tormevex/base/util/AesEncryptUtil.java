/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, and also provides
 * helpers that read a file into bytes, write bytes to a file and copy a file. Both cipher methods
 * build the key straight from the given bytes and take the IV from KeyUtils.getAesIvFromJNI with
 * the ETApplication instance, so the application must exist before either is called. Data only
 * round-trips when both sides use the same key and IV. Cipher failures are caught, and the method
 * returns null.
 */
package com.tormevex.base.util;

import com.tormevex.base.ETApplication;
import com.tormevex.base.KeyUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptUtil {
    /**
     * 用AES对称加密算法进行加密
     *
     * @param input 需要加密的内容
     * @param pass 加密密码
     */

    public static byte[] encryptAES(byte[] input, byte[] pass) {
        try {
            // The key bytes are used as they are, so pass must be a valid AES key length (16, 24
            // or 32 bytes); any other length makes init throw, which the catch turns into null.
            SecretKeySpec skey = new SecretKeySpec(pass, "AES");
            Cipher encrypt = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV string's default-charset bytes must be exactly 16 long, the AES block size,
            // or init throws.
            encrypt.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(KeyUtils.getAesIvFromJNI(ETApplication.getInstance()).getBytes()));
            // PKCS5 padding always adds 1 to 16 bytes, so a 20-byte input gives 32 bytes of
            // ciphertext and a 32-byte input gives 48.
            return encrypt.doFinal(input);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * AES解密算法
     *
     * @param input 需要解密的内容
     * @param pass  解密的密码
     */
    public static byte[] decryptAES(byte[] input, byte[] pass) {
        try {
            SecretKeySpec skey = new SecretKeySpec(pass, "AES");
            //使用CBC模式进行解密
            Cipher encrypt = Cipher.getInstance("AES/CBC/PKCS5Padding");
            //使用“解密”模式来初始化密码器
            encrypt.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(KeyUtils.getAesIvFromJNI(ETApplication.getInstance()).getBytes()));
            // doFinal throws when the input length is not a multiple of 16 or the padding does not
            // check out, for example after a wrong key; such input ends in null.
            return encrypt.doFinal(input);
        } catch (Exception e) {
            System.out.printf("", "decryptAES: " + e.getMessage());
        }
        return null;
    }

    public static String encryptionKey(String content, String aesKey) throws Exception {
        // A null result from encryptAES makes the String constructor throw a NullPointerException,
        // which reaches the caller.
        byte[] enContentBytes = encryptAES(content.getBytes(), aesKey.getBytes());
        return new String(enContentBytes);
    }

    //图片转化成字节数组
    public static byte[] image2Bytes(String imgPath) throws Exception {
        File file = new File(imgPath);
        ByteArrayOutputStream bos = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len;
            // Each read returns up to 1024 bytes, or -1 at end of file; only len bytes are written
            // because the last chunk is usually partial.
            while ((len = fis.read(b)) != -1) {
                bos.write(b, 0, len);
            }
            bos.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    //字节数组转化为图片
    public static void buff2Image(byte[] data, String path) throws Exception {
        // Creates the file or truncates an existing one; nothing is caught, so IO errors reach the
        // caller.
        FileOutputStream fos = new FileOutputStream(path);
        fos.write(data);
        fos.close();
    }

    /**
     * 文件复制
     */
    public static void copyFile(String sourcePath, String outPath) {
        FileInputStream is = null;
        FileOutputStream os = null;
        try {
            is = new FileInputStream(new File(sourcePath));
            os = new FileOutputStream(new File(outPath));
            byte[] b = new byte[1024];
            int n = 0;
            // Copies in 1024-byte chunks. Errors while opening or copying are printed and not
            // rethrown, so the caller cannot tell that a copy failed.
            while ((n = is.read(b)) != -1) {
                os.write(b, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try so a failure closing the input still lets the
            // output close.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
