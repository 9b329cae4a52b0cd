/*
 * Decrypts Base64 text encrypted with AES in CBC mode with PKCS5 padding into a UTF-8 string. It
 * uses the caller's key bytes and an IV built from the fixed SIV string, and logs any decoding,
 * key, IV or padding failure and returns null for it.
 */
package com.tw.ixnovia.util;

import android.util.Base64;

import com.tw.ixnovia.util.log.XLog;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {
    private static final String TAG = "AESHelper";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String SIV = "dofunsaascbciv16";

    /**
     * 解密
     *
     * @param cipherText Base64 编码的密文
     * @param key        密钥
     * @return 解密后的明文，失败时返回 null
     */
    public static String decrypt(String cipherText, String key) {
        try {
            byte[] cipherTextBytes = Base64.decode(cipherText, Base64.DEFAULT);
            // The key's UTF-8 bytes are used as they are, so the key must encode to 16, 24 or 32
            // bytes; any other length makes init throw InvalidKeyException, which the catch turns
            // into null.
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, getIv());
            byte[] decryptedTextBytes = cipher.doFinal(cipherTextBytes);
            return new String(decryptedTextBytes, StandardCharsets.UTF_8);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                 IllegalBlockSizeException | BadPaddingException |
                 InvalidAlgorithmParameterException | IllegalArgumentException e) {
            XLog.d(TAG, "AES解密报错:{}" + e);
            return null;
        }
    }

    private static IvParameterSpec getIv() {
        // SIV must yield exactly 16 bytes, the AES block size that CBC needs for its IV, or init
        // fails with InvalidAlgorithmParameterException.
        byte[] iv = SIV.getBytes();
        return new IvParameterSpec(iv);
    }

}
