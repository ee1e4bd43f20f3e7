package com.media.miplayer.models;

import com.media.miplayer.R;

/**
 * App Template Model
 */
public class AppTemplateModel {

    /**
     * The order 1, 4, 3, 2 must stay paired index for index with TEXT_ID.
     */
    private static int[] IMAGE_ID =
            {R.drawable.irp_guide_screens_1,
                    R.drawable.irp_guide_screens_4,R.drawable.irp_guide_screens_3,
                    R.drawable.irp_guide_screens_2};

    private static int[] TEXT_ID =
            {R.string.app_template_text_1,
                    R.string.app_template_text_4,R.string.app_template_text_3,
                    R.string.app_template_text_2};

    /**
     * Returns the Image resource id for index
     */
    public static int getImageIdAtIndex(int index) {
        return IMAGE_ID[index];
    }

    /**
     * Returns the Text resource id for index
     */
    public static int getTextIdAtIndex(int index) {
        return TEXT_ID[index];
    }

    /**
     * Returns the total size of Template array
     */
    public static int getAppTemplatePageSize() {
        // The page count comes from IMAGE_ID alone, so TEXT_ID must be at least as long. Indexes
        // outside 0 to 3 throw ArrayIndexOutOfBoundsException.
        return IMAGE_ID.length;
    }
}
