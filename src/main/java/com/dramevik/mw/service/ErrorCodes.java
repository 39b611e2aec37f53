/*
 * Integer error codes grouped by high byte into families. Examples are 0x1C for invalid input,
 * 0x0D for reader and card state, 0x2C for general failures, 0x2D for I/O, 0x2B for JSON and 0x2E
 * for card operations. 0x3C to 0x3E cover PIN and security status. SmartCardService uses
 * ERROR_FEATURE_NOT_SUPPORTED when no result receiver is set.
 */
package com.dramevik.mw.service;

public final class ErrorCodes {

  public static final int ERROR_INVALID_COMMAND = 0x1C00;
  public static final int ERROR_INVALID_ARGUMENT = 0x1C01;
  public static final int ERROR_INVALID_LENGTH = 0x1C02;
  public static final int ERROR_INVALID_PIN_SIZE = 0x1C03;
  public static final int ERROR_PIN_ENCODING = 0x1C04;
  public static final int ERROR_INVALID_INPUT = 0x1C05;

  public static final int ERROR_FACE_MATCH_COMMAND = 0x1391;

  public static final int ERROR_READER_NOT_INITIALIZED = 0x0D02;
  public static final int ERROR_READER_NOT_CONNECTED = 0x0D03;
  public static final int ERROR_CARD_NOT_INITIALIZED = 0x0D05;
  public static final int ERROR_CARD_NOT_CONNECTED = 0x0D06;

  public static final int ERROR_GENERIC_FAILURE = 0x2C00;
  public static final int ERROR_FEATURE_NOT_SUPPORTED = 0x2C01;
  public static final int ERROR_CANCELLED = 0x2C02;

  public static final int ERROR_IO = 0x2D01;
  public static final int ERROR_TIMEOUT = 0x2D02;
  public static final int ERROR_CARD_REMOVED = 0x2D03;
  public static final int ERROR_READ = 0x2D04;
  public static final int ERROR_BUILD_JSON = 0x2B00;
  public static final int ERROR_INVALID_JSON = 0x2B01;

  /**
   * The 0x2E values are not consecutive; each operation has its own fixed code, so a new code must
   * not reuse one listed here.
   */
  public static final int ERROR_TRANSMITAPDU = 0x2E07;
  public static final int ERROR_AUTHENTICATION = 0x2E09;
  public static final int ERROR_DEAUTHENTICATION = 0x2E0A;
  public static final int ERROR_READFILE = 0x2E10;
  public static final int ERROR_SELECTAPPLICATION = 0x2E0E;
  public static final int ERROR_GETDATA = 0x2E12;

  public static final int ERROR_OPENSM = 0x2E1C;
  public static final int ERROR_CLOSESM = 0x2E1D;

  public static final int ERROR_SIGN = 0x2E23;

  public static final int ERROR_CAPTUREBIO = 0x2E26;
  public static final int ERROR_CAPTUREMRZ = 0x2E27;

  /**
   * Lowercase hex gives the same values; 0x3d04 shares the 0x3D family with the counter error.
   */
  public static final int ERROR_BLOCKED_PIN = 0x3c00;
  public static final int ERROR_WRONG_PIN = 0x3c01;
  public static final int ERROR_COUNTER_NOT_RETRIEVABLE = 0x3d00;

  public static final int ERROR_FILE_OR_APPLICATION_NOT_FOUND = 0x3e01;
  public static final int ERROR_SECURITY_STATUS_NOT_SATISFIED = 0x3d04;

}
