/*
 * Lists background and shape images, each an id with image and icon strings.
 */
package com.jalralor.quanmi.entity;

import java.util.List;

public class FaceWallInfo {
	public List<ImageInfo> backgrounds;
	public List<ImageInfo> shapes;

	public class ImageInfo {
		public long id;
		public String image;
		public String icon;
	}
}
