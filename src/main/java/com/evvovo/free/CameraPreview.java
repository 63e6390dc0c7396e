package com.evvovo.free;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Live preview of one camera. The camera is opened here, previews once the surface exists, and is
 * given back when the surface goes away or on stop(), so another preview can open it again.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	/** FitToParent: the view fits inside its parent, keeping the preview's aspect ratio. */
	public enum LayoutMode {
		FitToParent
	}

	private Camera mCamera;
	private int mDisplayOrientation;

	public CameraPreview(Activity activity, int cameraId, LayoutMode mode) {
		super(activity);
		mCamera = Camera.open(cameraId);
		// Turns the preview to the screen's rotation, as Camera.setDisplayOrientation describes.
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			mDisplayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			mDisplayOrientation = (info.orientation - degrees + 360) % 360;
		}
		mCamera.setDisplayOrientation(mDisplayOrientation);
		getHolder().addCallback(this);
	}

	/** Takes the picture; the callback gets the photo. */
	public void setPictureCallback(PictureCallback callback) {
		mCamera.takePicture(null, null, callback);
	}

	public void stopPreview() {
		mCamera.stopPreview();
	}

	/** Stops the preview and gives the camera back. */
	public void stop() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (mCamera != null) {
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			// A preview turned a quarter shows its height across the screen.
			boolean turned = mDisplayOrientation % 180 != 0;
			float previewWidth = turned ? size.height : size.width;
			float previewHeight = turned ? size.width : size.height;
			float scale = Math.min(width / previewWidth, height / previewHeight);
			width = Math.round(previewWidth * scale);
			height = Math.round(previewHeight * scale);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e("CameraPreview", "Fail to show the preview", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
	}
}
