/*
 * IOException for a non-success server reply that keeps the status code beside the server's text.
 */
package com.jalralor.lib.network.exception;

import java.io.IOException;

/** 服务器错误 */
public class ServerException extends IOException {
  private int mStatus;

  public ServerException(int status, String description) {
    super(description);
    mStatus = status;
  }
}
