package com.faceunity.core.model.prop.sticker;

import com.faceunity.core.entity.FUBundleData;
import com.faceunity.core.model.prop.Prop;

// Stand-in for the FaceUnity SDK (not served by any registry): sticker prop.
public class Sticker extends Prop {
    public Sticker(FUBundleData controlBundle) {
        super(controlBundle);
    }
}
