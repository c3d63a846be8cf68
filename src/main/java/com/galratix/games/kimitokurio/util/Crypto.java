/*
 * Encrypts and decrypts strings with the "AES" cipher transformation, using a key derived from a
 * seed string. The ciphertext is carried as Base64 text. buildKey hashes the seed with SHA-256, so
 * both directions must use the same seed. Both public methods log any failure and return null
 * instead of throwing.
 */
package com.galratix.games.kimitokurio.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto
 * 暗号化のUtil
 */
public class Crypto {
    private static final String TAG = Crypto.class.getSimpleName();

    /**
     * 暗号化を行う
     *
     * @param seed plainを暗号化するのに利用する種
     * @param plain 暗号化する対象の文字列
     * @return 暗号化した文字列
     */
    public static String encrypt(String seed, String plain) {
        MyLog.i(TAG, "encrypt <<<<");

        try {
            // The SHA-256 digest is always 32 bytes, so any seed length yields a 256-bit AES key.
            SecretKeySpec key = new SecretKeySpec(buildKey(seed), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // getBytes uses the platform default charset, and decrypt's new String does too. Round
            // trips assume both sides share it.
            byte[] encrypted = cipher.doFinal(plain.getBytes());

            MyLog.i(TAG, "encrypt >>>>");
            // Android's Base64.DEFAULT wraps long output with line breaks. decrypt's Base64.decode
            // with the same flag accepts that form.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            MyLog.e(TAG, "error in encrypt", e);
        } catch (NoSuchPaddingException e) {
            MyLog.e(TAG, "error in encrypt", e);
        } catch (IllegalBlockSizeException e) {
            MyLog.e(TAG, "error in encrypt", e);
        } catch (BadPaddingException e) {
            MyLog.e(TAG, "error in encrypt", e);
        } catch (InvalidKeyException e) {
            MyLog.e(TAG, "error in encrypt", e);
        } catch (Exception e) {
            // Runtime errors also end here, such as a NullPointerException from a null plain or
            // seed.
            MyLog.e(TAG, "error in encrypt", e);
        }

        MyLog.i(TAG, "encrypt [Error] >>>>");
        return null;
    }

    /**
     * 暗号を複合する
     *
     * @param seed encryptedを複合するのに利用する種
     * @param encrypted 複合する対象の文字列
     * @return 複合した文字列
     */
    public static String decrypt(String seed, String encrypted) {
        MyLog.i(TAG, "decrypt <<<<");
        MyLog.i(TAG, "#### encrypted:" + encrypted);

        String decryptedString;

        try {
            SecretKeySpec key = new SecretKeySpec(buildKey(seed), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Decoding and decryption errors all reach the catch, so a wrong seed or malformed
            // text gives null.
            byte[] decrypted = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));

            MyLog.i(TAG, "decrypt >>>>");
            decryptedString = new String(decrypted);
        } catch (Exception e) {
            MyLog.e(TAG, "error in decrypt", e);

            decryptedString = null;
            MyLog.i(TAG, "decrypt [Error] >>>>");
        }

        return decryptedString;
    }

    /**
     * 暗号化に利用するkeyを作成する
     *
     * @param seed バイト配列を作成するのに利用する種
     * @return セッションキーのバイト配列
     * @throws Exception
     */
    private static byte[] buildKey(String seed) throws Exception {
        MyLog.i(TAG, "buildKey <<<<");

        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // A null seed throws here, and the caller's catch turns that into null.
        md.update(seed.getBytes());

        byte[] hash = md.digest();

        MyLog.i(TAG, "buildKey >>>>");
        return hash;
    }

}
