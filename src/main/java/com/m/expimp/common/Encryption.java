package com.m.expimp.common;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (GCM) under a key derived from the ENCRYPTION_PASSWORD text. The data is cut into slices of
 * SLICE bytes, each sealed on its own: a random 12-byte IV, the encrypted slice and a 16-byte tag.
 * A full slice so takes exactly Constant.STREAM_BUF_SIZE bytes, the pieces in which the importer
 * decrypts LOB streams. Empty data stays empty, so a NULL value keeps the length 0 the importer
 * takes for NULL. Strings are encrypted as UTF-16BE, like the plain strings of the dump. An
 * instance is not thread-safe.
 */
public class Encryption {
    /**
     * Package-private so Decryption uses the same transformation and sizes.
     */
    static final String TRANSFORMATION = "AES/GCM/NoPadding";
    static final int IV_SIZE = 12;
    static final int TAG_SIZE = 16;
    /**
     * SLICE = 4096 - 12 - 16 = 4068 plaintext bytes, so each sealed full slice is exactly 4096
     * bytes.
     */
    static final int SLICE = Constant.STREAM_BUF_SIZE - IV_SIZE - TAG_SIZE;

    private Cipher cipher;
    private SecretKeySpec key;

    public Encryption(String key) {
        this.key = makeKey(key);
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] encrypt(String data) {
        return encrypt(data.getBytes(StandardCharsets.UTF_16BE));
    }

    public byte[] encrypt(byte[] data) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // For example, 10000 bytes give slices of 4068, 4068 and 1864, sealed to 4096, 4096
            // and 1892 bytes.
            for (int off = 0; off < data.length; off += SLICE) {
                // Without parameters the cipher draws a new random IV on every init.
                cipher.init(Cipher.ENCRYPT_MODE, key);
                // The IV goes ahead of each slice, where Decryption reads it back.
                out.writeBytes(cipher.getIV());
                // In GCM mode doFinal appends the 16-byte tag to the ciphertext of the slice.
                out.writeBytes(cipher.doFinal(data, off, Math.min(SLICE, data.length - off)));
            }
            return out.toByteArray();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The AES-256 key is the SHA-256 digest of the key text in UTF-8, so any length of text
     * gives a valid key.
     */
    static SecretKeySpec makeKey(String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // SHA-256 always yields 32 bytes, the AES-256 key length; a null key text throws
            // NullPointerException.
            return new SecretKeySpec(md.digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
