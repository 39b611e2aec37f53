/*
 * Intent extra keys that SmartCardService reads at start: the result receiver and the sleep time.
 */
package com.dramevik.mw.service;

public class Constants {

  public static final String KEY_RESULT_RECEIVER = "receiver";
  public static final String KEY_SLEEP_TIMER = "sleepTime";

  public Constants() {
    throw new IllegalStateException("Utility class");
  }
}
