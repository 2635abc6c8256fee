/*
 * Part of the back-end stand-in (see StandInServer). The app RSA-encrypts phone numbers, codes
 * and some names with an embedded public key before sending them. The stand-in has no private
 * key, so it can read such a value only by matching: it encrypts each candidate (a known phone,
 * an issued code) with the same public key and compares. That works when the app's encryption is
 * deterministic (RSA without padding, "RSA/ECB/NoPadding"); a value sent in plain text is taken
 * as it is.
 */
package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Collection;

public class Rsa {
    private final BigInteger modulus;
    private final BigInteger exponent;

    public Rsa(String publicKeyBase64) {
        BigInteger n = null;
        BigInteger e = null;
        if (publicKeyBase64 != null && !publicKeyBase64.isEmpty()) {
            try {
                RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                        .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKeyBase64)));
                n = key.getModulus();
                e = key.getPublicExponent();
            } catch (Exception ex) {
                throw new IllegalArgumentException("rsaPublicKey in the seed is not an RSA public key", ex);
            }
        }
        modulus = n;
        exponent = e;
    }

    /** A value that is short enough to be plain text is not a ciphertext. */
    public static boolean isPlain(String value) {
        return value == null || value.length() < 100;
    }

    /** The ciphertext as a number, or null when the value is not Base64 of one. */
    public BigInteger cipher(String value) {
        if (isPlain(value)) {
            return null;
        }
        try {
            String b = value.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
            return new BigInteger(1, Base64.getDecoder().decode(b));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Textbook RSA of the UTF-8 bytes, as the app's NoPadding encryption computes it. */
    public BigInteger encrypt(String plain) {
        if (modulus == null) {
            return null;
        }
        return new BigInteger(1, plain.getBytes(StandardCharsets.UTF_8)).modPow(exponent, modulus);
    }

    /** Encrypts and encodes like the app (Base64 of the key-sized block); for tests and tools. */
    public String encryptToBase64(String plain) {
        BigInteger c = encrypt(plain);
        if (c == null) {
            return plain;
        }
        byte[] raw = c.toByteArray();
        int size = (modulus.bitLength() + 7) / 8;
        byte[] out = new byte[size];
        int copy = Math.min(raw.length, size);
        System.arraycopy(raw, raw.length - copy, out, size - copy, copy);
        return Base64.getEncoder().encodeToString(out);
    }

    /**
     * The plain text of the value: itself when plain, else the candidate whose encryption it is,
     * else null.
     */
    public String resolve(String value, Collection<String> candidates) {
        if (isPlain(value)) {
            return value;
        }
        BigInteger c = cipher(value);
        if (c == null || modulus == null) {
            return null;
        }
        for (String cand : candidates) {
            if (cand != null && c.equals(encrypt(cand))) {
                return cand;
            }
        }
        return null;
    }

    /** A stable key for the value: the plain text, or the ciphertext's number. */
    public String key(String value) {
        BigInteger c = cipher(value);
        return c == null ? value : "rsa:" + c.toString(16);
    }
}
