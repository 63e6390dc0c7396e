/*
 * Offers the actions that follow an edited photo: save it, share it, set it as something through a
 * chooser, open the saved gallery, take another photo, or return to the first screen. onCreate
 * reads the edited image path from "ruta" and a destination from "destino". doSave writes the
 * image under EvvoVo unless the "guardado" extra says it was already saved. doShare and doAssign
 * both call doSave first, so mPathDestino holds a path before they send it.
 */
package com.evvovo.free;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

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
import java.text.SimpleDateFormat;
import java.util.Date;

public class OptionsActivity extends Anuncios
{

    private String mPathFoto;
    private String mPathDestino;
    private AdView adView;
    private static final String BANNER_ID_1 = "ca-app-pub-0000000000000000/0000000000";
    public void doAssign(View vista)
    {
        // Saving first sets mPathDestino, which the intent below then offers to apps that accept
        // ACTION_ATTACH_DATA.
        doSave();
        Uri sendUri = Uri.fromFile(new File(mPathDestino));
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(sendUri, "image/jpg");
        intent.putExtra("mimeType", "image/jpg");
        startActivityForResult(Intent.createChooser(intent, "Set As"), 200);
    }

    public void doExit(View vista)
    {
        Intent i = new Intent(OptionsActivity.this, FirstActivity.class);
        startActivity(i);
        finish();
    }

    public void doSave()
    {
        // A new timestamped name, IMG_yyyyMMdd_HHmmss.jpg, is built on every call. So each call
        // that writes creates a separate file.
        mPathDestino = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EvvoVo/" + "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        // The "guardado" extra decides between writing a file here and reusing the "destino" path
        // given by the caller.
        if(!this.getIntent().getExtras().getBoolean("guardado") )  //No se ha guardado
        {
            if(this.getIntent().getExtras().getBoolean("union"))  //Se guardan las dos imagenes
            {
                Bitmap mBitmapMod = BitmapFactory.decodeFile(mPathFoto);                                          //La imagen engordada
                Bitmap mBitmapOrig = BitmapFactory.decodeFile(this.getIntent().getExtras().getString("ruta2"));   //La imagen original (sin engordar);

                //Las imagenes tienen que tener la misma altura
                mBitmapMod = Bitmap.createScaledBitmap(mBitmapMod,mBitmapOrig.getWidth(), mBitmapOrig.getHeight(),true);

                // Side-by-side canvas with the original on the left and the edited image on the
                // right, e.g. two 720 by 960 images give 1440 by 960.
                Bitmap mBitmap = Bitmap.createBitmap(mBitmapMod.getWidth() + mBitmapOrig.getWidth(), mBitmapMod.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(mBitmap);
                canvas.drawBitmap(mBitmapOrig, 0, 0, null);
                canvas.drawBitmap(mBitmapMod, mBitmapOrig.getWidth(), 0, null);

                FileOutputStream fos;
                try
                {
                    fos = new FileOutputStream(mPathDestino);
                    // Quality 100 is the highest JPEG setting.
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                //Se salva una imagen
                try
                {
                    File fileIn = new File(mPathFoto);
                    File fileOut = new File(mPathDestino);
                    InputStream in = new FileInputStream(fileIn);
                    OutputStream out = new FileOutputStream(fileOut);

                    byte[] buf = new byte[1024];
                    int len;
                    try
                    {
                        // read returns -1 at end of file, which ends the loop. The bytes are
                        // copied unchanged, so the new file keeps the source's encoding whatever
                        // its .jpg name says.
                        while ((len = in.read(buf)) > 0)
                        {
                            out.write(buf, 0, len);
                        }
                    } finally
                    {
                        // The finally block closes both streams even when a read or write fails.
                        in.close();
                        out.close();
                    }
                }catch (FileNotFoundException ex)
                {
                    Log.e(getPackageName(), "Fail to charge File");
                }catch (IOException e)
                {
                    Log.e(getPackageName(),"Fail to copy File");
                }
            }
            // Asks the media scanner to index the new file so gallery apps list it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mPathDestino))));
        }
        else //se ha guardado
        {
            // Already saved: nothing is written, and the "destino" path is used for sharing or
            // assigning.
            mPathDestino = this.getIntent().getExtras().getString("destino");
        }
    }

    public void doSavedImages(View v)
    {
        Intent intent = new Intent(this, GalleryFileActivity.class);
        // GalleryFileActivity turns this name into a class with Class.forName on back, so its back
        // button opens ResultActivity.
        intent.putExtra("caller", getPackageName() + ".ResultActivity");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left, R.anim.alpha_to_transparent);
        finish();
    }

    public void doShare(View vista)
    {
        // Saving first means the stream below points at a file that doSave has written or been
        // given.
        doSave();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mPathDestino)));
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, "Send..."));
    }

    public void doTakeAnother(View vista)
    {
        Intent i = new Intent(OptionsActivity.this,TakePhotoActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.transparent_to_alpha, R.anim.slide_bottom_to_top);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // super.onBackPressed already finishes this screen; the code then opens ResultActivity
        // explicitly with its own transition.
        Intent i = new Intent(OptionsActivity.this,ResultActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.transparent_to_alpha, R.anim.slide_bottom_to_top);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        banner();

        mPathFoto = getIntent().getExtras().getString("ruta");
        // doSave replaces this value, building a new path unless "guardado" is set.
        mPathDestino = getIntent().getExtras().getString("destino");
    }
    /**
     * Same ad setup as the other screens; it must run after setContentView to find the banner
     * container.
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
