/*
 * List item holding one FaceWallImageView. Both setters find it by id and do nothing when the
 * layout lacks it.
 */
package com.jalralor.quanmi.widget;

import com.jalralor.quanmi.R;
import com.jalralor.quanmi.view.FaceWallImageView;

public class FaceWallListItem extends ListItem {

    public FaceWallListItem() {
        super(R.layout.widget_face_wall_item);
    }

    public void setShap(String path) {
        FaceWallImageView imageView = (FaceWallImageView) findViewById(R.id.photo);
        if (imageView != null) {
            imageView.setShapImage(path);
        }
    }

    /**
     * Forwards the path to setBackgroundImage, as setShap forwards to setShapImage.
     */
    public void setBackground(String path) {
        FaceWallImageView imageView = (FaceWallImageView) findViewById(R.id.photo);
        if (imageView != null) {
            imageView.setBackgroundImage(path);
        }
    }

}
