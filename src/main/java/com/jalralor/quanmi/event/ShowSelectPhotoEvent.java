package com.jalralor.quanmi.event;

/**
 * An event which shows that select photo dialog will show in toggle mode.
 *
 */
public class ShowSelectPhotoEvent {
	
}
