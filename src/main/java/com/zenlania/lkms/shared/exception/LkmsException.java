/*
 * Checked exception that pairs a message with an ErrorCode, which getErrorCode returns. The
 * single-argument constructor takes its message from that ErrorCode.
 */
package com.zenlania.lkms.shared.exception;

import com.zenlania.lkms.shared.dto.ErrorCode;

public class LkmsException extends Exception {

  private static final long serialVersionUID = -4878216047308160876L;

  private final ErrorCode errorCode;

  public LkmsException(ErrorCode errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }

  public LkmsException(final ErrorCode errorCode) {
    this(errorCode, errorCode.getMessage());
  }

  public ErrorCode getErrorCode() {
    return this.errorCode;
  }

}
