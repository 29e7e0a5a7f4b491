/*
 * As an IOException it reaches any IOException handler, carrying the HTTP status with it.
 */
package com.jalralor.lib.network.exception;

import java.io.IOException;

/** HTTP状态错误：服务器返回的状态码不是200 */
public class HttpException extends IOException {
  private int mStatus;

  public HttpException(int status, String message) {
    super(message);
    mStatus = status;
  }
}
