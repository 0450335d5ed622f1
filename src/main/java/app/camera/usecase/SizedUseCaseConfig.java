/*
 * Camera settings subclass that passes an int and a Size straight to CameraSettings and always
 * reports ConfigTypes.DEFAULT as its config type.
 */
package app.camera.usecase;

import android.util.Size;

import camera.CameraSettings;

import configs.ConfigType;

import settings.ConfigTypes;

public final class SizedUseCaseConfig extends CameraSettings {
    public SizedUseCaseConfig(int i, Size size) {
        super(i, size);
    }

    @Override // camera.CameraSettings
    public final ConfigType getConfigType() {
        return ConfigTypes.DEFAULT;
    }
}
