/*
 * IOException subtype whose only constructor wraps a cause, taking its message from it.
 */
package com.jalralor.lib.network.exception;

import java.io.IOException;

public class CryptException extends IOException {
  public CryptException(Throwable e) {
    super(e);
  }
}
