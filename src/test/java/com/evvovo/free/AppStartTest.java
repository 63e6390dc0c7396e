/*
 * Walks the app's first screens under Robolectric. It resolves the launcher from the package
 * manager and builds it, then follows the start button to TakePhotoActivity and the photo button
 * to CameraPhotoActivity. Results are then fed back through the shadow activity: a cancel must
 * start nothing and keep the screen open, and an OK must open LoadingActivity with the
 * "cargarPuntos" order. Each step reads the next started intent, so the clicks and results must
 * happen in this order.
 */
package com.evvovo.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher from the manifest opens and leads on to the camera. Also the README's start. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherOpensAndLeadsToThePhoto() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the manifest's launch intent rather than being named here, so the
		// check below fails if the manifest points at another activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
		Button start = first.findViewById(R.id.btnStart);
		System.out.println("Started " + launcher.getName() + ", showing the button \"" + start.getText() + "\"");

		assertEquals(FirstActivity.class, launcher);
		// FirstActivity's onCreate makes this folder, so setup() alone must leave it on external
		// storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "EvvoVo/Temp").isDirectory());
		start.performClick();
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(TakePhotoActivity.class.getName(), next.getComponent().getClassName());

		TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class, next).setup().get();
		take.findViewById(R.id.btnTakePhoto).performClick();
		// receiveResult finds the request only when the camera was started for a result
		Intent camera = shadowOf(take).getNextStartedActivity();
		assertEquals(CameraPhotoActivity.class.getName(), camera.getComponent().getClassName());

		// TakePhotoActivity's onActivityResult never reads the data intent; only the request code
		// and the result code decide what happens.
		shadowOf(take).receiveResult(camera, Activity.RESULT_CANCELED, camera);
		assertNull(shadowOf(take).getNextStartedActivity());
		assertFalse(take.isFinishing());

		shadowOf(take).receiveResult(camera, Activity.RESULT_OK, camera);
		Intent loading = shadowOf(take).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
		assertEquals("cargarPuntos", loading.getStringExtra("orden"));
	}
}
