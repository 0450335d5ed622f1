/*
 * Evaluates one of two boolean checks for a camera context, chosen by an index fixed at
 * construction, and returns it boxed as a Function0 result. Index 0 asks CharacteristicsUtils
 * about the context's characteristics holder. Any other index passes the whole context to
 * FlagChecks.isEnabled. Nothing is cached, so each invoke() evaluates again.
 */
package app.camera3;

import cameracore.CameraCharacteristicsHolder;
import cameracore.CharacteristicsUtils;
import camerainfo.CameraContext;
import functions.Function0;
import helpers.FlagChecks;

public final class FlagSupplier implements Function0 {

    /**
     * Only 0 is special; values such as 1, 5 or -1 all take the default branch.
     */
    public final int index;
    public final CameraContext source;

    @Override
    public final Object invoke() {
        Object result;
        boolean isSupported;
        boolean flagEnabled;
        switch (this.index) {
            case 0:
                CameraCharacteristicsHolder characteristicsHolder = source.characteristics;
                CharacteristicsUtils utils = CameraCharacteristicsHolder.UTILS;
                // Fails fast with NullPointerException if UTILS is null; the static call below
                // does not use the instance.
                utils.getClass();
                isSupported = CharacteristicsUtils.isFlagSupported(characteristicsHolder);
                flagEnabled = isSupported;
                result = Boolean.valueOf(flagEnabled);
                return result;
            default:
                CameraContext context = source;
                flagEnabled = FlagChecks.isEnabled(context);
                result = Boolean.valueOf(flagEnabled);
                return result;
        }
    }

    public FlagSupplier(CameraContext context, int i) {
        this.index = i;
        this.source = context;
    }
}
