/*
 * Lets the user switch between two aged variants, compare one with the original, save it and move
 * on to OptionsActivity. The state shared by the click handlers is old, which picks the variant,
 * compare, which toggles the overlay, and mPathFoto, which holds the current variant's file.
 * doSave writes either a side-by-side composite or a straight file copy, and records the outcome
 * in mGuardado and mPathDestino. doOptions then forwards all of this as intent extras.
 */
package com.evvovo.free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import junit.framework.Assert;

/**
 * Shows the aged result read from fixed temp files under external storage EvvoVo/Temp: Temp.png
 * is the original, TempOld.png and TempXLOld.png the two aged variants.
 */
public class ResultActivity extends Anuncios {

	private static final String PERMISSION = "publish_actions";
	ImageView imgResult;
	ImageView imgBase;
	private Bitmap mBitmapNormal, mBitmapResult;
	private String mPathFoto;
	private String mPostText;
	private String mPath = Environment.getExternalStorageDirectory()
			+ "/EvvoVo/Temp";
	private String mNormal = "/Temp.png";
	private String mOld = "/TempOld.png";
	private String mXLOld = "/TempXLOld.png";
	/**
	 * true means TempOld.png is current and false means TempXLOld.png is current. doOptions uses
	 * this flag to pick the path it sends.
	 */
	private boolean old = true;
	private boolean compare = false;
	private Bundle mExtras;
	/**
	 * These describe the last successful save. Switching variant clears mGuardado, but
	 * mPathDestino keeps the previous path.
	 */
	private boolean mGuardado;
	private String mPathDestino = "";
	private AdView adView;
    private Boolean mPendingAction;
    public ImageView mImageView;
    private static final String BANNER_ID_1 = "YOUR_RESULT_BANNER_ID";
    SharedPreferences preferencias;

	int contador1 = 0;

	/**
	 * Only shows the original and sets the flag. The flag later decides whether doSave builds a
	 * side-by-side image and what union value OptionsActivity gets.
	 */
	public void doCompare(View v) {
		imgBase.setVisibility(View.VISIBLE);
		compare = true;
	}

	public void doOne(View v) {
		imgBase.setVisibility(View.GONE);
		compare = false;
	}

	/**
	 * Decodes TempOld.png again on every call and makes it the current photo. The save flag is
	 * reset because the image now shown has not been saved.
	 */
	public void doOld(View v) {
		mBitmapResult = BitmapFactory.decodeFile(mPath + mOld);
		imgResult.setImageBitmap(mBitmapResult);
		old = true;
		mPathFoto = mPath + mOld;
		mGuardado = false;
	}

	/**
	 * Sends the current variant as ruta, the original as ruta2, the compare flag as union, plus
	 * the save state and destination. It then finishes, so this screen is replaced rather than
	 * stacked.
	 */
	public void doOptions(View v) {

		Intent i = new Intent(ResultActivity.this, OptionsActivity.class);
		if (old) {
			i.putExtra("ruta", mPath + mOld);
		} else {
			i.putExtra("ruta", mPath + mXLOld);
		}
		if (compare == false) {
			i.putExtra("union", false);
		} else {
			i.putExtra("union", true);
		}
		i.putExtra("ruta2", mPath + mNormal);
		i.putExtra("guardado", mGuardado);
		i.putExtra("destino", mPathDestino);
		startActivity(i);
		overridePendingTransition(R.anim.slide_top_to_bottom,
				R.anim.alpha_to_transparent);
		finish();
	}

	/**
	 * Saves into EvvoVo next to the Temp folder, using a file name taken from the current time to
	 * the second. Two saves within the same second therefore target the same file. mGuardado is
	 * set first and put back to false on every failure path.
	 */
	public void doSave(View v) {

		mGuardado = true;

		Date ahora = new Date();
		SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMdd_HHmmss");
		mPathDestino = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/EvvoVo/" + "IMG_"
				+ formateador.format(ahora) + ".png";

		// In compare mode the variant is scaled to the original's size so both halves line up. For
		// example, a 600×800 original gives a 1200×800 output, with the original on the left and
		// the variant on the right. RGB_565 drops any alpha.
		if (compare) {
			Bitmap mBitmapMod = BitmapFactory.decodeFile(mPathFoto);
			Bitmap mBitmapOrig = BitmapFactory.decodeFile(mPath + mNormal);
			mBitmapMod = Bitmap.createScaledBitmap(mBitmapMod,
					mBitmapOrig.getWidth(), mBitmapOrig.getHeight(), true);

			Bitmap mBitmap = Bitmap.createBitmap(mBitmapMod.getWidth()
					+ mBitmapOrig.getWidth(), mBitmapMod.getHeight(),
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(mBitmap);
			canvas.drawBitmap(mBitmapOrig, 0, 0, null);
			canvas.drawBitmap(mBitmapMod, mBitmapOrig.getWidth(), 0, null);
			try {
				FileOutputStream fos = new FileOutputStream(mPathDestino);
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				// The toast appears only when the call comes from the imgSave view. Any other
				// caller saves silently on this path.
				if (v.getId() == R.id.imgSave) {
					Toast.makeText(this, "Image saved", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (IOException e) {
				e.printStackTrace();
				mGuardado = false;
				return;
			}

		} else {

			// Single mode copies the current variant's file byte for byte in 1 KB chunks, without
			// re-encoding it.
			try {
				// Abrir el fichero origen
				File fileIn = new File(mPathFoto);
				// Abrir el fichero destino
				File fileOut = new File(mPathDestino);
				InputStream in = new FileInputStream(fileIn);
				OutputStream out = new FileOutputStream(fileOut);

				byte[] buf = new byte[1024];
				int len;
				try {
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} finally {
					// The finally block closes both streams even when a read or write throws. The
					// outer catch then marks the save as failed.
					in.close();
					out.close();
				}

				Toast.makeText(this, "Image saved", Toast.LENGTH_SHORT).show();

			} catch (FileNotFoundException e) {
				Log.e(getPackageName(), "Fail to charge File");
				mGuardado = false;
				return;
			} catch (IOException e) {
				Log.e(getPackageName(), "Fail to copy File");
				mGuardado = false;
				return;
			}

		}

		// Reached only after a successful write. It asks the media scanner to index the new file.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mPathDestino))));

	}


	/**
	 * Works like doOld but for TempXLOld.png. It sets old to false so that doOptions forwards this
	 * path.
	 */
	public void doXL(View v) {
		mBitmapResult = BitmapFactory.decodeFile(mPath + mXLOld);
		imgResult.setImageBitmap(mBitmapResult);
		old = false;
		mPathFoto = mPath + mXLOld;
		mGuardado = false;
	}

	/**
	 * Logs a Base64 SHA digest of each signing certificate of the package named by
	 * app_package_name. Both failure paths end in a JUnit assertion that cannot pass, so they
	 * throw AssertionFailedError.
	 */
	private void getHashKey() {

		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getString(R.string.app_package_name),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md;
				try {
					md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					Log.e("KeyHash:",
							Base64.encodeToString(md.digest(), Base64.DEFAULT));
				} catch (NoSuchAlgorithmException e) {
					Log.e("exception", "No algorithmn");
					Assert.assertTrue(false);
				}
			}
		} catch (PackageManager.NameNotFoundException nnfe) {
			Log.d("exception", "Name not found");
			Assert.assertNull("Name not found", nnfe);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Returns to TakePhotoActivity, playing the reverse of the transition that doOptions uses.
		Intent i = new Intent(ResultActivity.this, TakePhotoActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.transparent_to_alpha,
				R.anim.slide_bottom_to_top);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		banner();
		imgResult = (ImageView) this.findViewById(R.id.imgResult);
		imgBase = (ImageView) this.findViewById(R.id.imgBase);

		// Every creation starts on TempOld.png with comparison off. imgBase holds the original,
		// hidden, until doCompare shows it.
		old = true;
		compare = false;
		mBitmapNormal = BitmapFactory.decodeFile(mPath + mNormal);
		mBitmapResult = BitmapFactory.decodeFile(mPath + mOld);
		mPathFoto = mPath + mOld;

		imgResult.setImageBitmap(mBitmapResult);
		imgBase.setImageBitmap(mBitmapNormal);
		imgBase.setVisibility(View.GONE);
		mPendingAction = false;

		Anuncio(4);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	public void banner(){
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
	    adView.setAdUnitId(BANNER_ID_1);

	    // Buscar el LinearLayout del banner
	    LinearLayout layout = (LinearLayout)findViewById(R.id.banner);

	    // Añadir el AdView
	    layout.addView(adView);

	    // Crear una solicitud genérica de publicidad
	    AdRequest adRequest = new AdRequest.Builder().build();

	    // Cargar el adView con la solicitud de publicidad
	    adView.loadAd(adRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
}
