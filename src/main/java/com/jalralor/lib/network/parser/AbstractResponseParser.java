/*
 * Base for parsers that turn raw response bytes into an HttpResult and report every failure as an
 * IOException.
 */
package com.jalralor.lib.network.parser;

import com.jalralor.lib.network.HttpResult;

import java.io.IOException;

/**
 * 通用包装器解析抽象类，针对不能不同服务器设计，可按需求创建子类
 */
public abstract class AbstractResponseParser {
    public abstract HttpResult parse(byte[] responseBytes) throws IOException;
}
