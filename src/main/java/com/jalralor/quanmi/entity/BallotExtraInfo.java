package com.jalralor.quanmi.entity;

import java.util.List;

public class BallotExtraInfo extends ExtraInfo {
	public InBattloExtraInfo extraInfo;

	/**
	 * Returns a fresh empty instance each call; the extraInfo field stays unchanged.
	 */
	public InBattloExtraInfo getInBattloExtraInfo() {
		return new InBattloExtraInfo();
	}

	public class InBattloExtraInfo {
		public List<ProdInfo> prods;
	}
}
