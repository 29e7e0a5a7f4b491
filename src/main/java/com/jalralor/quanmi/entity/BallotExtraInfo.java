/*
 * Extends ExtraInfo with a nested list of ProdInfo entries, each a title and an amount.
 */
package com.jalralor.quanmi.entity;

import java.util.List;

public class BallotExtraInfo extends ExtraInfo {
	public InBallotExtraInfo extraInfo;

	public InBallotExtraInfo getInBallotExtraInfo() {
		return new InBallotExtraInfo();
	}

	public class InBallotExtraInfo {
		public List<ProdInfo> prods;
	}
}
