/*
 * Stores a Properties set in an AES-encrypted file and reads it back. saveToWallet serializes each
 * entry as a UTF-8 key=value line, encrypts the whole text at once and writes it after a
 * modified-UTF-8 revision string; readFromWallet checks that revision, decrypts the remainder and
 * parses it with Properties.load. Both sides build the same 16-byte key from product constants
 * through getKey, so a file only reads back under the same constants and revision.
 */
package com.m.expimp.common;

import com.m.expimp.ProductConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Wallet {
    private static final String WALLET_ENV = "EXPIMP_WALLET";

    /**
     * Equivalent to Integer.rotateRight: Java uses only the low five bits of an int shift count,
     * so shifting left by -distance shifts by 32 minus distance.
     */
    public int rotateRight(int value, int distance) {
        return (value >>> distance) | (value << -distance);
    }

    /**
     * Spreads four 32-bit hash codes over a 16-byte AES key: key[j*4 + i] holds byte j, counted
     * from the low end, of hash i, so each group of four key bytes takes one byte from every hash.
     */
    private byte[] getKey(String fn) {
        int[] codes = new int[4];
        codes[0] = ProductConstants.COPYRIGHT.hashCode();
        codes[1] = ProductConstants.REVISION.hashCode();
        codes[2] = (ProductConstants.IMP_PRODUCT + ProductConstants.MAJOR + ProductConstants.MINOR).hashCode();
        codes[3] = (ProductConstants.EXP_PRODUCT + ProductConstants.MAJOR + ProductConstants.MINOR).hashCode();

        byte[] key = new byte[16];
        for (int i = 0; i < codes.length; i++) {
            byte b = (byte) (codes[i] & 0xFF);
            key[i] = b;
            codes[i] = this.rotateRight(codes[i], 8);

            b = (byte) (codes[i] & 0xFF);
            key[4 + i] = b;
            codes[i] = this.rotateRight(codes[i], 8);

            b = (byte) (codes[i] & 0xFF);
            key[8 + i] = b;
            codes[i] = this.rotateRight(codes[i], 8);

            b = (byte) (codes[i] & 0xFF);
            key[12 + i] = b;
        }

        return key;
    }

    /**
     * Rejects a null file name, then overwrites fn; keys must be Strings or the cast throws. Any
     * failure while encrypting or writing is rethrown wrapped in a new Exception.
     */
    public void saveToWallet(String fn, Properties prop) throws Exception {
        if (fn == null) {
            throw new Exception("WALLET FILE NOT SPECIFIED");
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(os, false, "UTF-8");

        Set keySet = prop.keySet();
        Iterator iter = keySet.iterator();

        while (iter.hasNext()) {
            String key = (String) iter.next();
            String value = prop.getProperty(key);
            // Properties.load reads a backslash as an escape, so it is doubled here
            out.println(key + "=" + value.replace("\\", "\\\\"));
        }

        out.close();
        byte[] bytes = os.toByteArray();

        SecretKey key = new SecretKeySpec(this.getKey(fn), "AES");

        try {
            DataOutputStream dos = new DataOutputStream(new FileOutputStream(fn));
            dos.writeUTF(ProductConstants.REVISION);

            // Uses the provider's default transformation for AES; readFromWallet requests the same
            // name, so the output decrypts there.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] ba = cipher.doFinal(bytes);
            dos.write(ba);
            dos.close();
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Falls back to the EXPIMP_WALLET environment variable when fn is null, and returns null
     * rather than failing when no name is found or the path is not an existing regular file.
     */
    public Properties readFromWallet(String fn) throws Exception {
        if (fn == null) {
            fn = System.getenv(Wallet.WALLET_ENV);
            if (fn == null) {
                return null;
            }
        }

        File walletFile = new File(fn);
        if (!walletFile.exists()) {
            return null;
        }
        if (!walletFile.isFile()) {
            return null;
        }

        Properties result = null;
        SecretKey key = new SecretKeySpec(this.getKey(fn), "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);

            DataInputStream dis = new DataInputStream(new FileInputStream(fn));
            String revision = dis.readUTF();
            // The header must match the current revision, ignoring case; otherwise the localized
            // message is thrown and then wrapped by the catch below.
            if (!ProductConstants.REVISION.equalsIgnoreCase(revision)) {
                throw new Exception(Messages.getString("Wallet.0")); //$NON-NLS-1$
            }

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];

            // Collects the whole rest of the file, since the cipher text is decrypted in a single
            // doFinal call.
            while (true) {
                int count = dis.read(bytes);
                if (count < 0) {
                    break;
                }
                os.write(bytes, 0, count);
            }
            dis.close();
            os.close();

            byte[] ba = cipher.doFinal(os.toByteArray());
            result = new Properties();
            result.load(new InputStreamReader(new ByteArrayInputStream(ba), "UTF-8"));
        } catch (Exception e) {
            throw new Exception(e);
        }

        return result;
    }
}
