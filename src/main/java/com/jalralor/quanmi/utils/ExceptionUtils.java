/*
 * Maps exceptions to failure toasts: server errors show their own message, data and I/O errors
 * show fixed string resources, and any other exception type shows nothing at all.
 */
package com.jalralor.quanmi.utils;

import com.jalralor.lib.network.exception.DataException;
import com.jalralor.lib.network.exception.ServerException;
import com.jalralor.lib.ui.utils.ToastUtils;
import com.jalralor.quanmi.R;

import java.io.IOException;

/**
 * 提供与{@link Exception}相关的工具方法。
 *
 */
public class ExceptionUtils {

    public static void handleException(final Exception e) {

        if (e instanceof ServerException) {
            ToastUtils.showFailureToast(e.getMessage());
        } else if (e instanceof DataException) {
            ToastUtils.showFailureToast(R.string.toast_data_error);
        } else if (e instanceof IOException) {
            ToastUtils.showFailureToast(R.string.toast_network_error);
        }

    }

}
