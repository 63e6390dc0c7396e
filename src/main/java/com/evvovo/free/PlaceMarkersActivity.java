/*
 * Lets the user adjust four face markers, called ojoIzq, ojoDer, boca and barbilla, over a photo
 * before processing continues. onCreate reads each point as a float array [x, y] from the incoming
 * intent extras. It places a ZoomPoint view at each point, and each of those views shows a crop of
 * the EditPhotoView. doOld reads back where the markers were dragged and passes all four points on
 * to LoadingActivity. The back button instead returns to TakePhotoActivity.
 */
package com.evvovo.free;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PlaceMarkersActivity extends Anuncios {

	EditPhotoView oldView;
	FrameLayout mRoot;
	ImageView comenzar;
	
	ZoomPoint mPuntoOjoIzq;
	ZoomPoint mPuntoOjoDer;
	ZoomPoint mPuntoBoca;
	ZoomPoint mPuntoBarbilla;

	/**
	 * Each array holds one point as [x, y]. These are the same arrays read from the intent, and
	 * doOld overwrites them in place before sending them on.
	 */
	float[] pointOjoIzq, pointOjoDer, pointBoca, pointBarbilla;

	private AdView adView;
    private static final String BANNER_ID_1 = "YOUR_PLACE_MARKERS_BANNER_ID";

	/**
	 * Reads each marker's current position, which ZoomPoint recalculates on every touch event. It
	 * sends the four points under the same keys with orden set to cargarEngordar, then finishes so
	 * this screen leaves the back stack.
	 */
	public void doOld(View v) {
		pointOjoIzq[0] = mPuntoOjoIzq.getPointCoords().x;
		pointOjoIzq[1] = mPuntoOjoIzq.getPointCoords().y;

		pointOjoDer[0] = mPuntoOjoDer.getPointCoords().x;
		pointOjoDer[1] = mPuntoOjoDer.getPointCoords().y;

		pointBoca[0] = mPuntoBoca.getPointCoords().x;
		pointBoca[1] = mPuntoBoca.getPointCoords().y;

		pointBarbilla[0] = mPuntoBarbilla.getPointCoords().x;
		pointBarbilla[1] = mPuntoBarbilla.getPointCoords().y;

		Intent i = new Intent(PlaceMarkersActivity.this, LoadingActivity.class);
		i.putExtra("orden", "cargarEngordar");
		i.putExtra("ojoIzq", pointOjoIzq);
		i.putExtra("ojoDer", pointOjoDer);
		i.putExtra("boca", pointBoca);
		i.putExtra("barbilla", pointBarbilla);
		startActivity(i);
		finish();
	}

	@Override
	public void onBackPressed() {

		// Starts TakePhotoActivity and finishes, then drops the view references and requests a
		// garbage collection before the default back handling.
		Intent i = new Intent(PlaceMarkersActivity.this, TakePhotoActivity.class);
		startActivity(i);
		finish();

		oldView = null;
		mPuntoOjoIzq = null;
		mPuntoOjoDer = null;
		mPuntoBoca = null;
		mPuntoBarbilla = null;

		System.gc();
		Runtime.getRuntime().gc();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_markers);
		mRoot = (FrameLayout) this.findViewById(R.id.containerPhotoView);
		banner();
		
		/* Recoger los puntos que ha pasado la actividad anterior*/
		pointOjoIzq = this.getIntent().getExtras().getFloatArray("ojoIzq");
		pointOjoDer = this.getIntent().getExtras().getFloatArray("ojoDer");
		pointBoca = this.getIntent().getExtras().getFloatArray("boca");
		pointBarbilla = this.getIntent().getExtras().getFloatArray("barbilla");


		oldView = (EditPhotoView) this.findViewById(R.id.epvOld);
		comenzar = (ImageView) this.findViewById(R.id.btnComenzar);
		
		mPuntoOjoIzq = (ZoomPoint) this.findViewById(R.id.ptOjoIzq);
		mPuntoOjoDer = (ZoomPoint) this.findViewById(R.id.ptOjoDer);
		mPuntoBoca = (ZoomPoint) this.findViewById(R.id.ptBoca);
		mPuntoBarbilla = (ZoomPoint) this.findViewById(R.id.ptBarbilla);

		mPuntoOjoIzq.setViewToZoom(oldView);
		mPuntoOjoDer.setViewToZoom(oldView);
		mPuntoBoca.setViewToZoom(oldView);
		mPuntoBarbilla.setViewToZoom(oldView);

		// Only the boca and barbilla markers get a type, so the ojo markers keep the default 0 and
		// draw just the circle. setType reruns init, which resets the circle offset, so it must
		// come before setPointCoords.
		mPuntoBoca.setType(ZoomPoint.TIPO_BOCA);
		mPuntoBarbilla.setType(ZoomPoint.TIPO_BARBILLA);

		// start points
		mPuntoOjoIzq.setPointCoords(new PointF(pointOjoIzq[0], pointOjoIzq[1]));
		mPuntoOjoDer.setPointCoords(new PointF(pointOjoDer[0], pointOjoDer[1]));
		mPuntoBoca.setPointCoords(new PointF(pointBoca[0], pointBoca[1]));
		mPuntoBarbilla.setPointCoords(new PointF(pointBarbilla[0],pointBarbilla[1]));
	}
	
	/**
	 * Builds a smart-size banner AdView in code, appends it to the LinearLayout with id banner and
	 * loads one generic request. It must run after setContentView, or findViewById cannot find
	 * that layout.
	 */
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
	
}
