package com.faceunity.core.enumeration;

// Stand-in for the FaceUnity SDK (not served by any registry): enum.
public enum FUInputTextureEnum { FU_ADM_FLAG_EXTERNAL_OES_TEXTURE }
