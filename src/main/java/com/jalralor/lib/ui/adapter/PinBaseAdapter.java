/*
 * ArrayAdapter base that keeps a LayoutInflater for subclasses, and whose context-free
 * constructors take the context from PinApplication. It adds an addAll that works on every API
 * level and a remove by position.
 */
package com.jalralor.lib.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.jalralor.lib.app.PinApplication;

import java.util.Collection;
import java.util.List;

public abstract class PinBaseAdapter<T> extends ArrayAdapter<T> {
  protected LayoutInflater mLayoutInflater;

  public PinBaseAdapter(Context context, int resource,
      List<T> objects) {
    super(context, resource, objects);
    // Kept in a field so subclasses can inflate row views without fetching the service again.
    mLayoutInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public PinBaseAdapter(int resource, List<T> objects) {
    this(PinApplication.getApp(), resource, objects);
  }

  /**
   * ArrayAdapter wraps an array in a fixed-size list, so add, addAll and remove on such an adapter
   * throw UnsupportedOperationException.
   */
  public PinBaseAdapter(Context context, int resource, T[] objects) {
    super(context, resource, objects);
    mLayoutInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public PinBaseAdapter(int resource, T[] objects) {
    this(PinApplication.getApp(), resource, objects);
  }

  // 增加一个api level以下的把列表逐项加入ArrayAdapter的实现
  @Override
  public void addAll(Collection<? extends T> collection) {
    // ArrayAdapter.addAll exists only from Honeycomb on; older devices add items one by one, each
    // add sending its own change notification when notify-on-change is on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      super.addAll(collection);
    } else {
      for (T entity : collection) {
        super.add(entity);
      }
    }
  }

  /**
   * The String array is cast unchecked to T[], so this constructor fits only adapters whose T is
   * String.
   */
  @SuppressWarnings("unchecked")
  public PinBaseAdapter(int resource, String[] textArray) {
    super(PinApplication.getApp(), resource, (T[]) textArray);
    mLayoutInflater = (LayoutInflater) PinApplication.getApp()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * Looks up the item at position and then removes by equality, so with duplicates the first equal
   * item goes, not necessarily this one.
   */
  public void remove(int position) {
    remove(this.getItem(position));
  }
}
