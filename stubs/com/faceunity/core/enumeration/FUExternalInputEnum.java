package com.faceunity.core.enumeration;

// Stand-in for the FaceUnity SDK (not served by any registry): enum.
public enum FUExternalInputEnum { EXTERNAL_INPUT_TYPE_NONE, EXTERNAL_INPUT_TYPE_CAMERA }
