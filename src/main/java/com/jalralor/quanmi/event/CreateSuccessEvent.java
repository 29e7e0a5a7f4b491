package com.jalralor.quanmi.event;

/**
 * A dummy event which shows that topic is created successfully.
 *
 */
public class CreateSuccessEvent {
	
}
