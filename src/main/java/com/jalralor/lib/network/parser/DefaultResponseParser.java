/*
 * Parser whose parseData hands back the raw JSON data value unchanged.
 */
package com.jalralor.lib.network.parser;

/**
 * 示例解析器
 * 
 */
public class DefaultResponseParser extends PinResponseParser {

  @Override
  public Object parseData(Object dataObject) {
    return dataObject;
  }

}
