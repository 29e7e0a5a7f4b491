/*
 * Callbacks for a list: new items, the last id, and I/O failures.
 */
package com.jalralor.quanmi.view;

import java.io.IOException;
import java.util.List;

public interface MultiStateListListener {
    public void updateList(List datas);
    public void getList(int lastId);
    public void handleException(IOException e);
}
