/*
 * Encrypts text or bytes with Triple DES in CBC mode with PKCS5 padding and decrypts them again,
 * optionally as a lowercase hex string. getInstance keeps one shared instance per hash, and the
 * constructor turns that hash into a key for one encrypting and one decrypting Cipher. All public
 * operations are synchronized because both Cipher objects are reused. Each doFinal resets its
 * cipher to the initialised state, so equal input under the same hash gives equal output.
 */
package ch.steph.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * Class to encrypt hexadecimal
 * 
 *
 */
public final class CryptHexService implements CryptService {

    /**
     * Replaced whenever getInstance sees a different hash, so a reference obtained earlier keeps
     * working with the old key.
     */
    private static CryptHexService instance;
    private static String lastHash = "";
    private static final String DATA_ENCRIPT_METHOD = "DESede/CBC/PKCS5Padding";
    private Cipher cipher = null;
    private Cipher decipher = null;

    /**
     * Force not to use!
     */
    private CryptHexService() throws Exception {
        throw new Exception("Initialize only with hash value");
    }

    /**
     * 
     * @param hash - hash value
     */
    private CryptHexService(String hash) throws Exception {
        // MD5 of the hash plus a fixed suffix yields the 16 bytes that getSecretKey stretches to
        // 24.
        final byte[] digestOfPassword = MessageDigest.getInstance("md5").digest((hash + "CryptHexService").getBytes(StandardCharsets.UTF_8));
        cipher = Cipher.getInstance(DATA_ENCRIPT_METHOD);
        // Both ciphers get the same key and IV, so decipher reverses exactly what cipher produces.
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(digestOfPassword), getIV(cipher.getBlockSize()));
        decipher = Cipher.getInstance(DATA_ENCRIPT_METHOD);
        decipher.init(Cipher.DECRYPT_MODE, getSecretKey(digestOfPassword), getIV(decipher.getBlockSize()));
    }

    /**
     * Builds the 24-byte DESede key from bytes 0-15 of the digest followed by a copy of bytes 0-7,
     * so the third 8-byte DES key equals the first. The digest must hold at least 16 bytes.
     */
    private static SecretKey getSecretKey(byte[] digestOfPassword) {
        final byte[] keyBytes = new byte[24];
        int i = 0;
        for (int j = 0; i < 16;) {
            keyBytes[(i++)] = digestOfPassword[(j++)];
        }
        for (int k = 0, j = 16; k < 8;) {
            keyBytes[(j++)] = keyBytes[(k++)];
        }
        return new SecretKeySpec(keyBytes, "DESede");
    }

    private static IvParameterSpec getIV(int blockSize) {
        byte[] iv = new byte[blockSize];
        for (int i = 0; i < iv.length; i++) {
            iv[i] = 0;
        }
        return new IvParameterSpec(iv);
    }

    /**
     * Builds a new instance when none exists or the hash differs from lastHash; hash must not be
     * null. lastHash is set before construction, so on failure the exception is logged and the
     * previous instance (or null) is returned. A repeat call with the same hash then retries only
     * while instance is null.
     */
    public static synchronized CryptHexService getInstance(String hash) {
        if ((instance == null) || (!hash.equals(lastHash))) {
            lastHash = hash;
            try {
                instance = new CryptHexService(hash);
                Log.write(5, "CryptHexService", "init");
            } catch (Exception localException) {
                Log.write(2, "CryptService", "init failed cause: ", localException);
            }
        }
        return instance;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.steph.util.CryptService#encrypt(java.lang.String)
     */
    @Override
    public synchronized byte[] encrypt(String text) throws Exception {
        byte[] ret = null;
        // Returns null instead of throwing when text is null or the ciphers are unset; cipher
        // errors propagate to the caller.
        if ((text != null) && (cipher != null) && (decipher != null)) {
            byte[] plainTextBytes = text.getBytes(StandardCharsets.UTF_8);
            ret = cipher.doFinal(plainTextBytes);
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.steph.util.CryptService#decrypt(byte[])
     */
    @Override
    public synchronized String decrypt(byte[] crypt) throws Exception {
        String ret = null;
        // doFinal throws when crypt is not a whole number of 8-byte blocks or its padding does not
        // check, e.g. data encrypted under another hash.
        if ((crypt != null) && (cipher != null) && (decipher != null)) {
            byte[] bret = decipher.doFinal(crypt);
            ret = new String(bret, StandardCharsets.UTF_8);
        }
        return ret;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see ch.steph.util.CryptService#encryptBytes(byte[])
     */
    @Override
    public synchronized byte[] encryptBytes(byte[] plainTextBytes) throws Exception {
        byte[] ret = null;
        if ((plainTextBytes != null) && (cipher != null) && (decipher != null)) {
            ret = cipher.doFinal(plainTextBytes);
        }
        return ret;
    }

    
    /*
     * (non-Javadoc)
     * 
     * @see ch.steph.util.CryptService#decryptBytes(byte[])
     */
    @Override
    public synchronized byte[] decryptBytes(byte[] crypt) throws Exception {
        byte[] ret = null;
        if ((crypt != null) && (cipher != null) && (decipher != null)) {
            ret = decipher.doFinal(crypt);
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.steph.util.CryptService#encryptAsString(java.lang.String)
     */
    @Override
    public synchronized String encryptAsString(String text) throws Exception {
        String ret = null;
        if ((text != null) && (cipher != null) && (decipher != null)) {
            byte[] plainTextBytes = text.getBytes(StandardCharsets.UTF_8);
            byte[] crypt = cipher.doFinal(plainTextBytes);
            StringBuilder toReturn = new StringBuilder();
            for (byte b : crypt) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps two with a leading
                // zero: byte 0x0A gives 266, "10a", then "0a"; byte -1 gives 511, "1ff", then
                // "ff".
                toReturn.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            ret = toReturn.toString();
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.steph.util.CryptService#decryptFromString(java.lang.String)
     */
    @Override
    public synchronized String decryptFromString(String text) throws Exception {
        String ret = null;
        if ((text != null) && (cipher != null) && (decipher != null)) {
            byte[] newCrypt = new byte[text.length() / 2];
            for (int i = 0; i < newCrypt.length; i++) {
                // Each pair of hex characters becomes one byte, and the cast folds values above
                // 127, e.g. "ff" gives 255 and then -1. An odd last character is ignored, and a
                // non-hex pair throws NumberFormatException.
                newCrypt[i] = ((byte) Integer.parseInt("" + text.charAt(2 * i) + text.charAt(2 * i + 1), 16));
            }
            byte[] bret = decipher.doFinal(newCrypt);
            ret = new String(bret, StandardCharsets.UTF_8);
        }
        return ret;
    }

}
