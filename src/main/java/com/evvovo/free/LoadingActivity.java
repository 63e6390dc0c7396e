/*
 * Loads the working photo in the background and scales it to fit the screen while a frame
 * animation plays. It then either finds face points or passes given points on to the editing view.
 * onCreate reads the "orden" extra, allocates the four point arrays and starts MyAsyncTask.
 * doInBackground decodes the photo and runs the chosen step, and onPostExecute starts the next
 * screen on the main thread. Points travel between screens in screen coordinates, with the bitmap
 * centred horizontally, so one step adds a horizontal offset and the other removes it.
 */
package com.evvovo.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Shows a frame animation while a background task loads EvvoVo/Temp/Temp.png. The "orden" extra
 * picks the task: "cargarPuntos" finds the face points, "cargarEngordar" runs the aging step. The
 * activity then moves on.
 */
public class LoadingActivity extends Activity
{
    ImageView imgAnimation;
    AnimationDrawable frameAnimation;
    String mOrden = null;
    private AdView adView;
    private static final String BANNER_ID_1 = "ca-app-pub-0000000000000000/1111111111";

    /**
     * Each array holds an x, y pair in screen pixels. cargarPuntosBase fills them in place, and
     * onPostExecute sends them as the extras ojoIzq, ojoDer, boca and barbilla.
     */
    float [] mPuntoOjoIzq,mPuntoOjoDer,mPuntoBoca,mPuntoBarbilla;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        banner();

        imgAnimation = (ImageView) findViewById(R.id.imgAnimation);
        imgAnimation.setImageResource(R.drawable.animationloading);
        frameAnimation = (AnimationDrawable) imgAnimation.getDrawable();

        mOrden = this.getIntent().getExtras().getString("orden");

        // Allocated here, so each array reads (0, 0) until a step writes it.
        mPuntoOjoIzq = new float[2];
        mPuntoOjoDer = new float[2];
        mPuntoBoca = new float[2];
        mPuntoBarbilla = new float[2];


        MyAsyncTask tarea = new MyAsyncTask();
        tarea.execute(mOrden);

        // Starting the animation is posted to the view's queue so it runs after the view is
        // attached and laid out.
        imgAnimation.post(new Runnable() {
            public void run() {
                frameAnimation.start();
            }
        });

    }

    private class MyAsyncTask extends AsyncTask<String,Void,Void>
    {
        private Bitmap mBitmap;

        @Override
        protected Void doInBackground(String... params)
        {
            mBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/EvvoVo/Temp/Temp.png");
            //Para ahorro memoria. Si la imagen ocupa mucho se escala.
            float [] medidas;
            // Sizes are first multiplied by scaledDensity, then fitted to the screen by
            // escalarImg. For example, an 800 by 600 file at scaledDensity 2 asks for 1600 by
            // 1200.
            medidas = escalarImg(mBitmap.getWidth() * getResources().getDisplayMetrics().scaledDensity, mBitmap.getHeight() * getResources().getDisplayMetrics().scaledDensity);
            mBitmap = Bitmap.createScaledBitmap(mBitmap, (int)medidas[0], (int)medidas[1], true);

            // FaceDetector only accepts RGB_565 bitmaps, hence the copy; passing true makes the
            // copy mutable.
            mBitmap = mBitmap.copy(Bitmap.Config.RGB_565, true);

            // Any other "orden" value only loads and scales the image, and onPostExecute then
            // starts nothing.
            if(params[0].equals("cargarPuntos"))
                cargarPuntosBase();
            else if(params[0].equals("cargarEngordar"))
                cargarEngordar();

            return null;
        }

        /**
         * Fits a width and height inside the screen while keeping their ratio, dividing both by
         * the larger of the two size factors. For example, on a 1080 by 1920 screen, 2160 by 1440
         * gives factors 2 and 0.75, so the result is 1080 by 720. Sizes that already fit come back
         * unchanged, so this never enlarges.
         */
        public float [] escalarImg(float anchoRecibido,float altoRecibido )
        {
            float factorAncho=0,factorAlto=0;

            factorAncho = anchoRecibido / getResources().getDisplayMetrics().widthPixels;
            factorAlto  = altoRecibido  / getResources().getDisplayMetrics().heightPixels;

            if(anchoRecibido > getResources().getDisplayMetrics().widthPixels ||   altoRecibido  > getResources().getDisplayMetrics().heightPixels )
            {
                if(factorAncho > factorAlto)
                {
                    anchoRecibido = getResources().getDisplayMetrics().widthPixels;
                    altoRecibido /= factorAncho;
                }
                else
                {
                    altoRecibido = getResources().getDisplayMetrics().heightPixels;
                    anchoRecibido /= factorAlto;
                }
            }

            float [] medidas = {anchoRecibido,altoRecibido };
            return medidas;
        }

        private void cargarEngordar()
        {
            // Half the free screen width beside the centred bitmap, e.g. (1080 - 720) / 2 = 180.
            // It must come from the same scaled width as when the points were made, or the points
            // shift sideways.
            int xTranslate = (LoadingActivity.this.getResources().getDisplayMetrics().widthPixels - mBitmap.getWidth()) / 2;

            // The incoming points replace the arrays allocated in onCreate.
            mPuntoOjoIzq = getIntent().getExtras().getFloatArray("ojoIzq");
            mPuntoOjoDer = getIntent().getExtras().getFloatArray("ojoDer");
            mPuntoBoca = getIntent().getExtras().getFloatArray("boca");
            mPuntoBarbilla = getIntent().getExtras().getFloatArray("barbilla");

            EditPhotoView epv = new EditPhotoView(LoadingActivity.this);

            // Subtracting xTranslate turns a screen x into a bitmap x, e.g. 500 becomes 320 with
            // an offset of 180. y is used as it is.
            PointF puntoOjoIzq = new PointF(mPuntoOjoIzq[0] - xTranslate , mPuntoOjoIzq[1]);
            PointF puntoOjoDer = new PointF(mPuntoOjoDer[0] - xTranslate, mPuntoOjoDer[1]);
            PointF puntoBoca = new PointF(mPuntoBoca[0] - xTranslate, mPuntoBoca[1]);
            PointF puntoBarbilla = new PointF(mPuntoBarbilla[0] - xTranslate, mPuntoBarbilla[1]);

            // Only the four bitmap-space points go to envejecer; this method uses mBitmap just for
            // its width.
            epv.envejecer(puntoOjoIzq,puntoOjoDer,puntoBoca,puntoBarbilla);
        }

        private void cargarPuntosBase()
        {
            // The detector looks for at most one face, so count ends up 0 or 1.
            int noOfFaces = 1;
            FaceDetector.Face[] faces = new FaceDetector.Face[noOfFaces];
            int count=0;

            PointF eyescenter=new PointF();
            float eyesdist;

            int[] fpx = null;
            int[] fpy = null;

            try
            {
                FaceDetector fd = new FaceDetector(mBitmap.getWidth(), mBitmap.getHeight(), noOfFaces);
                count = fd.findFaces(mBitmap, faces);
            }
            catch (Exception e)
            {
                // If the detector cannot run, the method returns before the fallback below, so the
                // arrays keep the zeros set in onCreate.
                Log.e("adv", "setFace(): "+e.toString());
                return;
            }

            // check if we detect any faces
            if (count>0)
            {
                for (int i = 0; i<count; i++)
                {
                    try
                    {
                        faces[i].getMidPoint(eyescenter);

                        fpx[i]=(int)eyescenter.x;
                        fpy[i]=(int)eyescenter.y;
                    }
                    catch (Exception e){
                        Log.e("adv", "setFace(): face "+i+": "+e.toString());
                    }
                }
            }

            // Places the markers from the eye midpoint and the eye distance d: the eyes sit at x
            // minus and plus d/2, the mouth d below, the chin 2d below, and each x is shifted by
            // xTranslate into screen space. For example, midpoint (360, 400), d = 100 and an
            // offset of 180 give eyes at x 490 and 590, the mouth at (540, 500) and the chin at
            // (540, 600).
            for (int i = 0; i<count; i++)
            {
                try
                {
                    faces[i].getMidPoint(eyescenter);
                    eyesdist = faces[i].eyesDistance();

                    int xTranslate = (getResources().getDisplayMetrics().widthPixels - mBitmap.getWidth()) / 2;

                    mPuntoOjoIzq[0] = xTranslate + (eyescenter.x - (eyesdist/2));
                    mPuntoOjoIzq[1] = eyescenter.y;

                    mPuntoOjoDer[0] = xTranslate + (eyescenter.x + (eyesdist/2));
                    mPuntoOjoDer[1] = eyescenter.y;

                    mPuntoBoca[0] = xTranslate + eyescenter.x;
                    mPuntoBoca[1] = eyescenter.y + eyesdist;

                    mPuntoBarbilla[0] = xTranslate + eyescenter.x;
                    mPuntoBarbilla[1] = eyescenter.y + 2*eyesdist;

                    Log.e("adv","setFace(): face "+i+": confidence = "+faces[i].confidence()
                            +", eyes distance = "+faces[i].eyesDistance()
                            +", pose = ("+faces[i].pose(FaceDetector.Face.EULER_X)
                            +","+faces[i].pose(FaceDetector.Face.EULER_Y)
                            +","+faces[i].pose(FaceDetector.Face.EULER_Z)
                            +"), eyes midpoint = ("+eyescenter.x+","+eyescenter.y+")");
                }
                catch (Exception e)
                {

                }
            }


                // With no face, a default layout is used: the midpoint at half the width and a
                // third of the height, and an eye distance of a quarter of the width. For example,
                // a 720 by 1080 bitmap gives midpoint (360, 360) and d = 180, so the chin lands at
                // y = 720.
                if(count == 0)
                {
                    int xTranslate = (getResources().getDisplayMetrics().widthPixels - mBitmap.getWidth()) / 2;

                    //Si no hay cara se generan unas coordenadas a mano.
                    eyescenter.x = mBitmap.getWidth()/2;
                    eyescenter.y = mBitmap.getHeight()/3;

                    eyesdist = mBitmap.getWidth()/4;

                        mPuntoOjoIzq[0] = xTranslate + (eyescenter.x - (eyesdist/2));
                        mPuntoOjoIzq[1] = eyescenter.y;

                        mPuntoOjoDer[0] = xTranslate + (eyescenter.x + (eyesdist/2));
                        mPuntoOjoDer[1] = eyescenter.y;

                        mPuntoBoca[0] = xTranslate + eyescenter.x;
                        mPuntoBoca[1] = eyescenter.y + eyesdist;

                        mPuntoBarbilla[0] = xTranslate + eyescenter.x;
                        mPuntoBarbilla[1] = eyescenter.y + 2*eyesdist;
                }

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Skips starting the next screen when the user has already left with back, which calls
            // finish.
            if (isFinishing())
                return;

            if(mOrden.equals("cargarPuntos"))
            {
                Intent i = new Intent(LoadingActivity.this,PlaceMarkersActivity.class);

                // These keys are the ones cargarEngordar reads on the later "cargarEngordar" pass.
                i.putExtra("ojoIzq",mPuntoOjoIzq);
                i.putExtra("ojoDer",mPuntoOjoDer);
                i.putExtra("boca",mPuntoBoca);
                i.putExtra("barbilla",mPuntoBarbilla);

                startActivity(i);
                finish();
            }
            else if(mOrden.equals("cargarEngordar"))
            {
                // The result screen gets no extras here.
                Intent i = new Intent(LoadingActivity.this,ResultActivity.class);
                startActivity(i);
                finish();
            }

        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Needs setContentView to have run first, since it finds the banner container with
     * findViewById.
     */
    public void banner(){
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(BANNER_ID_1);

        LinearLayout layout = (LinearLayout)findViewById(R.id.banner);
        layout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

}
