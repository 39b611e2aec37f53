/*
 * Static helper that parses a DG2File from a stream; all reading and validation errors come from
 * that constructor.
 */
package com.dramevik.mw.passport.lds;

import java.io.IOException;
import java.io.InputStream;

public final class LDSFileUtil {

  public static final DG2File getDG2File(InputStream in) throws IOException {
    return new DG2File(in);
  }

  private LDSFileUtil() {
    throw new IllegalStateException("Utility class");
  }
}
