/*
 * Callback receiving a chosen list item's title and its index.
 */
package com.jalralor.lib.ui.fragment;

public interface IFavoriteCharacterDialogListener {
	void onListItemSelected(String title, int index);
}
