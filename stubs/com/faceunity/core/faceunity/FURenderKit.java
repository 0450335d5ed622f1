package com.faceunity.core.faceunity;

import com.faceunity.core.entity.FURenderInputData;
import com.faceunity.core.entity.FURenderOutputData;
import com.faceunity.core.model.facebeauty.FaceBeauty;
import com.faceunity.core.model.prop.PropContainer;

// Stand-in for the FaceUnity SDK (not served by any registry): render kit. Renders nothing: the output is the input texture, sized as the input turned by its orientation.
public final class FURenderKit {
    private static final FURenderKit INSTANCE = new FURenderKit();
    private final PropContainer propContainer = new PropContainer();
    private volatile FaceBeauty faceBeauty;

    public static FURenderKit getInstance() {
        return INSTANCE;
    }

    public void setFaceBeauty(FaceBeauty faceBeauty) {
        this.faceBeauty = faceBeauty;
    }

    public FaceBeauty getFaceBeauty() {
        return faceBeauty;
    }

    public PropContainer getPropContainer() {
        return propContainer;
    }

    public FURenderOutputData renderWithInput(FURenderInputData input) {
        FURenderInputData.FUTexture texture = input.getTexture();
        if (texture == null) return new FURenderOutputData(null);
        int orientation = input.getRenderConfig().getInputOrientation();
        boolean swap = orientation == 90 || orientation == 270;
        return new FURenderOutputData(new FURenderOutputData.FUTexture(
                texture.getTexId(),
                swap ? input.getHeight() : input.getWidth(),
                swap ? input.getWidth() : input.getHeight()));
    }

    /**
     * In this stub releaseSafe only drops the beauty setting and the props, unlike the SDK, which
     * also frees its native render resources.
     */
    public void releaseSafe() {
        faceBeauty = null;
        propContainer.removeAllProp();
    }
}
