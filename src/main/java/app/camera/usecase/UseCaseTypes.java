/*
 * Maps a camera use case to a UseCaseGroup. It works either from the live use-case object, by type
 * checks, or from the use-case type a config declares. Anything it does not recognise becomes
 * UNDEFINED.
 */
package app.camera.usecase;

import camera.UseCaseConfig;

import core.CameraInfoEntry;
import core.ImageAnalysisUseCase;
import core.ImageCaptureUseCase;
import core.PreviewUseCase;

import java.util.Objects;

import streaming.StreamSharingUseCase;

import support.VideoCaptureChecker;

public final class UseCaseTypes {
    public static final UseCaseGroup fromUseCase(CameraInfoEntry cameraInfoEntry) {
        Objects.requireNonNull(cameraInfoEntry);
        // Checks run in a fixed order and the first match wins. Video capture is recognised
        // through VideoCaptureChecker rather than instanceof, and stream sharing is tested last.
        if (cameraInfoEntry instanceof PreviewUseCase) {
            return UseCaseGroup.PREVIEW;
        }
        if (cameraInfoEntry instanceof ImageCaptureUseCase) {
            return UseCaseGroup.IMAGE_CAPTURE;
        }
        if (cameraInfoEntry instanceof ImageAnalysisUseCase) {
            return UseCaseGroup.IMAGE_ANALYSIS;
        }
        if (VideoCaptureChecker.isVideoCapture(cameraInfoEntry)) {
            return UseCaseGroup.VIDEO_CAPTURE;
        }
        return cameraInfoEntry instanceof StreamSharingUseCase ? UseCaseGroup.STREAM_SHARING : UseCaseGroup.UNDEFINED;
    }

    /**
     * Unlike fromUseCase, this reads the enum from the config, so no instanceof checks are needed.
     * A null config throws NullPointerException through requireNonNull.
     */
    public static final UseCaseGroup fromSessionConfig(UseCaseConfig useCaseConfig) {
        Objects.requireNonNull(useCaseConfig);
        switch (useCaseConfig.getUseCaseType()) {
            case IMAGE_ANALYSIS:
                return UseCaseGroup.IMAGE_ANALYSIS;
            case IMAGE_CAPTURE:
                return UseCaseGroup.IMAGE_CAPTURE;
            case PREVIEW:
                return UseCaseGroup.PREVIEW;
            case VIDEO_CAPTURE:
                return UseCaseGroup.VIDEO_CAPTURE;
            case STREAM_SHARING:
                return UseCaseGroup.STREAM_SHARING;
            default:
                return UseCaseGroup.UNDEFINED;
        }
    }
}
