package com.obrevio.famcal.helper;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptLib {

    private enum EncryptMode {
        ENCRYPT, DECRYPT;
    }

    Cipher _cx;

    public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
        _cx = Cipher.getInstance("AES/CBC/PKCS7Padding");
    }

    public static final String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    private String encryptDecrypt(String input, EncryptMode mode)
            throws UnsupportedEncodingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        String key = "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx"; // 32 bytes are the
        // key size.
        // (256 bits)

        String output = "";
        byte[] keyBytes = new byte[16];
        Arrays.fill(keyBytes, (byte) 0x00);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
        // wrap key data in Key/IV specs to pass to cipher
        SecretKeySpec secretKeySpec = getKey(key);

        if (mode.equals(EncryptMode.ENCRYPT)) {
            // Encrypt. Key must be 32 bytes. (256 bits)
            _cx.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            byte[] encryptedData = _cx.doFinal(input.getBytes("UTF-8"));
            output = Base64.encodeToString(encryptedData, Base64.DEFAULT);
        }
        if (mode.equals(EncryptMode.DECRYPT)) {
            // Decrypt. Key must be 32 bytes. (256 bits)
            _cx.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            byte[] decodeBase64 = Base64.decode(input.getBytes(),
                    Base64.DEFAULT);
            byte[] decryptedData = _cx.doFinal(decodeBase64);
            output = new String(decryptedData);
        }
        return output;
    }

    public static String SHA256(String text, int length) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        String resultstr = null;

        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(text.getBytes("UTF-8")); // Change this to UTF-16 if needed
        byte[] digest = md.digest();

        StringBuffer result = new StringBuffer();
        for (byte b : digest) {
            result.append(String.format("%02x", b)); //convert to hex
        }

        if (length > result.toString().length()) {
            resultstr = result.toString();
        } else {

            resultstr = result.toString().substring(0, length);
        }

        return resultstr;

    }

    /**
     * This method generates the secret key to encrypt or decrypt
     */

    private static SecretKeySpec getKey(String keyString) throws UnsupportedEncodingException {
        byte[] keyBytes = new byte[32];
        Arrays.fill(keyBytes, (byte) 0x00);
        byte[] passwordBytes = keyString.getBytes("UTF-8");
        int length = passwordBytes.length < keyBytes.length ? passwordBytes.length
                : keyBytes.length;
        System.arraycopy(passwordBytes, 0, keyBytes, 0, length);
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        return key;
    }


    /**
     *
     * @param plainText
     * - pass the data you need to encrypt
     * @return - returns you the encrypted data
     *
     * This method takes the String that has to be encrypted
     *
     */


    public String encrypt(String plainText) throws InvalidKeyException,
            UnsupportedEncodingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {


        String encryptedText = encryptDecrypt(plainText, EncryptMode.ENCRYPT); // this
        // function
        // has
        // hard
        // coded
        // secret
        // key

        return encryptedText;

    }

    /**
     *
     * @param encryptedText
     * - has to pass encrypted data
     * @return - return decrypted data
     *
     * This method passes the encrypted data and return the decrypted
     * text
     */

    public String decrypt(String encryptedText, String stat, String stdate) throws InvalidKeyException,
            UnsupportedEncodingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {

        String decryptedText = encryptDecrypt(encryptedText, EncryptMode.DECRYPT); // this
        // function
        // has
        // hardcoded
        // secret
        // key

        return decryptedText;
    }

    /**
     * This method returns an IV of zero bytes as hex string,
     * cut to the given length
     */
    public static String generateRandomIV(int length) throws UnsupportedEncodingException {

        SecureRandom ranGen = new SecureRandom();
        byte[] tempBytes = new byte[16];
        Arrays.fill(tempBytes, (byte)0x00);
        StringBuffer result = new StringBuffer();
        for (byte b : tempBytes) {
            result.append(String.format("%02x", b)); //convert to hex
        }

        if(length > result.toString().length())
            return result.toString();
        else
            return result.toString().substring(0, length);
    }

}
