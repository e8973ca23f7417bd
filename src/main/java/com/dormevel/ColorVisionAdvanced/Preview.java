/*
 * Opens the default camera when the surface is created and previews into that surface. It copies
 * every preview frame into the arrays of the DrawOnTop it was given, then invalidates that view so
 * it redraws from them. The order of calls matters: surfaceCreated opens the camera and attaches
 * the frame callback, surfaceChanged starts the preview, and surfaceDestroyed detaches the
 * callback, then stops and releases the camera.
 */
package com.dormevel.ColorvisionAdvanced;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Preview.java - Shows the camera picture and hands each preview frame to DrawOnTop
 */
class Preview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * This is null before the surface exists, after setPreviewDisplay fails and after the surface
     * is destroyed; the other callbacks check it.
     */
    Camera mCamera;
    DrawOnTop mDrawOnTop;

    Preview(Context context, DrawOnTop drawOnTop) {
        super(context);
        mDrawOnTop = drawOnTop;
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // Older Android versions need push-buffer surfaces for camera preview; later versions
        // ignore this setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        mCamera = Camera.open();
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // On failure the camera is released and the field is cleared, so surfaceChanged and
            // surfaceDestroyed skip it.
            mCamera.release();
            mCamera = null;
            return;
        }
        mCamera.setPreviewCallback(new Camera.PreviewCallback() {
            public void onPreviewFrame(byte[] data, Camera camera) {
                // The first frame sets the image size and makes the bitmap and arrays to match
                if (DrawOnTop.mBitmap == null) {
                    // The size is read only while the static bitmap is null; for 640x480 this
                    // gives a 307200-entry mRGBData, and mYUVData gets the frame's own length.
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    DrawOnTop.mImageWidth = size.width;
                    DrawOnTop.mImageHeight = size.height;
                    DrawOnTop.mBitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
                    mDrawOnTop.mRGBData = new int[size.width * size.height];
                    mDrawOnTop.mYUVData = new byte[data.length];
                }
                // DrawOnTop reads from its own copy, sized from the first frame, rather than from
                // the camera's buffer.
                System.arraycopy(data, 0, mDrawOnTop.mYUVData, 0, data.length);
                mDrawOnTop.invalidate();
            }
        });
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            // The callback is cleared before release, so no frame reaches DrawOnTop after the
            // camera is gone.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
