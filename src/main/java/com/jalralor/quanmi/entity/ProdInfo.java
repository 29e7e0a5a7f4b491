package com.jalralor.quanmi.entity;

/**
 * A title with an int amount, listed inside the nested record of BallotExtraInfo.
 */
public class ProdInfo {
	public String title;
	public int amount;
}
