/*
 * STAND-IN for Google's licence-check library (LVL), which no registry serves: an Obfuscator that
 * encrypts with AES under a key made from the salt, the package name and the device id, so that the
 * stored values only read back on the device that wrote them.
 */
package com.android.vending.licensing;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts key plus value as Base64 AES-CBC and checks that key prefix on reading. Unlike the
 * library, which derives a password-based 256-bit key and adds its own header, this stub splits
 * one SHA-256 hash into key and IV.
 */
public class AESObfuscator implements Obfuscator {

    private final SecretKeySpec secret;
    private final IvParameterSpec iv;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            digest.update(String.valueOf(applicationId).getBytes("UTF-8"));
            byte[] hash = digest.digest(String.valueOf(deviceId).getBytes("UTF-8"));
            secret = new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES");
            iv = new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String obfuscate(String original, String key) {
        if (original == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secret, iv);
            return Base64.encodeToString(cipher.doFinal((key + original).getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String unobfuscate(String obfuscated, String key) throws ValidationException {
        if (obfuscated == null) {
            return null;
        }
        String plain;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secret, iv);
            plain = new String(cipher.doFinal(Base64.decode(obfuscated, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            throw new ValidationException(e.getMessage());
        }
        if (!plain.startsWith(key)) {
            throw new ValidationException("Header not found for key " + key);
        }
        return plain.substring(key.length());
    }
}
