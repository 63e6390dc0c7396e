package com.evvovo.free;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import java.io.File;

/**
 * Launcher screen. Creates the working folder EvvoVo/Temp on external storage, where the camera
 * writes Temp.png, and with it EvvoVo/, where images are saved.
 */
public class FirstActivity extends Anuncios {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/EvvoVo/Temp").mkdirs();
	}

	public void doStart(View v) {
		Intent i = new Intent(FirstActivity.this, TakePhotoActivity.class);
		startActivity(i);
	}
}
