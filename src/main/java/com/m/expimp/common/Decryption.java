package com.m.expimp.common;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reverses Encryption, one Constant.STREAM_BUF_SIZE slice after the other, so it takes a whole
 * value as well as any run of whole slices. Data that does not decrypt under the key (a wrong
 * key, or bytes that are not such slices) raises BadPaddingException: the GCM tag makes that
 * certain. An instance is not thread-safe.
 */
public class Decryption {
    private Cipher cipher;
    private SecretKeySpec key;

    public Decryption(String key) {
        this.key = Encryption.makeKey(key);
        try {
            cipher = Cipher.getInstance(Encryption.TRANSFORMATION);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(byte[] data) throws BadPaddingException {
        // UTF-16BE matches Encryption.encrypt(String).
        return new String(decryptByte(data), StandardCharsets.UTF_16BE);
    }

    public byte[] decryptByte(byte[] data) throws BadPaddingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The ciphertext is a run of STREAM_BUF_SIZE slices, the last one possibly shorter, in the
        // layout Encryption writes.
        for (int off = 0; off < data.length; off += Constant.STREAM_BUF_SIZE) {
            int len = Math.min(Constant.STREAM_BUF_SIZE, data.length - off);
            // Every slice holds at least the 12-byte IV and the 16-byte tag, 28 bytes in all; a
            // shorter slice cannot be valid.
            if (len < Encryption.IV_SIZE + Encryption.TAG_SIZE) {
                throw new BadPaddingException("ciphertext too short: " + len);
            }
            try {
                // The IV is the first IV_SIZE bytes of the slice; GCMParameterSpec takes the tag
                // length in bits, 16 * 8 = 128.
                cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(Encryption.TAG_SIZE * 8, data, off, Encryption.IV_SIZE));
                // doFinal checks the tag over the rest of the slice (ciphertext plus tag) and
                // throws on a mismatch, so no unverified bytes are written.
                out.writeBytes(cipher.doFinal(data, off + Encryption.IV_SIZE, len - Encryption.IV_SIZE));
            } catch (IllegalBlockSizeException e) {
                // Reported as BadPaddingException so callers handle a single failure type for data
                // that will not decrypt.
                throw new BadPaddingException(e.getMessage());
            } catch (BadPaddingException e) {
                throw e;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        // Empty data skips the loop and returns an empty array.
        return out.toByteArray();
    }
}
