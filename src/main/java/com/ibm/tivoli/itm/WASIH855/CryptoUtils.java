package com.ibm.tivoli.itm.WASIH855;

import candle.kjr.util.CRYPTO;
import candle.kjr.util.CryptoFailedException;

import com.ibm.tivoli.itm.WASIH855.ras.RAS;
import com.ibm.tivoli.itm.WASIH855.ras.RASLevel;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * Utility class to handle encrypting the contents of the deploy file.
 */
public class CryptoUtils {
  /**
   * Appended directly to itmHome, so a home of "/opt/itm" gives the directory "/opt/itm/keyfiles"
   * on a system whose separator is '/'.
   */
  private final static String KEYFILES_DIR = File.separator + "keyfiles";

  /**
   * Encrypts a string
   * @param itmHome The ITM installation directory
   * @param text The text to encrypted
   * @return The cipher text
   */
  public static String encrypt(String itmHome, String text) {
    RAS.entry(RASLevel.DEBUG_MIN);
    RAS.traceText(RASLevel.DEBUG_MIN, "itmHome [" + itmHome + "]");

    // Returned as is when encryption or encoding fails; the exception is only logged, never
    // rethrown.
    String retval = "";

    // Point the crypto library at the keyfiles directory under the given
    // ITM home before calling CRYPTO.encrypt
    URL urlToUse = null;
    try {
      urlToUse = new File(itmHome + KEYFILES_DIR).toURI().toURL();
    } catch (MalformedURLException e) {
      RAS.exception(e);
    }
    Properties systemProps = System.getProperties();
    // This is a JVM-wide system property, so each call overwrites it and the last itmHome used
    // applies to every later CRYPTO call in the process.
    systemProps.put("kjr.crypto.keyfilesURL", urlToUse.toString());
    RAS.traceText(RASLevel.DEBUG_MIN, "urlToUse [" + urlToUse.toString() + "]");
    System.setProperties(systemProps);

    try {
      // Plain text is UTF-8 encoded here, matching the UTF-8 decoding in decrypt.
      retval = CRYPTO.encrypt(text.getBytes("UTF-8"), "default", "default");
    } catch (CryptoFailedException e) {
      RAS.exception(e);
    } catch (UnsupportedEncodingException e) {
      RAS.exception(e);
    }

    RAS.traceText(RASLevel.DEBUG_MIN, "Encyrpted [" + retval + "]");
    RAS.exit(RASLevel.DEBUG_MIN);
    return retval;
  }

  /**
   * Decrypt a piece of text
   * @param itmHome The ITM home
   * @param text The cipher text to decrypt
   * @return The plain text
   */
  protected static String decrypt(String itmHome, String text) {
    RAS.entry(RASLevel.DEBUG_MIN, new String[] { itmHome, text });

    // Stays null when decryption fails, so callers must handle a null result.
    String retval = null;

    // Point the crypto library at the keyfiles directory under the given
    // ITM home before calling CRYPTO.decrypt
    URL urlToUse = null;
    try {
      urlToUse = new File(itmHome + KEYFILES_DIR).toURI().toURL();
    } catch (MalformedURLException e) {
      RAS.exception(e);
    }
    Properties systemProps = System.getProperties();
    systemProps.put("kjr.crypto.keyfilesURL", urlToUse.toString());
    RAS.traceText(RASLevel.DEBUG_MIN, "urlToUse [" + urlToUse.toString() + "]");
    System.setProperties(systemProps);

    try {
      byte[] plainText = CRYPTO.decrypt(text);
      retval = new String(plainText, "UTF-8");
    } catch (CryptoFailedException e) {
      RAS.exception(e);
    } catch (UnsupportedEncodingException e) {
      RAS.exception(e);
    }

    // Drops exactly one trailing '|', e.g. "abc|" becomes "abc" and "abc||" becomes "abc|".
    if (retval != null && retval.endsWith("|")) {
      retval = retval.substring(0, retval.length() - 1);
    }

    RAS.exit(RASLevel.DEBUG_MIN);
    return retval;
  }

  /**
   * Main routine for unit testing.
   * @param args The command line arguments.
   */
  public static void main(String args[]) {
    if (args.length < 1) {
      System.out.println("Usage: java com.ibm.tivoli.itm.ewas.Utils ITMHOME");
      System.exit(1);
    }

    String itmHome = args[0];

    System.out.println("Unit Test - Started");

    RAS.setCandleHome(itmHome);
    RAS.entry(RASLevel.DEBUG_MIN, "RAS", "main");
    RAS.traceText(RASLevel.DEBUG_MIN, "RAS", "main", "trace test");
    RAS.exit(RASLevel.DEBUG_MIN, "RAS", "main");

    String plainStr = "BobTheBuilder";
    System.out.println("Plain     text [" + plainStr + "]");
    String encryptStr = encrypt(itmHome, plainStr);
    System.out.println("Encrypted text [" + encryptStr + "]");
    // Round trip: the decrypted line should match the plain text printed above.
    String decryptStr = decrypt(itmHome, encryptStr);
    System.out.println("Decrypted text [" + decryptStr + "]");

    System.out.println("Unit Test - Finished");
  }
}
