package ch.steph.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Base64 Crypt Funktionen auf abgeleitet von ch.steph.util.CryptService
 * 
 */
public final class CryptBase64Service implements CryptService {
  /**
   * instance and lastHash are changed only inside the synchronized getInstance.
   */
  private static CryptBase64Service instance = null;
  private static String lastHash = "";

  // Variables for current parameters
  /** 8-byte Salt */
  private static final byte[] salt = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
      (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
  /** Iteration count */
  private static final int ITERATIONS = 19;
  /** Password based encryption algorithm for the key and the ciphers */
  private static final String DATA_ENCRIPT_METHOD = "PBEWithSHA1AndDESede";

  private Cipher cipher;
  private Cipher decipher;

  private CryptBase64Service() throws Exception {
    throw new Exception("Initialize only with hash value");
  }

  /**
   * Both ciphers come from the same password, salt and iteration count, so decrypt reverses
   * encrypt only when both use the same hash.
   */
  private CryptBase64Service(String hash) throws Exception {
    char[] passwd = ("KEY_PREFIX_PLACEHOLDER" + hash + "KEY_SUFFIX_PLACEHOLDER").toCharArray();
    // Create the key
    PBEKeySpec keySpec = new PBEKeySpec(passwd, salt, ITERATIONS);
    SecretKey key = SecretKeyFactory.getInstance(DATA_ENCRIPT_METHOD).generateSecret(keySpec);
    // The transformation is taken from the key, so the cipher and the key always agree on the PBE
    // scheme.
    this.cipher = Cipher.getInstance(key.getAlgorithm());
    // Diesen Ciphern noch mit den Parametern initialisieren
    PBEParameterSpec paramSpec = new PBEParameterSpec(salt, ITERATIONS);
    this.cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);

    // The decrypting cipher gets its own key and parameter objects, built from the same values as
    // the encrypting one.
    PBEKeySpec keySpec2 = new PBEKeySpec(passwd, salt, ITERATIONS);
    SecretKey key2 = SecretKeyFactory.getInstance(DATA_ENCRIPT_METHOD).generateSecret(keySpec2);
    decipher = Cipher.getInstance(key2.getAlgorithm());
    PBEParameterSpec paramSpec2 = new PBEParameterSpec(salt, ITERATIONS);
    decipher.init(Cipher.DECRYPT_MODE, key2, paramSpec2);
  }

  /**
   * A new service is built whenever hash differs from the previous call's hash, so alternating
   * hashes rebuild it every time. Construction errors are only logged.
   */
  public static synchronized CryptBase64Service getInstance(String hash) {
    if (instance == null || !hash.equals(lastHash)) {
      lastHash = hash;
      try {
        instance = new CryptBase64Service(lastHash);
        Log.write(5, "CryptBase64Service", "init");
      } catch (Exception e) {
        Log.write(2, "CryptService", "init failed cause: ", e);
      }
    }
    return instance;
  }

  /**
   * Decrypts the data array parameter.
   * 
   * @see CryptService#decrypt(byte[])
   */
  @Override
  public synchronized String decrypt(byte[] data) throws Exception {
    // The Cipher objects are shared by all callers, so each method is synchronized. Null input or
    // a failed init gives null, while doFinal errors such as a wrong key propagate.
    if (data == null || decipher == null) {
      return null;
    }
    byte[] clear = decipher.doFinal(data);
    // Text is UTF-8 on both sides here, unlike Base64UrlCoder.encodeString and decodeString, which
    // use the platform charset.
    return new String(clear, StandardCharsets.UTF_8);
  }

  /**
   * Decrypts the data array parameter.
   * 
   * @see CryptService#decryptBytes(byte[])
   */
  @Override
  public synchronized byte[] decryptBytes(byte[] data) throws Exception {
    if (data == null || decipher == null) {
      return null;
    }
    return decipher.doFinal(data);
  }

  /**
   * @see CryptService#encrypt(String)
   */
  @Override
  public synchronized byte[] encrypt(String text) throws Exception {
    if (text == null || cipher == null) {
      return null;
    }
    byte[] clear = text.getBytes(StandardCharsets.UTF_8);
    // Encrypt the clear text
    return cipher.doFinal(clear);
  }

  /**
   * @see CryptService#encryptBytes(byte[])
   */
  @Override
  public synchronized byte[] encryptBytes(byte[] clear) throws Exception {
    if (clear == null || cipher == null) {
      return null;
    }
    // Encrypt the clear text
    return cipher.doFinal(clear);
  }

  /**
   * this crypt service use base64 and save for URLs (and HTML) encrypt via UTF8
   * 
   * @see CryptService#encryptAsString(String)
   */
  @Override
  public synchronized String encryptAsString(String text) throws Exception {
    if (text == null || cipher == null) {
      return null;
    }
    byte[] clear = text.getBytes(StandardCharsets.UTF_8);
    // Encrypt the clear text
    byte[] data = cipher.doFinal(clear);
    // The output is URL-safe Base64 without padding, fit for URLs, HTML and file names.
    return new String(Base64UrlCoder.encode(data));
  }

  /**
   * this crypt service use base64 and save for URLs (and HTML) decrypt via UTF8
   * 
   * @see CryptService#decryptFromString(String)
   */
  @Override
  public synchronized String decryptFromString(String s) throws Exception {
    if (s == null || decipher == null) {
      return null;
    }
    // decode throws IllegalArgumentException for chars outside the URL-safe alphabet before
    // decryption is attempted.
    byte[] data = Base64UrlCoder.decode(s);
    byte[] clear = decipher.doFinal(data);
    return new String(clear, StandardCharsets.UTF_8); // convert with UTF-8 to given string
  }

  /**
   * this crypt service use base64 and save for URLs (and HTML)
   * 
   * @see CryptService#encryptAsString(String)
   */
  public synchronized String encryptAsString(byte[] clear) throws Exception {
    if (clear == null || cipher == null) {
      return null;
    }
    byte[] data = cipher.doFinal(clear);
    return new String(Base64UrlCoder.encode(data));
  }

  /**
   * this crypt service use base64 and save for URLs (and HTML)
   * 
   * @see CryptService#decryptFromString(String)
   * @return null if s is null or no decipher is available
   */
  public synchronized byte[] decryptFromStringAsByte(String s) throws Exception {
    if (s == null || decipher == null) {
      return null;
    }
    byte[] data = Base64UrlCoder.decode(s);
    return decipher.doFinal(data);
  }

}
