package com.faceunity.core.model.facebeauty;

import com.faceunity.core.entity.FUBundleData;

// Stand-in for the FaceUnity SDK (not served by any registry): beauty bundle; keeps every value set on it.
public class FaceBeauty {
    private final FUBundleData controlBundle;
    private boolean enableSkinSeg;
    private String filterName = "origin";
    private double filterIntensity;
    private int blurType;

    public FaceBeauty(FUBundleData controlBundle) {
        this.controlBundle = controlBundle;
    }

    public FUBundleData getControlBundle() { return controlBundle; }
    public void setEnableSkinSeg(boolean value) { enableSkinSeg = value; }
    public boolean getEnableSkinSeg() { return enableSkinSeg; }
    public void setFilterName(String value) { filterName = value; }
    public String getFilterName() { return filterName; }
    public void setFilterIntensity(double value) { filterIntensity = value; }
    public double getFilterIntensity() { return filterIntensity; }
    public void setBlurType(int value) { blurType = value; }
    public int getBlurType() { return blurType; }

    private double colorIntensity;
    public void setColorIntensity(double value) { colorIntensity = value; }
    public double getColorIntensity() { return colorIntensity; }

    private double cheekBonesIntensity;
    public void setCheekBonesIntensity(double value) { cheekBonesIntensity = value; }
    public double getCheekBonesIntensity() { return cheekBonesIntensity; }

    private double blurIntensity;
    public void setBlurIntensity(double value) { blurIntensity = value; }
    public double getBlurIntensity() { return blurIntensity; }

    private double lowerJawIntensity;
    public void setLowerJawIntensity(double value) { lowerJawIntensity = value; }
    public double getLowerJawIntensity() { return lowerJawIntensity; }

    private double eyeEnlargingIntensity;
    public void setEyeEnlargingIntensity(double value) { eyeEnlargingIntensity = value; }
    public double getEyeEnlargingIntensity() { return eyeEnlargingIntensity; }

    private double eyeCircleIntensity;
    public void setEyeCircleIntensity(double value) { eyeCircleIntensity = value; }
    public double getEyeCircleIntensity() { return eyeCircleIntensity; }

    private double browHeightIntensity;
    public void setBrowHeightIntensity(double value) { browHeightIntensity = value; }
    public double getBrowHeightIntensity() { return browHeightIntensity; }

    private double browSpaceIntensity;
    public void setBrowSpaceIntensity(double value) { browSpaceIntensity = value; }
    public double getBrowSpaceIntensity() { return browSpaceIntensity; }

    private double eyeLidIntensity;
    public void setEyeLidIntensity(double value) { eyeLidIntensity = value; }
    public double getEyeLidIntensity() { return eyeLidIntensity; }

    private double eyeHeightIntensity;
    public void setEyeHeightIntensity(double value) { eyeHeightIntensity = value; }
    public double getEyeHeightIntensity() { return eyeHeightIntensity; }

    private double browThickIntensity;
    public void setBrowThickIntensity(double value) { browThickIntensity = value; }
    public double getBrowThickIntensity() { return browThickIntensity; }

    private double delspotIntensity;
    public void setDelspotIntensity(double value) { delspotIntensity = value; }
    public double getDelspotIntensity() { return delspotIntensity; }

    private double lipThickIntensity;
    public void setLipThickIntensity(double value) { lipThickIntensity = value; }
    public double getLipThickIntensity() { return lipThickIntensity; }

    private double chinIntensity;
    public void setChinIntensity(double value) { chinIntensity = value; }
    public double getChinIntensity() { return chinIntensity; }

    private double redIntensity;
    public void setRedIntensity(double value) { redIntensity = value; }
    public double getRedIntensity() { return redIntensity; }

    private double forHeadIntensity;
    public void setForHeadIntensity(double value) { forHeadIntensity = value; }
    public double getForHeadIntensity() { return forHeadIntensity; }

    private double noseIntensity;
    public void setNoseIntensity(double value) { noseIntensity = value; }
    public double getNoseIntensity() { return noseIntensity; }

    private double mouthIntensity;
    public void setMouthIntensity(double value) { mouthIntensity = value; }
    public double getMouthIntensity() { return mouthIntensity; }

    private double canthusIntensity;
    public void setCanthusIntensity(double value) { canthusIntensity = value; }
    public double getCanthusIntensity() { return canthusIntensity; }

    private double eyeSpaceIntensity;
    public void setEyeSpaceIntensity(double value) { eyeSpaceIntensity = value; }
    public double getEyeSpaceIntensity() { return eyeSpaceIntensity; }

    private double eyeRotateIntensity;
    public void setEyeRotateIntensity(double value) { eyeRotateIntensity = value; }
    public double getEyeRotateIntensity() { return eyeRotateIntensity; }

    private double longNoseIntensity;
    public void setLongNoseIntensity(double value) { longNoseIntensity = value; }
    public double getLongNoseIntensity() { return longNoseIntensity; }

    private double faceShapeIntensity;
    public void setFaceShapeIntensity(double value) { faceShapeIntensity = value; }
    public double getFaceShapeIntensity() { return faceShapeIntensity; }

    private double philtrumIntensity;
    public void setPhiltrumIntensity(double value) { philtrumIntensity = value; }
    public double getPhiltrumIntensity() { return philtrumIntensity; }

    private double smileIntensity;
    public void setSmileIntensity(double value) { smileIntensity = value; }
    public double getSmileIntensity() { return smileIntensity; }

    private double sharpenIntensity;
    public void setSharpenIntensity(double value) { sharpenIntensity = value; }
    public double getSharpenIntensity() { return sharpenIntensity; }

    private double eyeBrightIntensity;
    public void setEyeBrightIntensity(double value) { eyeBrightIntensity = value; }
    public double getEyeBrightIntensity() { return eyeBrightIntensity; }

    private double toothIntensity;
    public void setToothIntensity(double value) { toothIntensity = value; }
    public double getToothIntensity() { return toothIntensity; }

    private double removePouchIntensity;
    public void setRemovePouchIntensity(double value) { removePouchIntensity = value; }
    public double getRemovePouchIntensity() { return removePouchIntensity; }

    private double removeLawPatternIntensity;
    public void setRemoveLawPatternIntensity(double value) { removeLawPatternIntensity = value; }
    public double getRemoveLawPatternIntensity() { return removeLawPatternIntensity; }

    private double faceThreeIntensity;
    public void setFaceThreeIntensity(double value) { faceThreeIntensity = value; }
    public double getFaceThreeIntensity() { return faceThreeIntensity; }

    private double clarityIntensity;
    public void setClarityIntensity(double value) { clarityIntensity = value; }
    public double getClarityIntensity() { return clarityIntensity; }

    private double cheekThinningIntensity;
    public void setCheekThinningIntensity(double value) { cheekThinningIntensity = value; }
    public double getCheekThinningIntensity() { return cheekThinningIntensity; }

    private double cheekVIntensity;
    public void setCheekVIntensity(double value) { cheekVIntensity = value; }
    public double getCheekVIntensity() { return cheekVIntensity; }

    private double cheekLongIntensity;
    public void setCheekLongIntensity(double value) { cheekLongIntensity = value; }
    public double getCheekLongIntensity() { return cheekLongIntensity; }

    private double cheekCircleIntensity;
    public void setCheekCircleIntensity(double value) { cheekCircleIntensity = value; }
    public double getCheekCircleIntensity() { return cheekCircleIntensity; }

    private double cheekNarrowIntensity;
    public void setCheekNarrowIntensity(double value) { cheekNarrowIntensity = value; }
    public double getCheekNarrowIntensity() { return cheekNarrowIntensity; }

    private double cheekShortIntensity;
    public void setCheekShortIntensity(double value) { cheekShortIntensity = value; }
    public double getCheekShortIntensity() { return cheekShortIntensity; }

    private double cheekSmallIntensity;
    public void setCheekSmallIntensity(double value) { cheekSmallIntensity = value; }
    public double getCheekSmallIntensity() { return cheekSmallIntensity; }
}
