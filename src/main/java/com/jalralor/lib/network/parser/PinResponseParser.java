/*
 * Decodes a response body as a JSON object, checks its status field, and passes the data field to
 * the subclass's parseData. Malformed JSON or a failing parseData becomes DataException, and a
 * status other than 200 becomes ServerException.
 */
package com.jalralor.lib.network.parser;

import android.text.TextUtils;

import com.jalralor.lib.log.Logger;
import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.network.exception.DataException;
import com.jalralor.lib.network.exception.ServerException;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 响应解析器
 * 
 */
public abstract class PinResponseParser extends AbstractResponseParser {

    @Override
    public HttpResult parse(byte[] responseBytes) throws IOException {
        HttpResult result = new HttpResult();
        JSONObject rootObject;
        try {
            // Bytes are decoded with the platform default charset, so the server's encoding has to
            // match it.
            rootObject = new JSONObject(new String(responseBytes));
            Logger.d("response: " + rootObject.toString());
        } catch (Exception e) {
            throw new DataException(e);
        }
        // A missing status reads as 0, so it also fails the 200 check below.
        result.code = rootObject.optInt("status", 0);
        result.message = rootObject.optString("text");
        if (result.code != 200) {
            throw new ServerException(result.code, result.message);
        }

        Object dataObject = rootObject.opt("data");
        // Missing data or an empty string returns the result with data unset; JSONObject.NULL is
        // neither, so it still reaches parseData.
        if ((dataObject == null)
                || ((dataObject instanceof CharSequence) && TextUtils
                        .isEmpty((CharSequence) dataObject))) {
            return result;
        }

        // Any Throwable, runtime errors included, is wrapped so callers only ever see an
        // IOException.
        try {
        	result.data = parseData(dataObject);
        } catch (Throwable t) {
            throw new DataException(t);
        }

        return result;
    }

    public abstract Object parseData(Object dataObject);
}
