package ch.steph.util;

/**
 * Interface to encrypt and decrypt data
 * 
 *
 */
public interface CryptService {

    /**
     * Encrypt the text string
     * 
     * @param text text string to encrypt
     * @return encrypted byte[]
     * @throws Exception 
     */
    byte[] encrypt(String text) throws Exception;

    /**
     * Decrypt byte array
     * 
     * @param crypt byte array to decrypt
     * @return decrypted text as string
     * @throws Exception 
     */
    String decrypt(byte[] crypt) throws Exception;

    /**
     * Encrypt byte array
     * 
     * @param plainTextBytes byte array to encrypt
     * @return encrypted bytes 
     * @throws Exception
     */
    byte[] encryptBytes(byte[] plainTextBytes) throws Exception;

    /**
     * Decrypt byte array
     * 
     * @param crypt byte array to decrypt
     * @return decrypted byte array
     * @throws Exception
     */
    byte[] decryptBytes(byte[] crypt) throws Exception;

    /**
     * Encrypt the text string into hex string
     * 
     * @param text text string to encrypt
     * @return encrypted string
     * @throws Exception
     */
    String encryptAsString(String text) throws Exception;

    /**
     * decrypt the text string from hex string
     * 
     * @param text String
     * @return decrypted string
     * @throws Exception
     */
    String decryptFromString(String text) throws Exception;

}
