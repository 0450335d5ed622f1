package com.faceunity.core.entity;

import com.faceunity.core.enumeration.CameraFacingEnum;
import com.faceunity.core.enumeration.FUExternalInputEnum;
import com.faceunity.core.enumeration.FUInputTextureEnum;
import com.faceunity.core.enumeration.FUTransformMatrixEnum;

// Stand-in for the FaceUnity SDK (not served by any registry): render input.
public class FURenderInputData {
    private final int width;
    private final int height;
    private FUTexture texture;
    private final FURenderConfig renderConfig = new FURenderConfig();

    public FURenderInputData(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public FUTexture getTexture() {
        return texture;
    }

    public void setTexture(FUTexture texture) {
        this.texture = texture;
    }

    public FURenderConfig getRenderConfig() {
        return renderConfig;
    }

    public static class FUTexture {
        private final FUInputTextureEnum inputTextureType;
        private final int texId;

        public FUTexture(FUInputTextureEnum inputTextureType, int texId) {
            this.inputTextureType = inputTextureType;
            this.texId = texId;
        }

        public int getTexId() {
            return texId;
        }
    }

    public static class FURenderConfig {
        private FUExternalInputEnum externalInputType = FUExternalInputEnum.EXTERNAL_INPUT_TYPE_NONE;
        private CameraFacingEnum cameraFacing = CameraFacingEnum.CAMERA_FRONT;
        private int inputOrientation;
        private int deviceOrientation;
        private FUTransformMatrixEnum inputBufferMatrix = FUTransformMatrixEnum.CCROT0;
        private FUTransformMatrixEnum inputTextureMatrix = FUTransformMatrixEnum.CCROT0;
        private FUTransformMatrixEnum outputMatrix = FUTransformMatrixEnum.CCROT0;

        public void setExternalInputType(FUExternalInputEnum value) { externalInputType = value; }
        public void setCameraFacing(CameraFacingEnum value) { cameraFacing = value; }
        public void setInputOrientation(int value) { inputOrientation = value; }
        public int getInputOrientation() { return inputOrientation; }
        public void setDeviceOrientation(int value) { deviceOrientation = value; }
        public void setInputBufferMatrix(FUTransformMatrixEnum value) { inputBufferMatrix = value; }
        public FUTransformMatrixEnum getInputBufferMatrix() { return inputBufferMatrix; }
        public void setInputTextureMatrix(FUTransformMatrixEnum value) { inputTextureMatrix = value; }
        public void setOutputMatrix(FUTransformMatrixEnum value) { outputMatrix = value; }
    }
}
