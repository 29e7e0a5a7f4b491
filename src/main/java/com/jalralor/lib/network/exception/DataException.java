/*
 * IOException wrapping a cause; PinResponseParser throws it when JSON or data parsing fails.
 */
package com.jalralor.lib.network.exception;

import java.io.IOException;

/** 数据异常，通常为解析异常 */
public class DataException extends IOException {
  public DataException(Throwable e) {
    super(e);
  }
}
