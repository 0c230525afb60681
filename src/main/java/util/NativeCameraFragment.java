/*
 * Uses a SurfaceView as its whole view and registers itself as that view's holder callback. When
 * the surface is created it opens the camera and starts the preview on it, and surfaceDestroyed or
 * onPause release the camera. The camera field is the single handle, set back to null once
 * released, so releaseCameraAndPreview can run any number of times.
 */
package util;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;

import java.io.IOException;

/**
 * Shows the back camera's preview on a SurfaceView while the surface exists.
 */
public class NativeCameraFragment extends Fragment implements SurfaceHolder.Callback {

    private Camera camera;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView preview = new SurfaceView(getActivity());
        preview.getHolder().addCallback(this);
        return preview;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Drops any camera still held from an earlier surface, since Camera.open throws
        // RuntimeException while the same camera is held.
        releaseCameraAndPreview();
        // Camera.open() with no argument returns the first back-facing camera, or null when the
        // device has none.
        camera = Camera.open();
        if (camera == null) {
            Logger.e("No back camera available");
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Logger.e(e.getMessage());
            // Released on failure, so the camera is not left open with no preview.
            releaseCameraAndPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCameraAndPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the camera as soon as the fragment pauses, even if the surface still exists.
        releaseCameraAndPreview();
    }

    /**
     * Stops the preview and frees the camera; does nothing when none is open.
     */
    public void releaseCameraAndPreview() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
