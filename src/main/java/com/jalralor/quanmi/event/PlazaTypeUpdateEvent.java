package com.jalralor.quanmi.event;

/**
 * An event which shows that type for plazas has been updated.
 *
 */
public class PlazaTypeUpdateEvent {
	private int mType;
	
	/**
	 * Carries the new plaza type that listeners apply before reloading their lists.
	 */
	public PlazaTypeUpdateEvent(int type) {
		mType = type;
	}
	
	public int getType() {
		return mType;
	}
}
