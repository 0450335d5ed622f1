package net.garrimex.core.net.http.util.cypher;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of request bodies with the key the host sets (16, 24 or 32 bytes; not in the repository,
 * empty by default, so encrypting throws until it is set), and SHA-256 for signatures.
 */
public final class CipherUtil {
    public static String key = "";

    private CipherUtil() {
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    public static byte[] encrypt(byte[] plain) {
        try {
            return cipher(Cipher.ENCRYPT_MODE).doFinal(plain);
        } catch (Exception e) {
            throw new IllegalStateException("encryption failed", e);
        }
    }

    /** Hex of the encrypted UTF-8 bytes. */
    public static String encrypt(String plain) {
        return hex(encrypt(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** The decrypted text, or "" when the bytes are not ours. */
    public static String decrypt(byte[] encrypted) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** Lower-case hex SHA-256 of the UTF-8 text. */
    public static String hash(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
