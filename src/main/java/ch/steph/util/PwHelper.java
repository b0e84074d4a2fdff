package ch.steph.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PwHelper {

  private static final int    ITERATIONS    = 61356;
  private static final int    KEY_LENGTH    = 256;
  private static final String ALGORITHM     = "PBKDF2WithHmacSHA256"; 
  private static final String SALT          = "SALT_PLACEHOLDER";
  private static final Random random        = new SecureRandom();

  /**
   * Calculate a Hash of a Password (so it can be stored in clear Text, but not already "foolable")
   * 
   * @param password the password to be hashed
   * @return the hashed password as a String
   */
  public static String hashPassword(final String password) {
    SecretKeyFactory factory;
    try {
      factory = SecretKeyFactory.getInstance(ALGORITHM);

      // The salt and iteration count are fixed, so a password always gives the same hash and can
      // be compared with a stored one. The 256 bit key is 32 bytes, which gives 44 Base64
      // characters.
      PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), SALT.getBytes(), ITERATIONS, KEY_LENGTH);
      byte[] key = factory.generateSecret(spec).getEncoded();
      return Base64.getEncoder().encodeToString(key); 
    } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
      throw new RuntimeException("Error while hashing password", e);      
    }
  }
  
  private static Stream<Character> getRandomBigChars(final int aCount) {
    // The upper bound is exclusive: 65..90 are 'A'-'Z', 97..122 are 'a'-'z' and 48..57 are
    // '0'-'9'.
    return random.ints(aCount, 65, 91).mapToObj(i -> (char) i);
  }
  private static Stream<Character> getRandomSmallChars(final int aCount) {
    return random.ints(aCount, 97, 123).mapToObj(i -> (char) i);
  }
  private static Stream<Character> getRandomNumber(final int aCount) {
    return random.ints(aCount, 48, 58).mapToObj(i -> (char) i);
  }

  /**
   * Generate a random password of the given length. The password contains random 
   * upper case and lower case letters and numbers
   * 
   * @param aLen how long shall it be
   * @return the random password
   */
  public static String generateSecureRandomPassword(int aLen) {
      // Each character class gives aLen/2 characters. Example: aLen 10 gives 15 characters,
      // shuffled and cut to 10, so one class can be short or missing.
      Stream<Character> pwdStream = Stream.concat(getRandomBigChars(aLen/2),
          Stream.concat(getRandomSmallChars(aLen/2), getRandomNumber(aLen / 2)));
      List<Character> charList = pwdStream.collect(Collectors.toList());
      Collections.shuffle(charList);
      String password = charList.stream()
          .collect(StringBuilder::new, StringBuilder::append, StringBuilder::append)
          .toString();
      return password.substring(0, aLen);
  }        

  
}
