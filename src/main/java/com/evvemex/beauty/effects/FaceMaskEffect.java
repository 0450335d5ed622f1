/*
 * Adds and removes a face-mask sticker prop on the render kit, loads the sticker bundle lazily,
 * and tracks whether the sticker is currently attached.
 */
package com.evvemex.beauty.effects;

import com.faceunity.core.entity.FUBundleData;
import com.faceunity.core.faceunity.FURenderKit;
import com.faceunity.core.model.prop.sticker.Sticker;

final class FaceMaskEffect {

    private static final String BUNDLE_PATH = "sticker/face_mask.bundle";

    private final FURenderKit renderKit;
    private Sticker sticker;
    private boolean applied;

    public FaceMaskEffect(FURenderKit renderKit) {
        this.renderKit = renderKit;
    }

    public void apply(boolean enable) {
        if (enable) {
            if (sticker == null) {
                sticker = new Sticker(new FUBundleData(BUNDLE_PATH));
            }
            // The applied flag stops repeated enable calls from adding the same sticker twice.
            if (!applied) {
                renderKit.getPropContainer().addProp(sticker);
                applied = true;
            }
        } else if (applied) {
            // Removes every prop in the container, not only this sticker.
            renderKit.getPropContainer().removeAllProp();
            applied = false;
        }
    }

    public void prepare(boolean enable) {
        if (enable) {
            if (sticker == null) {
                sticker = new Sticker(new FUBundleData(BUNDLE_PATH));
            }
            return;
        }
        // disable path also detaches
        apply(false);
        // Dropping the sticker means the next enable builds it again from the bundle.
        sticker = null;
    }

    public void release() {
        prepare(false);
    }
}
