/*
 * Wraps a CameraController and forwards each call to the wrapped controller held in impl, with two
 * routing modes chosen by the constructor used. In mode 1, cancel, zoom, torch, level, focus
 * metering and getImplementation go to the delegate, which that constructor sets to the same
 * wrapped controller. In mode 0, submitCaptures no longer forwards: it waits on prepareCapture,
 * hands the single capture config to a CallbackDispatcher built with this wrapper, and returns a
 * combined result. The remaining final methods forward to impl in every mode.
 */
package app.callbacks;

import async.PendingResult;

import capture.CaptureRequestConfig;

import checks.ArgumentChecks;

import common.DirectExecutors;

import core.MeteringAction;

import futures.ChainedResult;
import futures.CombinedResult;
import futures.FailedResult;
import futures.Transforms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import impl.CameraController;
import impl.CaptureArgs;
import impl.SessionSettings;

import app.support.DispatchingCallback;

public final class DelegatingCameraControl implements CameraController {

    // 1: zoom, torch, focus and similar requests go to the delegate control; 0: capture submissions are wrapped.
    public int mode;
    /**
     * Holds the DispatchingCallback in mode 0 and a CameraController in mode 1; only the mode-1
     * branches read it, and they cast it to CameraController.
     */
    public Object delegate;

    public final CameraController impl;

    /**
     * Stores only the wrapped controller and ignores the byte argument, so a wrapper built by this
     * constructor alone keeps mode 0 and a null delegate.
     */
    public DelegatingCameraControl(CameraController cameraControl, byte unused) {
        this.impl = cameraControl;
    }

    public DelegatingCameraControl(CameraController cameraControl, DispatchingCallback callback) {
        this(cameraControl, (byte) 0);
        mode = 0;
        delegate = callback;
    }

    /**
     * Mode 1 uses the wrapped controller as its own delegate, so the mode-1 branches reach the
     * same object as impl.
     */
    public DelegatingCameraControl(CameraController cameraControl) {
        this(cameraControl, (byte) 0);
        mode = 1;
        delegate = cameraControl;
    }

    @Override
    public final void applySessionSettings(SessionSettings session) {
        impl.applySessionSettings(session);
    }

    @Override
    public final void clearCaptureArgs() {
        impl.clearCaptureArgs();
    }

    @Override
    public final void beginUse() {
        impl.beginUse();
    }

    @Override
    public PendingResult cancelOperation() {
        switch (mode) {
            case 1: {
                return ((CameraController) delegate).cancelOperation();
            }
            default: {
                return impl.cancelOperation();
            }
        }
    }

    @Override
    public PendingResult setZoomRatio(float zoomRatio) {
        switch (mode) {
            case 1: {
                return ((CameraController) delegate).setZoomRatio(zoomRatio);
            }
            default: {
                return impl.setZoomRatio(zoomRatio);
            }
        }
    }

    @Override
    public final void setFlashMode(int flashMode) {
        impl.setFlashMode(flashMode);
    }

    @Override
    public PendingResult enableTorch(boolean torchState) {
        switch (mode) {
            case 1: {
                return ((CameraController) delegate).enableTorch(torchState);
            }
            default: {
                return impl.enableTorch(torchState);
            }
        }
    }

    @Override
    public CameraController getImplementation() {
        // Mode 1 returns the wrapped controller itself, while other modes ask impl for its
        // implementation, which can be a different object.
        switch (mode) {
            case 1: {
                return (CameraController) delegate;
            }
            default: {
                return impl.getImplementation();
            }
        }
    }

    @Override
    public final CaptureArgs getCaptureArgs() {
        return impl.getCaptureArgs();
    }

    @Override
    public final void applyCaptureConfig(CaptureRequestConfig captureConfig) {
        impl.applyCaptureConfig(captureConfig);
    }

    @Override
    public final void endUse() {
        impl.endUse();
    }

    @Override
    public final void addCaptureArgs(CaptureArgs captureArgs) {
        impl.addCaptureArgs(captureArgs);
    }

    @Override
    public PendingResult submitCaptures(ArrayList list, int captureMode, int flashType) {
        switch (mode) {
            case 0: {
                ArrayList arrayList = list;
                // Exactly one capture config is required; a list of two fails this check with the
                // message shown.
                ArgumentChecks.require(arrayList.size() == 1, "Only support one capture config.");
                // The prepare result is requested first and fed into the chain, wrapped in a
                // ChainedResult unless it already is one.
                PendingResult future = impl.prepareCapture(captureMode);
                // Three steps run in order on a direct executor: a task built from the prepare
                // result, then the dispatcher carrying this wrapper and the capture list, then a
                // second task built from the same prepare result.
                List list2 = Collections.singletonList(Transforms.chain(

                        Transforms.chain(Transforms.chain(future instanceof ChainedResult ? (ChainedResult) future : new ChainedResult(future), new NonCancellationPropagatingTask(future, 0), DirectExecutors.get()),
                                        new CallbackDispatcher(0, this, arrayList), DirectExecutors.get()),
                        new NonCancellationPropagatingTask(future, 1), DirectExecutors.get()));

                // The single chained result is combined with the flag true, so callers get one
                // PendingResult for the one config.
                return new CombinedResult(new ArrayList(list2), true, DirectExecutors.get());
            }
            default: {
                return impl.submitCaptures(list, captureMode, flashType);
            }
        }
    }

    @Override
    public PendingResult setLevel(int value) {
        switch (mode) {
            case 1: {
                return ((CameraController) delegate).setLevel(value);
            }
            default: {
                return impl.setLevel(value);
            }
        }
    }

    @Override
    public final void refresh() {
        impl.refresh();
    }

    @Override
    public PendingResult startFocusMetering(MeteringAction action) {
        switch (mode) {
            case 1: {
                // A null action yields an already failed result carrying IllegalStateException
                // instead of reaching the delegate; mode 0 passes null on to impl unchanged.
                return action == null ? new FailedResult(new IllegalStateException("FocusMetering is not supported"), 1) : ((CameraController) delegate).startFocusMetering(action);
            }
            default: {
                return impl.startFocusMetering(action);
            }
        }
    }

    @Override
    public final PendingResult prepareCapture(int captureMode) {
        return impl.prepareCapture(captureMode);
    }
}
