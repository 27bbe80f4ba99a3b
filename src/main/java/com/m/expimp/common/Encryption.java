package com.m.expimp.common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) under a key derived from the ENCRYPTION_PASSWORD text. Each call
 * makes one self-contained ciphertext: a random 16-byte IV followed by the encrypted data.
 * Strings are encrypted as UTF-8. An instance is not thread-safe.
 */
public class Encryption {
    static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    static final int IV_SIZE = 16;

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
        return encrypt(data.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] encrypt(byte[] data) {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(data);
            byte[] out = new byte[IV_SIZE + encrypted.length];
            System.arraycopy(cipher.getIV(), 0, out, 0, IV_SIZE);
            System.arraycopy(encrypted, 0, out, IV_SIZE, encrypted.length);
            return out;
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
            return new SecretKeySpec(md.digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
