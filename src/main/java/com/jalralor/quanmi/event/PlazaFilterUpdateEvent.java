package com.jalralor.quanmi.event;

import com.jalralor.quanmi.utils.PlazaUtils;

/**
 * An event which shows that tab for plaza has been updated.
 *
 */
public class PlazaFilterUpdateEvent {
	private int mPosition;
	
	/**
	 * The position is stored raw; the filter is derived later on each getFilter call.
	 */
	public PlazaFilterUpdateEvent(int position) {
		mPosition = position;
	}
	
	/**
	 * Maps the stored tab position through PlazaUtils, so the result follows that mapping.
	 */
	public int getFilter() {
		return PlazaUtils.getFilterByPosition(mPosition);
	}
	
	public int getPosition() {
		return mPosition;
	}
}
