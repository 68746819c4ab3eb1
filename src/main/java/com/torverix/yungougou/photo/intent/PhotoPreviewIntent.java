package com.torverix.yungougou.photo.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torverix.yungougou.photo.PhotoPreviewActivity;

import java.util.ArrayList;

/**
 * Opens PhotoPreviewActivity on the given photo paths (files or URLs), at the given page.
 */
public class PhotoPreviewIntent extends Intent {

    public PhotoPreviewIntent(Context context) {
        super(context, PhotoPreviewActivity.class);
        if (!(context instanceof Activity)) {
            addFlags(FLAG_ACTIVITY_NEW_TASK);
        }
    }

    public void setPhotoPaths(ArrayList<String> paths) {
        putStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS, paths);
    }

    public void setCurrentItem(int currentItem) {
        putExtra(PhotoPreviewActivity.EXTRA_CURRENT_ITEM, currentItem);
    }

    public int getCurrentItem() {
        return getIntExtra(PhotoPreviewActivity.EXTRA_CURRENT_ITEM, 0);
    }
}
