package com.evvovo.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows EvvoVo/Temp/Temp.png scaled and placed as LoadingActivity measures the points on it:
 * scaled by scaledDensity, fitted to the screen, drawn at x = (screen width - bitmap width) / 2,
 * y = 0. envejecer writes the two aged variants, TempOld.png and TempXLOld.png, beside it.
 */
public class EditPhotoView extends View {

	private String mPath = Environment.getExternalStorageDirectory() + "/EvvoVo/Temp";
	private Bitmap mBitmap;
	private int mXTranslate;

	public EditPhotoView(Context context) {
		super(context);
		init();
	}

	public EditPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/** Scales as LoadingActivity's escalarImg does. */
	private void init() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Bitmap foto = BitmapFactory.decodeFile(mPath + "/Temp.png");
		float ancho = foto.getWidth() * dm.scaledDensity;
		float alto = foto.getHeight() * dm.scaledDensity;
		float factorAncho = ancho / dm.widthPixels;
		float factorAlto = alto / dm.heightPixels;
		if (ancho > dm.widthPixels || alto > dm.heightPixels) {
			if (factorAncho > factorAlto) {
				ancho = dm.widthPixels;
				alto /= factorAncho;
			} else {
				alto = dm.heightPixels;
				ancho /= factorAlto;
			}
		}
		mBitmap = Bitmap.createScaledBitmap(foto, (int) ancho, (int) alto, true);
		mXTranslate = (dm.widthPixels - mBitmap.getWidth()) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, mXTranslate, 0, null);
	}

	/**
	 * The points are in the scaled bitmap's coordinates. The face is laid out from them in its own
	 * frame: origin between the eyes, x along the eye line, y down the face, d the eye distance.
	 */
	public void envejecer(PointF ojoIzq, PointF ojoDer, PointF boca, PointF barbilla) {
		float dx = ojoDer.x - ojoIzq.x;
		float dy = ojoDer.y - ojoIzq.y;
		float d = (float) Math.hypot(dx, dy);
		float cx = (ojoIzq.x + ojoDer.x) / 2;
		float cy = (ojoIzq.y + ojoDer.y) / 2;
		Matrix cara = new Matrix();
		cara.setRotate((float) Math.toDegrees(Math.atan2(dy, dx)));
		cara.postTranslate(cx, cy);
		// Depth of mouth and chin below the eye line, along the face's y axis.
		float ejeX = d == 0 ? 0 : -dy / d;
		float ejeY = d == 0 ? 1 : dx / d;
		float alturaBoca = (boca.x - cx) * ejeX + (boca.y - cy) * ejeY;
		float alturaBarbilla = (barbilla.x - cx) * ejeX + (barbilla.y - cy) * ejeY;

		guardar(envejecer(cara, d, alturaBoca, alturaBarbilla, 1), "/TempOld.png");
		guardar(envejecer(cara, d, alturaBoca, alturaBarbilla, 2), "/TempXLOld.png");
	}

	/** Ages a copy of the photo; nivel 2 is stronger than 1 and has more lines. */
	private Bitmap envejecer(Matrix cara, float d, float boca, float barbilla, int nivel) {
		Bitmap viejo = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(viejo);

		// Faded, greyer skin inside the face's oval.
		Path ovalo = new Path();
		ovalo.addOval(new RectF(-1.1f * d, -1.3f * d, 1.1f * d, barbilla), Path.Direction.CW);
		ovalo.transform(cara);
		ColorMatrix tono = new ColorMatrix();
		tono.setSaturation(1 - 0.35f * nivel);
		float k = 1 - 0.1f * nivel;
		float o = 18 * nivel;
		tono.postConcat(new ColorMatrix(new float[] {
				k, 0, 0, 0, o,
				0, k, 0, 0, o,
				0, 0, k, 0, o * 0.8f,
				0, 0, 0, 1, 0 }));
		Paint piel = new Paint(Paint.FILTER_BITMAP_FLAG);
		piel.setColorFilter(new ColorMatrixColorFilter(tono));
		canvas.save();
		canvas.clipPath(ovalo);
		canvas.drawBitmap(mBitmap, 0, 0, piel);
		canvas.restore();

		Paint arruga = new Paint(Paint.ANTI_ALIAS_FLAG);
		arruga.setStyle(Paint.Style.STROKE);
		arruga.setStrokeCap(Paint.Cap.ROUND);
		arruga.setStrokeWidth(Math.max(1, d / 50) * (1 + 0.5f * nivel));
		arruga.setColor(Color.argb(50 + 50 * nivel, 70, 45, 30));
		canvas.concat(cara);

		// Lines across the forehead.
		for (int i = 0; i < 1 + 2 * nivel; i++) {
			float y = -d * (0.5f + 0.12f * i);
			linea(canvas, arruga, -0.55f * d, y, 0, y - 0.08f * d, 0.55f * d, y);
		}
		// Chin: creases between mouth and chin.
		for (int i = 0; i < nivel; i++) {
			float y = boca + (barbilla - boca) * (0.45f + 0.2f * i);
			linea(canvas, arruga, -0.25f * d, y, 0, y + 0.1f * d, 0.25f * d, y);
		}
		// The rest on both sides of the face, drawn on the right and mirrored.
		for (int lado = -1; lado <= 1; lado += 2) {
			canvas.save();
			canvas.scale(lado, 1);
			// Crow's feet fanned out from the outer eye corner.
			for (int i = 0; i <= 2 * nivel; i++) {
				double a = -0.5 + i / (2.0 * nivel);
				canvas.drawLine(0.8f * d, 0, 0.8f * d + 0.25f * d * (float) Math.cos(a),
						0.25f * d * (float) Math.sin(a), arruga);
			}
			// Bags under the eye.
			for (int i = 0; i < nivel; i++) {
				float y = 0.05f * d + 0.08f * d * i;
				canvas.drawArc(new RectF(0.3f * d, y, 0.7f * d, y + 0.22f * d), 20, 140, false, arruga);
			}
			// Folds from the nose to the mouth corner, and for the extra old down to the chin.
			linea(canvas, arruga, 0.18f * d, 0.55f * boca, 0.42f * d, 0.75f * boca, 0.32f * d, boca + 0.08f * d);
			if (nivel > 1) {
				float menton = barbilla - boca;
				linea(canvas, arruga, 0.33f * d, boca + 0.1f * d, 0.37f * d, boca + 0.35f * menton, 0.3f * d, boca + 0.6f * menton);
			}
			canvas.restore();
		}
		return viejo;
	}

	private static void linea(Canvas canvas, Paint paint, float x1, float y1, float cx, float cy, float x2, float y2) {
		Path path = new Path();
		path.moveTo(x1, y1);
		path.quadTo(cx, cy, x2, y2);
		canvas.drawPath(path, paint);
	}

	private void guardar(Bitmap bitmap, String nombre) {
		try {
			FileOutputStream fos = new FileOutputStream(mPath + nombre);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			Log.e("EditPhotoView", "Fail to save " + nombre, e);
		}
	}
}
