package com.faceunity.core.model.prop;

import com.faceunity.core.entity.FUBundleData;

// Stand-in for the FaceUnity SDK (not served by any registry): prop base.
public abstract class Prop {
    protected Prop(FUBundleData controlBundle) {
    }
}
