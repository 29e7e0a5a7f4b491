/*
 * Extends ExtraInfo with a nested array of option strings and an isMultiple int.
 */
package com.jalralor.quanmi.entity;

public class IdeaExtraInfo extends ExtraInfo {
	public InIdeaExtraInfo extraInfo;

	public InIdeaExtraInfo getInIdeaExtraInfo() {
		return new InIdeaExtraInfo();
	}

	public class InIdeaExtraInfo {
		public String[] options;
		public int isMultiple;
	}
}
