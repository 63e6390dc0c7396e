/*
 * Drives LoadingActivity, PlaceMarkersActivity and the aging step with a plain 200x300
 * skin-coloured photo topped by a dark band, in which no face is found, so the fallback points
 * apply. setUp writes Temp.png, makes AsyncTasks run inline, and computes xTranslate as
 * EditPhotoView centres its bitmap. points() builds an intent holding the four fallback points in
 * screen coordinates, and load() runs LoadingActivity on an intent and answers the activity it
 * starts. Each test then checks the points handed on, the markers' placement and dragging, or the
 * pixels of the two aged files.
 */
package com.evvovo.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Finding the face, placing the markers and aging the face. */
@RunWith(RobolectricTestRunner.class)
public class FaceAndMarkersTest {

	private static final int SKIN = Color.rgb(224, 170, 130);
	private final File temp = new File(Environment.getExternalStorageDirectory(), "EvvoVo/Temp");
	private DisplayMetrics screen;
	private int xTranslate;

	/** A 200x300 photo with no face in it, that fits the test screen unscaled. */
	@Before
	public void setUp() throws Exception {
		temp.mkdirs();
		screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		// The expected coordinates hold only at scaledDensity 1; any other value would make
		// EditPhotoView.init scale the photo and move every point.
		assertEquals(1f, screen.scaledDensity, 0);
		Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(SKIN);
		Paint hair = new Paint();
		hair.setColor(Color.rgb(90, 50, 20));
		new Canvas(photo).drawRect(0, 0, 200, 30, hair);
		FileOutputStream out = new FileOutputStream(new File(temp, "Temp.png"));
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// A photo this small is not shrunk to fit, so it is drawn at (w - 200) / 2; on a
		// 480-pixel-wide screen that is 140, putting the left eye at x 215.
		xTranslate = (screen.widthPixels - 200) / 2;
		// With an inline executor the background work finishes inside setup(), and idling the main
		// looper then delivers its result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static final String[] KEYS = {"ojoIzq", "ojoDer", "boca", "barbilla"};

	/** The fallback points for the test photo, as LoadingActivity hands them on. */
	private Intent points(Class<?> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// These match the fallback values asserted in the first test, so the later tests start
		// from exactly what a faceless photo yields.
		float[][] points = {{xTranslate + 75, 100}, {xTranslate + 125, 100}, {xTranslate + 100, 150}, {xTranslate + 100, 200}};
		for (int i = 0; i < 4; i++) {
			intent.putExtra(KEYS[i], points[i]);
		}
		return intent;
	}

	/** Runs LoadingActivity's background task and answers the screen it opens. */
	private static Intent load(Intent intent) {
		Activity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(loading).getNextStartedActivity();
	}

	@Test
	public void withNoFaceTheFallbackPointsOpenTheMarkers() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class);
		Intent next = load(intent.putExtra("orden", "cargarPuntos"));
		assertEquals(PlaceMarkersActivity.class.getName(), next.getComponent().getClassName());
		// eyes at a third of the height, d a quarter of the width (50), mouth d and chin 2d below
		assertArrayEquals(new float[] {xTranslate + 75, 100}, next.getFloatArrayExtra("ojoIzq"), 0);
		assertArrayEquals(new float[] {xTranslate + 125, 100}, next.getFloatArrayExtra("ojoDer"), 0);
		assertArrayEquals(new float[] {xTranslate + 100, 150}, next.getFloatArrayExtra("boca"), 0);
		assertArrayEquals(new float[] {xTranslate + 100, 200}, next.getFloatArrayExtra("barbilla"), 0);
	}

	@Test
	public void markersSitOnTheirPointsFollowADragAndPassThePointsOn() {
		Intent intent = points(PlaceMarkersActivity.class);
		PlaceMarkersActivity activity = Robolectric.buildActivity(PlaceMarkersActivity.class, intent).setup().get();
		// The marker size follows the screen width; each point sits 7 radii right and 4 × 0.66
		// radii down from its marker's layout corner.
		int radius = screen.widthPixels / 40;
		int[] ids = {R.id.ptOjoIzq, R.id.ptOjoDer, R.id.ptBoca, R.id.ptBarbilla};
		for (int i = 0; i < 4; i++) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activity.findViewById(ids[i]).getLayoutParams();
			float[] point = intent.getFloatArrayExtra(KEYS[i]);
			assertEquals(point[0], lp.leftMargin + radius * 7, 1);
			assertEquals(point[1], lp.topMargin + radius * 4 * 0.66f, 1);
		}

		ZoomPoint eye = activity.findViewById(R.id.ptOjoIzq);
		// Touch coordinates are relative to the marker, so (x, y) is the point itself; a move of
		// (-10, +20) should take the left eye from (xTranslate + 75, 100) to (xTranslate + 65,
		// 120).
		float x = radius * 7, y = radius * 4 * 0.66f;
		long now = SystemClock.uptimeMillis();
		eye.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		eye.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x - 10, y + 20, 0));
		eye.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x - 10, y + 20, 0));
		assertEquals(xTranslate + 65, eye.getPointCoords().x, 1);
		assertEquals(120, eye.getPointCoords().y, 1);
		// a press released without moving leaves the marker where it is
		eye.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		eye.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(120, eye.getPointCoords().y, 1);
		// The layout margin moves with the point, so the top margin plus the offset still lands on
		// y 120.
		assertEquals(120, ((FrameLayout.LayoutParams) eye.getLayoutParams()).topMargin + y, 1);

		activity.findViewById(R.id.btnComenzar).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
		// The points handed on carry the drag, and the untouched chin keeps its fallback value
		// exactly.
		assertEquals("cargarEngordar", next.getStringExtra("orden"));
		assertEquals(xTranslate + 65, next.getFloatArrayExtra("ojoIzq")[0], 1);
		assertEquals(120, next.getFloatArrayExtra("ojoIzq")[1], 1);
		assertArrayEquals(new float[] {xTranslate + 100, 200}, next.getFloatArrayExtra("barbilla"), 0);

		PlaceMarkersActivity back = Robolectric.buildActivity(PlaceMarkersActivity.class, intent).setup().get();
		back.onBackPressed();
		// Back from the markers returns to TakePhotoActivity to take another photo.
		assertEquals(TakePhotoActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void agingWritesTwoVariantsChangedWhereTheFaceIs() {
		Intent intent = points(LoadingActivity.class);
		Intent next = load(intent.putExtra("orden", "cargarEngordar"));
		assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());

		Bitmap photo = BitmapFactory.decodeFile(new File(temp, "Temp.png").getPath());
		Bitmap old = BitmapFactory.decodeFile(new File(temp, "TempOld.png").getPath());
		Bitmap extraOld = BitmapFactory.decodeFile(new File(temp, "TempXLOld.png").getPath());
		for (Bitmap aged : new Bitmap[] {old, extraOld}) {
			assertEquals(200, aged.getWidth());
			assertEquals(300, aged.getHeight());
			// In the bitmap's frame the points are (75, 100), (125, 100), (100, 150) and (100,
			// 200): d is 50, the centre is (100, 100) with no tilt, and the chin lies 100 below.
			// The oval therefore spans x 45 to 155 and y 35 to 200, so (75, 110) and the mouth get
			// the tint, while the corners (3, 296) and (196, 3) lie outside the oval and away from
			// every line and keep the photo's pixels.
			assertNotEquals(photo.getPixel(75, 110), aged.getPixel(75, 110));
			assertNotEquals(photo.getPixel(100, 150), aged.getPixel(100, 150));
			assertEquals(photo.getPixel(3, 296), aged.getPixel(3, 296));
			assertEquals(photo.getPixel(196, 3), aged.getPixel(196, 3));
		}
		// Level 2 uses saturation 0.3 against 0.65, a scale of 0.8 against 0.9 and an offset of 36
		// against 18, so the same skin pixel differs between the two files.
		assertNotEquals(old.getPixel(75, 110), extraOld.getPixel(75, 110));
	}
}
