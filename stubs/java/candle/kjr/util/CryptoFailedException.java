/*
 * Stand-in for the exception of the outside crypto library (not available here).
 */
package candle.kjr.util;

public class CryptoFailedException extends Exception {

  public CryptoFailedException(String message) {
    super(message);
  }
}
