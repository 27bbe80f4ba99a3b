package com.m.expimp.common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reverses Encryption. Data that does not decrypt under the key (a wrong key, or bytes that are
 * not a ciphertext of the right size) raises BadPaddingException. With a wrong key the padding
 * check fails for all but about 1 in 256 ciphertexts; those few come back as garbage instead.
 * An instance is not thread-safe.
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
        return new String(decryptByte(data), StandardCharsets.UTF_8);
    }

    public byte[] decryptByte(byte[] data) throws BadPaddingException {
        if (data.length < 2 * Encryption.IV_SIZE) {
            throw new BadPaddingException("ciphertext too short: " + data.length);
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, Encryption.IV_SIZE));
            return cipher.doFinal(data, Encryption.IV_SIZE, data.length - Encryption.IV_SIZE);
        } catch (IllegalBlockSizeException e) {
            throw new BadPaddingException(e.getMessage());
        } catch (BadPaddingException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
