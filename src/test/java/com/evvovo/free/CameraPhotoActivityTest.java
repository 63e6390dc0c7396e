/*
 * Exercises CameraPhotoActivity on Robolectric's camera shadows, with PhotoCamera replacing
 * takePicture so that each capture yields a known two-colour JPEG. setUp registers a back camera 0
 * turned 90 degrees, and a test that needs a front camera adds camera 1 first. The helpers read
 * the shadow behind the preview's private mCamera and fire the surface callbacks by hand, as the
 * device would. The tests check the saved Temp.png's size and where its red half lands, the
 * buttons' visibility, the result codes, the release and reopening of cameras, and the turning of
 * the icons.
 */
package com.evvovo.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Taking the photo, through Robolectric's camera with a photo the test makes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraPhotoActivityTest.PhotoCamera.class)
public class CameraPhotoActivityTest {

	/** The device's camera: takePicture hands over a 40x30 JPEG, red on the left, blue on the right. */
	@Implements(Camera.class)
	public static class PhotoCamera extends ShadowCamera {
		/**
		 * Only the jpeg callback is invoked; shutter and raw are ignored, and the callback's
		 * camera argument is null.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			photo.eraseColor(Color.BLUE);
			Paint red = new Paint();
			red.setColor(Color.RED);
			// The left 20 columns are red and the right 20 blue, so after a quarter turn the
			// position of the red half shows which way the photo was rotated.
			new Canvas(photo).drawRect(0, 0, 20, 30, red);
			ByteArrayOutputStream jpegBytes = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, jpegBytes);
			jpeg.onPictureTaken(jpegBytes.toByteArray(), null);
		}
	}

	/**
	 * Temp.png in EvvoVo/Temp is where a capture is expected to land, the same file EditPhotoView
	 * later decodes.
	 */
	private final File temp = new File(Environment.getExternalStorageDirectory(), "EvvoVo/Temp/Temp.png");

	@Before
	public void setUp() {
		// The folder is made here because FirstActivity, which creates it in the app, is not run
		// in these tests.
		temp.getParentFile().mkdirs();
		camera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
	}

	/**
	 * CameraPreview's constructor reads facing and orientation from getCameraInfo for this id to
	 * set the display orientation.
	 */
	private static void camera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	/** The surface callbacks that the device calls when the preview's surface comes and goes. */
	private static Iterable<SurfaceHolder.Callback> surface(CameraPreview preview) {
		return ((ShadowSurfaceView.FakeSurfaceHolder) preview.getHolder()).getCallbacks();
	}

	private static ShadowCamera cameraOf(CameraPreview preview) {
		// CameraPreview.stop() sets mCamera to null, so the shadow must be taken before the
		// surface is destroyed if it is needed afterwards.
		return Shadow.extract(ReflectionHelpers.getField(preview, "mCamera"));
	}

	/** The device creates the preview's surface; the preview is live when its camera previews on it. */
	private static boolean live(CameraPreview preview) {
		for (SurfaceHolder.Callback callback : surface(preview)) {
			callback.surfaceCreated(preview.getHolder());
		}
		ShadowCamera camera = cameraOf(preview);
		// surfaceCreated sets the holder as the preview display and then starts the preview; an
		// IOException there is only logged, which would leave isPreviewing false.
		return camera.isPreviewing() && camera.getPreviewDisplay() == preview.getHolder();
	}

	static boolean red(int pixel) {
		// Thresholds are used rather than equality because JPEG compression shifts the colours.
		return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void captureWritesTheRotatedPhotoAndAcceptReturnsOk() {
		CameraPhotoActivity activity = Robolectric.buildActivity(CameraPhotoActivity.class).setup().get();
		CameraPreview preview = activity.mCameraPreview;
		assertTrue(live(preview));
		// FitToParent: as large as fits in the frame, in the preview's aspect ratio (turned 90 here)
		shadowOf(Looper.getMainLooper()).idle();
		Camera.Size size = ReflectionHelpers.<Camera>getField(preview, "mCamera").getParameters().getPreviewSize();
		View frame = activity.findViewById(R.id.framePhoto);
		// onMeasure scales by the smaller of the two ratios, so one side equals the frame's and
		// the other is at most the frame's.
		assertTrue(preview.getWidth() == frame.getWidth() || preview.getHeight() == frame.getHeight());
		assertTrue(preview.getWidth() <= frame.getWidth() && preview.getHeight() <= frame.getHeight());
		// At display rotation 0, camera 0 gives (90 - 0 + 360) % 360 = 90, so onMeasure swaps the
		// preview's sides and the view's ratio is the preview height over its width.
		assertEquals((float) size.height / size.width, (float) preview.getWidth() / preview.getHeight(), 0.02);

		activity.findViewById(R.id.imgCapture).performClick();
		Bitmap saved = BitmapFactory.decodeFile(temp.getPath());
		assertEquals(30, saved.getWidth());
		assertEquals(40, saved.getHeight());
		// camera 0 turns 90 degrees clockwise: the photo's left half ends on top
		assertTrue(red(saved.getPixel(15, 5)));
		assertTrue(!red(saved.getPixel(15, 35)));
		assertEquals(View.VISIBLE, visibility(activity, R.id.imgAcceptPhoto));
		assertEquals(View.VISIBLE, visibility(activity, R.id.imgRetake));

		activity.findViewById(R.id.imgAcceptPhoto).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());

		// A fresh screen left with Back and no capture must return RESULT_CANCELED, the case
		// TakePhotoActivity leaves alone.
		CameraPhotoActivity back = Robolectric.buildActivity(CameraPhotoActivity.class).setup().get();
		back.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
		assertTrue(back.isFinishing());
	}

	@Test
	public void retakeAfterACaptureGivesALivePreviewAgain() {
		CameraPhotoActivity activity = Robolectric.buildActivity(CameraPhotoActivity.class).setup().get();
		CameraPreview first = activity.mCameraPreview;
		ShadowCamera firstCamera = cameraOf(first);
		activity.findViewById(R.id.imgCapture).performClick();
		// the preview left the layout: its surface goes away and the camera is given back
		for (SurfaceHolder.Callback callback : surface(first)) {
			callback.surfaceDestroyed(first.getHolder());
		}
		// Once released, the first preview cannot show again, so the retake must build a new
		// CameraPreview with its own camera.
		assertTrue(firstCamera.isReleased());

		activity.findViewById(R.id.imgRetake).performClick();
		assertNotSame(first, activity.mCameraPreview);
		assertTrue(live(activity.mCameraPreview));
		assertEquals(View.VISIBLE, visibility(activity, R.id.imgCapture));
		assertEquals(View.INVISIBLE, visibility(activity, R.id.imgPhotoResult));
	}

	@Test
	public void switchMovesToTheFrontCameraSavedTurned270() {
		// For this front camera at display rotation 0 the preview formula gives (360 - (270 + 0) %
		// 360) % 360 = 90, while the saved photo is expected turned 270.
		camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		ActivityController<CameraPhotoActivity> controller = Robolectric.buildActivity(CameraPhotoActivity.class).setup();
		CameraPhotoActivity activity = controller.get();
		ShadowCamera back = cameraOf(activity.mCameraPreview);
		assertEquals(View.VISIBLE, visibility(activity, R.id.imgSwitchCamera));

		activity.findViewById(R.id.imgSwitchCamera).performClick();
		assertTrue(back.isReleased());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(live(activity.mCameraPreview));

		activity.findViewById(R.id.imgCapture).performClick();
		Bitmap saved = BitmapFactory.decodeFile(temp.getPath());
		assertEquals(30, saved.getWidth());
		// turned 270 degrees: the photo's left half ends at the bottom
		assertTrue(red(saved.getPixel(15, 35)));
		assertTrue(!red(saved.getPixel(15, 5)));

		// retake, and a pause and resume, keep the front camera
		activity.findViewById(R.id.imgRetake).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		// Pausing and resuming opens a camera again, and it must still be id 1.
		controller.pause().resume();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void theIconsTurnWithTheDevice() {
		CameraPhotoActivity activity = Robolectric.buildActivity(CameraPhotoActivity.class).setup().get();
		// The listener is private; calling onOrientationChanged directly avoids waiting for sensor
		// events.
		OrientationEventListener listener = ReflectionHelpers.getField(activity, "mOrientationEventListener");
		Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.camera_bt_switch);
		ImageView switchCamera = activity.findViewById(R.id.imgSwitchCamera);

		listener.onOrientationChanged(0);
		Bitmap turned = ((BitmapDrawable) switchCamera.getDrawable()).getBitmap();
		assertEquals(icon.getHeight(), turned.getWidth());
		assertEquals(icon.getWidth(), turned.getHeight());

		listener.onOrientationChanged(270);
		assertEquals(icon.getWidth(), switchCamera.getDrawable().getIntrinsicWidth());
		// If the icon were square, the swapped width and height checked above would prove nothing.
		assertNotEquals(icon.getWidth(), icon.getHeight());
	}
}
