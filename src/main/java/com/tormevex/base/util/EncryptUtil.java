/*
 * Encrypts strings with DES under a key built from a fixed constant and carries them as Base64.
 * strToDes passes UTF-8 bytes through encrypt and then getBase64; decode reverses this through
 * decodeBase64 and decrypt, and the List overload applies decode to each entry. The two directions
 * report failure differently: decode returns an empty string, while strToDes returns null.
 */
package com.tormevex.base.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class EncryptUtil {

    /**
     * 解密  base64  ------decodeBase64进行Base64解密  ------decrypt进行DES解密
     */
    public static String decode(String content) {
        // Null or empty input is returned as given, so null stays null and "" stays "".
        if (TextUtils.isEmpty(content))
            return content;

        try {
            byte[] key = EncryptUtil.decodeBase64(content);
            return EncryptUtil.decrypt(key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 加密  DES  ----getBase64进行Base64编码
     */
    public static String strToDes(String conent) {
        try {
            byte[] keybyte = EncryptUtil.encrypt(conent);//DES加密
            String result = EncryptUtil.getBase64(keybyte);//Base64编码
            return result;
        } catch (Exception e) {
            return null;
        }

    }


    static public byte[] decodeBase64(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    private static SecretKey getPrivetKey() throws InvalidKeyException,
            InvalidKeySpecException, NoSuchAlgorithmException {
        // DESKeySpec uses the first 8 bytes of the given bytes and throws InvalidKeyException if
        // fewer are supplied.
        DESKeySpec dks = new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        return keyFactory.generateSecret(dks);
    }

    public static byte[] encrypt(String data) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException,
            InvalidKeySpecException, UnsupportedEncodingException {

        SecureRandom sr = new SecureRandom();
        SecretKey key = getPrivetKey();
        Cipher cp;
        // Plain "DES" leaves mode and padding to the provider's defaults, so encrypt and decrypt
        // must use the same name to work together.
        cp = Cipher.getInstance("DES");
        cp.init(Cipher.ENCRYPT_MODE, key, sr);
        return cp.doFinal(data.getBytes("utf-8"));
    }

    public static String decrypt(byte[] src) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException,
            InvalidKeySpecException {

        SecretKey key = getPrivetKey();
        SecureRandom sr = new SecureRandom();
        Cipher cp = Cipher.getInstance("DES");
        cp.init(Cipher.DECRYPT_MODE, key, sr);
        byte[] decrypted = cp.doFinal(src);
        // Decodes with the platform default charset, which on Android is UTF-8, matching the UTF-8
        // encoding in encrypt.
        return new String(decrypted);
    }


    /**
     * 将二进制数据编码为BASE64字符串
     *
     * @param data
     *            二进制数据
     * @return 以Base64表示的字符串
     */
    static public String getBase64(byte[] data) {
        // Base64.DEFAULT wraps lines and ends the output with a newline; decodeBase64 uses the
        // same flag and accepts that format.
        StringBuffer base64 = new StringBuffer(
                Base64.encodeToString(data, Base64.DEFAULT));
        return base64.toString();
    }

    static public String getReverseBase64(byte[] data) {
        StringBuffer base64 = new StringBuffer(
                Base64.encodeToString(data, Base64.DEFAULT));
        // The whole string is reversed, including the trailing newline from DEFAULT, so the result
        // starts with that newline.
        return base64.reverse().toString();
    }


    public static List<String> decode(List<String> listEn){
        if (listEn==null){
            return null;
        }
        // Replaces entries in place and returns the same list, so the list must support set.
        // Entries that fail to decode become "" and null entries stay null.
        for (int i=0;i<listEn.size();i++){
            String eninfo = decode(listEn.get(i));
            listEn.set(i,eninfo);
        }
        return listEn;
    }
}
