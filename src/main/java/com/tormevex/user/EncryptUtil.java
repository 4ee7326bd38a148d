/*
 * Hex-encodes and hex-decodes bytes using lowercase digits, and encrypts bytes with an RSA public
 * key given in X.509 encoding, without padding.
 */
package com.tormevex.user;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class EncryptUtil {

    private static final String HEX_DIGITS_STR = "0123456789abcdef";
    private static final byte[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Each pair of characters forms one byte: "a3" gives 10<<4 | 3 = 0xA3. A trailing odd
     * character is dropped.
     */
    public static byte[] hexDecode(byte[] in) {
        int strLen = in.length;
        byte[] out = new byte[strLen >> 1];
        for (int idx = 0; idx < strLen / 2; idx++) {
            out[idx] = (byte) (((HEX_DIGITS_STR.indexOf(in[2 * idx]) << 4))
                    | ((HEX_DIGITS_STR.indexOf(in[2 * idx + 1]))));
        }
        return out;
    }

    /**
     * Each byte becomes two characters, high nibble first: 0xA3 gives 'a' then '3'.
     */
    public static byte[] hexEncode(byte[] in) {
        int inLen = in.length;
        byte[] out = new byte[inLen << 1];
        int idx = 0;
        for (int i = 0; i < inLen; i++) {
            out[idx++] = HEX_DIGITS[(in[i] & 0xF0) >>> 4];
            out[idx++] = HEX_DIGITS[(in[i] & 0x0F)];
        }
        return out;
    }

    public static byte[] rsa(byte[] in, byte[] key) throws Exception {
        byte[] encoded = key;
        PublicKey pubKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(encoded));
        // With NoPadding the input goes through raw RSA, so it can be no longer than the key's
        // modulus in bytes.
        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        return cipher.doFinal(in);
    }

}
