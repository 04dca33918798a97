/*
 * Stand-in for the outside crypto library (not available here). Encrypts with AES (javax.crypto)
 * under a key derived from the bytes of keyfile.sth in the folder named by the system property
 * kjr.crypto.keyfilesURL (a file: URL). Cipher text is Base64 of the IV followed by the sealed bytes.
 */
package candle.kjr.util;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CRYPTO {

  private static final String KEYFILES_PROPERTY = "kjr.crypto.keyfilesURL";
  private static final String STASH_FILE = "keyfile.sth";
  private static final String TRANSFORMATION = "AES/GCM/NoPadding";
  private static final int IV_LENGTH = 12;
  private static final int TAG_BITS = 128;

  /**
   * @param data the plain bytes
   * @param keyLabel name of the key to use (this stand-in has one key per keyfiles folder)
   * @param algorithm name of the algorithm (this stand-in always uses AES)
   * @return the cipher text as Base64
   */
  public static String encrypt(byte[] data, String keyLabel, String algorithm) throws CryptoFailedException {
    try {
      byte[] iv = new byte[IV_LENGTH];
      new SecureRandom().nextBytes(iv);
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
      byte[] sealed = cipher.doFinal(data);
      byte[] out = new byte[iv.length + sealed.length];
      System.arraycopy(iv, 0, out, 0, iv.length);
      System.arraycopy(sealed, 0, out, iv.length, sealed.length);
      return Base64.getEncoder().encodeToString(out);
    } catch (GeneralSecurityException e) {
      throw new CryptoFailedException("Encryption failed: " + e);
    }
  }

  /**
   * @param text cipher text made by encrypt with the same keyfiles
   * @return the plain bytes
   */
  public static byte[] decrypt(String text) throws CryptoFailedException {
    try {
      byte[] in = Base64.getDecoder().decode(text);
      if (in.length <= IV_LENGTH) {
        throw new CryptoFailedException("Text is too short to decrypt");
      }
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
      return cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
    } catch (IllegalArgumentException e) {
      throw new CryptoFailedException("Text is not Base64: " + e.getMessage());
    } catch (GeneralSecurityException e) {
      throw new CryptoFailedException("Decryption failed: " + e);
    }
  }

  private static SecretKeySpec key() throws CryptoFailedException, GeneralSecurityException {
    String url = System.getProperty(KEYFILES_PROPERTY);
    if (url == null) {
      throw new CryptoFailedException("System property " + KEYFILES_PROPERTY + " is not set");
    }
    File stash;
    try {
      stash = new File(new File(new URI(url)), STASH_FILE);
    } catch (Exception e) {
      throw new CryptoFailedException("Bad keyfiles URL [" + url + "]: " + e.getMessage());
    }
    byte[] material;
    try {
      material = Files.readAllBytes(stash.toPath());
    } catch (IOException e) {
      throw new CryptoFailedException("Cannot read " + stash + ": " + e);
    }
    byte[] digest = MessageDigest.getInstance("SHA-256").digest(material);
    return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
  }
}
