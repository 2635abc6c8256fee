package com.bralavio.user.Utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a public key given by the caller, and MD5.
 */
public final class CryptoUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private CryptoUtils() {
    }

    /**
     * Encrypts the text (UTF-8) with RSA/ECB/NoPadding (what "RSA" means on Android) under the Base64 X.509 public key and
     * returns the cipher text in Base64. Texts longer than one block are encrypted block by block.
     * Returns null when the key or the encryption fails; a null text is treated as "".
     */
    public static String encryptRsa(String plainText, String publicKeyBase64) {
        try {
            byte[] keyBytes = Base64.decode(publicKeyBase64, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = (plainText == null ? "" : plainText).getBytes(UTF8);
            int blockSize = ((RSAPublicKey) key).getModulus().bitLength() / 8 - 1;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offset = 0;
            do {
                int len = Math.min(blockSize, data.length - offset);
                out.write(cipher.doFinal(data, offset, len));
                offset += len;
            } while (offset < data.length);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
