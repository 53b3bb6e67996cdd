/*
 * Turns a string into AES/CBC ciphertext with PKCS5 padding and renders bytes as lowercase hex, so
 * encrypt and bytesToHex can be chained to get a printable form of the ciphertext.
 */
package com.sms.wallet.activity;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the add-point request with AES/CBC under the key and IV that the backend shares.
 */
public class CryptoHelper {
    private static final String KEY = "SmsWalletKey2017";
    private static final String IV = "SmsWalletIv20170";

    /**
     * Builds a new Cipher on each call, so calls share no cipher state; padding rounds the output
     * up to the next multiple of 16 above the input's byte count, e.g. 5 bytes give 16 and 16
     * bytes give 32.
     */
    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Each byte becomes two digits, with negative bytes shown as their unsigned value, e.g. -1
     * gives "ff" and 10 gives "0a"; an empty array gives "".
     */
    public static String bytesToHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
