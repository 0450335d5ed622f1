package com.faceunity.core.model.facebeauty;

import com.faceunity.core.entity.FUBundleData;

// Stand-in for the FaceUnity SDK (not served by any registry): beauty bundle; keeps every value set on it.
public class FaceBeauty {
    private boolean enableSkinSeg;
    private String filterName = "origin";
    private double filterIntensity;
    private int blurType;

    /**
     * The control bundle is ignored here, while the SDK's FaceBeauty keeps it as the bundle its
     * values are applied to.
     */
    public FaceBeauty(FUBundleData controlBundle) {
    }

    public void setEnableSkinSeg(boolean value) { enableSkinSeg = value; }
    public boolean getEnableSkinSeg() { return enableSkinSeg; }
    public void setFilterName(String value) { filterName = value; }
    public String getFilterName() { return filterName; }
    public void setFilterIntensity(double value) { filterIntensity = value; }
    public double getFilterIntensity() { return filterIntensity; }
    public void setBlurType(int value) { blurType = value; }

    private double colorIntensity;
    public void setColorIntensity(double value) { colorIntensity = value; }
    public double getColorIntensity() { return colorIntensity; }

    private double cheekBonesIntensity;
    public void setCheekBonesIntensity(double value) { cheekBonesIntensity = value; }

    private double blurIntensity;
    public void setBlurIntensity(double value) { blurIntensity = value; }

    private double lowerJawIntensity;
    public void setLowerJawIntensity(double value) { lowerJawIntensity = value; }

    private double eyeEnlargingIntensity;
    public void setEyeEnlargingIntensity(double value) { eyeEnlargingIntensity = value; }

    private double eyeCircleIntensity;
    public void setEyeCircleIntensity(double value) { eyeCircleIntensity = value; }

    private double browHeightIntensity;
    public void setBrowHeightIntensity(double value) { browHeightIntensity = value; }

    private double browSpaceIntensity;
    public void setBrowSpaceIntensity(double value) { browSpaceIntensity = value; }

    private double eyeLidIntensity;
    public void setEyeLidIntensity(double value) { eyeLidIntensity = value; }

    private double eyeHeightIntensity;
    public void setEyeHeightIntensity(double value) { eyeHeightIntensity = value; }

    private double browThickIntensity;
    public void setBrowThickIntensity(double value) { browThickIntensity = value; }

    private double delspotIntensity;
    public void setDelspotIntensity(double value) { delspotIntensity = value; }

    private double lipThickIntensity;
    public void setLipThickIntensity(double value) { lipThickIntensity = value; }

    private double chinIntensity;
    public void setChinIntensity(double value) { chinIntensity = value; }

    private double redIntensity;
    public void setRedIntensity(double value) { redIntensity = value; }

    private double forHeadIntensity;
    public void setForHeadIntensity(double value) { forHeadIntensity = value; }

    private double noseIntensity;
    public void setNoseIntensity(double value) { noseIntensity = value; }

    private double mouthIntensity;
    public void setMouthIntensity(double value) { mouthIntensity = value; }

    private double canthusIntensity;
    public void setCanthusIntensity(double value) { canthusIntensity = value; }

    private double eyeSpaceIntensity;
    public void setEyeSpaceIntensity(double value) { eyeSpaceIntensity = value; }

    private double eyeRotateIntensity;
    public void setEyeRotateIntensity(double value) { eyeRotateIntensity = value; }

    private double longNoseIntensity;
    public void setLongNoseIntensity(double value) { longNoseIntensity = value; }

    private double faceShapeIntensity;
    public void setFaceShapeIntensity(double value) { faceShapeIntensity = value; }

    private double philtrumIntensity;
    public void setPhiltrumIntensity(double value) { philtrumIntensity = value; }

    private double smileIntensity;
    public void setSmileIntensity(double value) { smileIntensity = value; }

    private double sharpenIntensity;
    public void setSharpenIntensity(double value) { sharpenIntensity = value; }

    private double eyeBrightIntensity;
    public void setEyeBrightIntensity(double value) { eyeBrightIntensity = value; }

    private double toothIntensity;
    public void setToothIntensity(double value) { toothIntensity = value; }

    private double removePouchIntensity;
    public void setRemovePouchIntensity(double value) { removePouchIntensity = value; }

    private double removeLawPatternIntensity;
    public void setRemoveLawPatternIntensity(double value) { removeLawPatternIntensity = value; }
    public double getRemoveLawPatternIntensity() { return removeLawPatternIntensity; }

    private double faceThreeIntensity;
    public void setFaceThreeIntensity(double value) { faceThreeIntensity = value; }

    private double clarityIntensity;
    public void setClarityIntensity(double value) { clarityIntensity = value; }

    private double cheekThinningIntensity;
    public void setCheekThinningIntensity(double value) { cheekThinningIntensity = value; }

    private double cheekVIntensity;
    public void setCheekVIntensity(double value) { cheekVIntensity = value; }

    private double cheekLongIntensity;
    public void setCheekLongIntensity(double value) { cheekLongIntensity = value; }

    private double cheekCircleIntensity;
    public void setCheekCircleIntensity(double value) { cheekCircleIntensity = value; }

    private double cheekNarrowIntensity;
    public void setCheekNarrowIntensity(double value) { cheekNarrowIntensity = value; }

    private double cheekShortIntensity;
    public void setCheekShortIntensity(double value) { cheekShortIntensity = value; }

    private double cheekSmallIntensity;
    public void setCheekSmallIntensity(double value) { cheekSmallIntensity = value; }
    public double getCheekSmallIntensity() { return cheekSmallIntensity; }
}
