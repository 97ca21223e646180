/*
 * Static-only helper with a private constructor; it resolves a drawable resource id and sets it on
 * the view synchronously.
 */
package com.synetix.ssinter;

import android.content.res.Resources;
import android.widget.ImageView;

final class ImageLoader {
    private ImageLoader() {
    }

    /** Shows the drawable in the view; the screen clears it again in onDestroy. */
    static void loadImage(ImageView view, Resources resources, int drawableId) {
        view.setImageDrawable(resources.getDrawable(drawableId));
    }
}
