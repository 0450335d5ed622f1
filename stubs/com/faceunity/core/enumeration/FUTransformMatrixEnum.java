package com.faceunity.core.enumeration;

// Stand-in for the FaceUnity SDK (not served by any registry): enum.
public enum FUTransformMatrixEnum { CCROT0, CCROT90, CCROT180, CCROT270, CCROT0_FLIPHORIZONTAL, CCROT0_FLIPVERTICAL, CCROT90_FLIPHORIZONTAL, CCROT90_FLIPVERTICAL }
