package com.evvovo.free;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Starts the camera screen for a result. An accepted photo goes on to LoadingActivity, which finds
 * the face; a cancelled one leaves the user here.
 */
public class TakePhotoActivity extends Anuncios {

	private static final int REQUEST_PHOTO = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_photo);
	}

	public void doTakePhoto(View v) {
		Intent i = new Intent(TakePhotoActivity.this, CameraPhotoActivity.class);
		startActivityForResult(i, REQUEST_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
			Intent i = new Intent(TakePhotoActivity.this, LoadingActivity.class);
			i.putExtra("orden", "cargarPuntos");
			startActivity(i);
			finish();
		}
	}
}
