package com.ibm.tivoli.itm.WASIH855;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Used for obtaining text messages by ID.
 */
public class Messages {
  private static final String BUNDLE_NAME = "com.ibm.tivoli.itm.ewas.messages";

  /**
   * Loaded once when the class initializes, so a missing bundle fails class loading rather than
   * getString.
   */
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
      .getBundle(BUNDLE_NAME);

  private Messages() {
  }

  /**
   * Retrieves a message string by ID.
   * 
   * @param key
   *          Message ID.
   * @return Text of specified message, or the ID between '!' marks if it is
   *         missing.
   */
  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key "abc" gives "!abc!".
      return '!' + key + '!';
    }
  }
}
