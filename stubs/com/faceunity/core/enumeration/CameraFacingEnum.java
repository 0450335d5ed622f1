package com.faceunity.core.enumeration;

// Stand-in for the FaceUnity SDK (not served by any registry): enum.
public enum CameraFacingEnum { CAMERA_FRONT, CAMERA_BACK }
