/*
 * Covers ResultActivity, OptionsActivity and GalleryFileActivity on solid-colour 20x30 images, so
 * the colour of any pixel shown or saved tells which file it came from. The result test follows a
 * save of the shown variant, a side-by-side save in compare mode, and the hand-over to the options
 * screen. The options test checks that sharing or setting an image writes it into EvvoVo first,
 * unless a saved path is passed in. The gallery test lists the files, acts on a tapped one through
 * the context menu and deletes it. Saved files are deleted inside each test so that counts of
 * files in EvvoVo stay predictable.
 */
package com.evvovo.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The result, its options, the saved images, and the ads on the way. */
@RunWith(RobolectricTestRunner.class)
public class ResultOptionsGalleryTest {

	private final File base = new File(Environment.getExternalStorageDirectory(), "EvvoVo");
	private final File temp = new File(base, "Temp");

	/** The original is red, the old variant green, the extra old blue; all 20x30. */
	@Before
	public void setUp() throws Exception {
		temp.mkdirs();
		write(new File(temp, "Temp.png"), Color.RED);
		write(new File(temp, "TempOld.png"), Color.GREEN);
		write(new File(temp, "TempXLOld.png"), Color.BLUE);
	}

	private static void write(File file, int color) throws Exception {
		Bitmap image = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
		image.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static int shown(ImageView view) {
		// With solid images, a single pixel is enough to tell which file the view shows.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
	}

	/**
	 * Each call takes one intent off the shadow's queue of started activities, so calls must
	 * follow the order in which the screens were started.
	 */
	private static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The file a chooser hands on, as a stream or as data. */
	private static File chosen(Activity activity, String action) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, inner.getAction());
		// Sharing carries the file in EXTRA_STREAM and setting-as carries it in the data URI; only
		// the URI's path is compared.
		Uri uri = Intent.ACTION_SEND.equals(action) ? (Uri) inner.getParcelableExtra(Intent.EXTRA_STREAM) : inner.getData();
		return new File(uri.getPath());
	}

	@Test
	public void resultShowsTheVariantsSavesThemAndOpensWithItsAds() throws Exception {
		ResultActivity activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
		LinearLayout banner = activity.findViewById(R.id.banner);
		// The banner's first child is a Google Mobile Ads AdView.
		assertTrue(banner.getChildAt(0) instanceof AdView);
		// the interstitial of Anuncio(4) never loads here, so the Tappx one is asked for
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ReflectionHelpers.getField(activity, "mInterstitialTappx"));

		ImageView result = activity.findViewById(R.id.imgResult);
		// The screen opens on the old variant, green; btnXL and btnOld switch between the two
		// files.
		assertEquals(Color.GREEN, shown(result));
		activity.findViewById(R.id.btnXL).performClick();
		assertEquals(Color.BLUE, shown(result));
		activity.findViewById(R.id.btnOld).performClick();
		assertEquals(Color.GREEN, shown(result));

		activity.findViewById(R.id.imgSave).performClick();
		File[] saved = base.listFiles(File::isFile);
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("IMG_\\d{8}_\\d{6}\\.png"));
		// A plain save copies the shown file's bytes unchanged into EvvoVo.
		assertArrayEquals(Files.readAllBytes(new File(temp, "TempOld.png").toPath()), Files.readAllBytes(saved[0].toPath()));
		assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
		// Deleting leaves EvvoVo without files, so the next listing holds only the side-by-side
		// image.
		saved[0].delete();

		activity.findViewById(R.id.btnCompare).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgBase).getVisibility());
		activity.findViewById(R.id.imgSave).performClick();
		saved = base.listFiles(File::isFile);
		Bitmap sideBySide = BitmapFactory.decodeFile(saved[0].getPath());
		// Compare mode joins the original and the shown variant: 20 + 20 = 40 wide, red in x 0 to
		// 19 and green in x 20 to 39.
		assertEquals(40, sideBySide.getWidth());
		assertEquals(Color.RED, sideBySide.getPixel(5, 5));
		assertEquals(Color.GREEN, sideBySide.getPixel(25, 5));
		assertEquals(2, ShadowToast.shownToastCount());

		activity.findViewById(R.id.btnOptions).performClick();
		Intent options = next(activity, OptionsActivity.class);
		assertEquals(temp + "/TempOld.png", options.getStringExtra("ruta"));
		assertEquals(temp + "/Temp.png", options.getStringExtra("ruta2"));
		assertTrue(options.getBooleanExtra("union", false));
		assertTrue(options.getBooleanExtra("guardado", false));
		// Because guardado is true and destino names the file just written, the options screen can
		// hand that file on without saving again.
		assertEquals(saved[0].getPath(), options.getStringExtra("destino"));
	}

	private OptionsActivity options(boolean union, boolean guardado, String destino) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionsActivity.class)
				.putExtra("ruta", temp + "/TempXLOld.png").putExtra("ruta2", temp + "/Temp.png")
				.putExtra("union", union).putExtra("guardado", guardado).putExtra("destino", destino);
		return Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
	}

	@Test
	public void optionsSaveBeforeSharingOrSettingAsAndLeadOn() throws Exception {
		// With union and no saved file, sharing writes a new side-by-side image into EvvoVo whose
		// right half comes from ruta, the blue extra-old variant.
		OptionsActivity union = options(true, false, "");
		union.findViewById(R.id.btnShare).performClick();
		File shared = chosen(union, Intent.ACTION_SEND);
		assertEquals(base, shared.getParentFile());
		Bitmap sideBySide = BitmapFactory.decodeFile(shared.getPath());
		assertEquals(40, sideBySide.getWidth());
		assertTrue(Color.blue(sideBySide.getPixel(35, 15)) > 200);
		shared.delete();

		OptionsActivity one = options(false, false, "");
		one.findViewById(R.id.btnAssign).performClick();
		File assigned = chosen(one, Intent.ACTION_ATTACH_DATA);
		// Without union, the file handed on is a byte-for-byte copy of ruta.
		assertArrayEquals(Files.readAllBytes(new File(temp, "TempXLOld.png").toPath()), Files.readAllBytes(assigned.toPath()));
		assigned.delete();

		// already saved by the result screen: that file is handed on and nothing new is written
		OptionsActivity saved = options(false, true, temp + "/Temp.png");
		saved.findViewById(R.id.btnShare).performClick();
		assertEquals(new File(temp, "Temp.png"), chosen(saved, Intent.ACTION_SEND));
		// The two earlier files were deleted and this share wrote none, so EvvoVo holds no files.
		assertEquals(0, base.listFiles(File::isFile).length);

		saved.findViewById(R.id.btnSavedImages).performClick();
		assertEquals(ResultActivity.class.getName(), next(saved, GalleryFileActivity.class).getStringExtra("caller"));
		saved.findViewById(R.id.btnExit).performClick();
		next(saved, FirstActivity.class);
	}

	@Test
	public void galleryListsTheSavedFilesAndActsOnTheTappedOne() throws Exception {
		// EvvoVo's files are cleared first so the gallery starts empty whatever earlier tests left
		// there.
		File dir = new File(GalleryFileActivity.BASE);
		dir.mkdirs();
		for (File f : dir.listFiles(File::isFile)) {
			f.delete();
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryFileActivity.class)
				.putExtra("caller", OptionsActivity.class.getName());
		GalleryFileActivity empty = Robolectric.buildActivity(GalleryFileActivity.class, intent).setup().get();
		// With no files the list holds a single "Files not found" entry, so the adapter counts 1,
		// not 0.
		assertEquals(1, empty.grvFiles.getAdapter().getCount());
		assertEquals("Files not found", ReflectionHelpers.<java.util.List<String>>getField(empty, "mList").get(0));
		// Robolectric's decodeFile creates the file it is asked for, here the "Files not found" cell's
		new File(dir, "Files not found").delete();

		write(new File(dir, "IMG_1.png"), Color.GREEN);
		write(new File(dir, "IMG_2.png"), Color.BLUE);
		GalleryFileActivity gallery = Robolectric.buildActivity(GalleryFileActivity.class, intent).setup().get();
		// Idling runs the pending main-looper work, so the grid has cells for getChildAt.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, gallery.grvFiles.getAdapter().getCount());

		View cell = gallery.grvFiles.getChildAt(1);
		cell.performClick();
		// The tapped file is read from the activity's list at the cell's position; the menu items
		// then act on it: opc1 views, opc2 shares, opc3 sets as, opc4 deletes.
		File tapped = new File(dir, ReflectionHelpers.<java.util.List<String>>getField(gallery, "mList").get(1));
		gallery.onContextItemSelected(new RoboMenuItem(R.id.opc1));
		Intent view = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(tapped, new File(view.getData().getPath()));
		gallery.onContextItemSelected(new RoboMenuItem(R.id.opc2));
		assertEquals(tapped, chosen(gallery, Intent.ACTION_SEND));
		gallery.onContextItemSelected(new RoboMenuItem(R.id.opc3));
		assertEquals(tapped, chosen(gallery, Intent.ACTION_ATTACH_DATA));

		gallery.onContextItemSelected(new RoboMenuItem(R.id.opc4));
		// opc4 only asks; the file stays until the dialog's positive button is pressed.
		assertTrue(tapped.exists());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(tapped.exists());
		// After the delete, the grid holds only the other of the two files written.
		assertEquals(1, gallery.grvFiles.getAdapter().getCount());

		gallery.onBackPressed();
		// Back goes to the caller named in the intent, here OptionsActivity.
		next(gallery, OptionsActivity.class);
	}
}
