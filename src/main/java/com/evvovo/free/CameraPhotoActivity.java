/*
 * Landscape-locked, full-screen camera screen with capture, retake, accept and camera-switch
 * buttons. A CameraPreview is built in onResume, doRetake and doSwitch, and torn down in onPause,
 * after a capture and before a switch. Each new preview goes in at index 0 of the frame, so the
 * outline and the button bar, brought to front, stay on top of it. mCameraId is shared state: it
 * picks the camera for each new preview and the rotation applied to the captured picture. An
 * orientation listener turns sensor degrees into four orientation codes and rotates the button
 * icons, because the layout itself never rotates.
 */
package com.evvovo.free;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo through the camera preview and writes it to EvvoVo/Temp/Temp.png on external
 * storage. Returns RESULT_OK on accept or RESULT_CANCELED on back, with the launching intent.
 */
public class CameraPhotoActivity extends Activity {
    
    /**
     * Orientation codes stored in mOrientation, which starts at -1 until the first sensor callback
     * sets one of these four.
     */
    private static final int ORIENTATION_PORTRAIT_NORMAL = 1;
    private static final int ORIENTATION_PORTRAIT_INVERTED = 2;
    private static final int ORIENTATION_LANDSCAPE_NORMAL = 3;
    private static final int ORIENTATION_LANDSCAPE_INVERTED = 4;
    /**
     * Recomputed on every sensor callback. It is true when the display's natural orientation is
     * landscape: width is greater than height at rotation 0 or 180, or smaller than height at
     * rotation 90 or 270.
     */
    boolean isRotatedByDefault;
    
    FrameLayout mLayout;
    ImageView mCapture;
    ImageView mRetake;
    ImageView mAccept;
    ImageView mResult;
    ImageView mContorno;
    ImageView mSwitchCamera;
    LinearLayout mLayoutBotones;
    CameraPreview mCameraPreview;
    /**
     * Decoded and rotated bitmaps of the last capture, set in onPictureTaken and recycled in
     * doAccept.
     */
    Bitmap original;
    Bitmap rotated;
    
    private int mOrientation = -1;
    private OrientationEventListener mOrientationEventListener;
    
    /**
     * Either 0 or 1, toggled by doSwitch. Camera 0 gets a 90 degree rotation and camera 1 a 270
     * degree rotation in onPictureTaken.
     */
    private int mCameraId = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        isRotatedByDefault= false; 
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_camera_photo);
        
        mLayoutBotones=(LinearLayout) findViewById(R.id.llBotones);
        mLayout = (FrameLayout) findViewById(R.id.framePhoto);
        mCapture = (ImageView) findViewById(R.id.imgCapture);
        mRetake = (ImageView) findViewById(R.id.imgRetake);
        mAccept = (ImageView) findViewById(R.id.imgAcceptPhoto);
        mContorno = (ImageView) findViewById(R.id.imgContorno);
        mResult = (ImageView) findViewById(R.id.imgPhotoResult);
        mSwitchCamera=(ImageView) findViewById(R.id.imgSwitchCamera);
        // With a single camera the switch button is hidden for good, and the checks for more than
        // one camera in doCapture and doRetake keep it hidden.
        if(Camera.getNumberOfCameras()==1){
        	mSwitchCamera.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	setResult(RESULT_CANCELED, getIntent());
        finish();
    }
    
    @Override
    protected void onPause() {
        super.onPause();        
        // The listener is created in onResume, which always runs before onPause, so it is non-null
        // here.
        mOrientationEventListener.disable();
        // The null check covers the state after a capture, when onPictureTaken has already
        // discarded the preview.
        if (mCameraPreview!=null) {
        	mCameraPreview.stop();
        	mLayout.removeView(mCameraPreview);
        	mCameraPreview=null;
		}

    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mCameraPreview = new CameraPreview(this, mCameraId, CameraPreview.LayoutMode.FitToParent );
        RelativeLayout.LayoutParams previewLayoutParams= new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        // Index 0 places the preview under every other child; the two bringToFront calls keep the
        // outline and buttons above it.
        mLayout.addView(mCameraPreview, 0, previewLayoutParams);
        mContorno.bringToFront();
        mLayoutBotones.bringToFront();
        
        // The listener is created once and reused across resumes. It is enabled only if the
        // device's sensors can report orientation.
        if(mOrientationEventListener == null) {
            mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_GAME) {
                @Override
                public void onOrientationChanged(int orientation) {
                    int lastOrientation = mOrientation;

                    switch (getWindowManager().getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        if (getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels) {
                            isRotatedByDefault = true;
                        } else {
                            isRotatedByDefault = false;
                        }
                        break;
                    case Surface.ROTATION_90:
                    case Surface.ROTATION_270:
                        if (getResources().getDisplayMetrics().widthPixels < getResources().getDisplayMetrics().heightPixels) {
                            isRotatedByDefault = true;
                        } else {
                            isRotatedByDefault  = false;
                        }
                        break;
                    }
                    
                    // Example: on a device that is naturally portrait, sensor reading 270 falls in
                    // [225, 315) and maps to LANDSCAPE_NORMAL, so icons show as drawn. On a device
                    // that is naturally landscape, reading 0 gives LANDSCAPE_NORMAL instead.
                    if(isRotatedByDefault == false) {
                        if(orientation >= 315 || orientation < 45) {
                            if (mOrientation != ORIENTATION_PORTRAIT_NORMAL) {
                                mOrientation = ORIENTATION_PORTRAIT_NORMAL;
                            }
                        } else if(orientation < 315 && orientation >= 225) {
                            if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
                                mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
                            }
                        } else if(orientation < 225 && orientation >= 135) {
                            if (mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
                                mOrientation = ORIENTATION_PORTRAIT_INVERTED;
                            }
                        } else {
                            if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
                            	mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
                            }
                        }
                    } else {
                        if(orientation >= 315 || orientation < 45) {
                            if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
                                mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
                            }
                        } else if(orientation < 315 && orientation >= 225) {
                            if (mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
                                mOrientation = ORIENTATION_PORTRAIT_INVERTED;
                            }
                        } else if(orientation < 225 && orientation >= 135) {
                            if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
                                mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
                            }
                        } else {
                            if (mOrientation != ORIENTATION_PORTRAIT_NORMAL) {
                            	mOrientation = ORIENTATION_PORTRAIT_NORMAL;
                            }
                        }
                    }
                    
                    changeRotation(mOrientation, lastOrientation);
                }
            };
        }    
        
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
        
    }

	/**
	 * The activity is locked to landscape, so the button icons are rotated to follow the device.
	 * Landscape normal uses the icons as drawn, portrait normal turns them 270 degrees, portrait
	 * inverted 90 and landscape inverted 180. Any other value leaves them as they are.
	 */
	private void changeRotation(int orientation, int lastOrientation) {
		
        switch(orientation){                
            case ORIENTATION_PORTRAIT_NORMAL:
                mCapture.setImageDrawable(getRotatedImage(android.R.drawable.ic_menu_camera,270));
                mRetake.setImageDrawable(getRotatedImage(android.R.drawable.ic_menu_revert,270));
                mAccept.setImageDrawable(getRotatedImage(android.R.drawable.ic_menu_save,270));
                mSwitchCamera.setImageDrawable(getRotatedImage(R.drawable.camera_bt_switch,270));
                break;
            case ORIENTATION_PORTRAIT_INVERTED:
                mCapture.setImageDrawable(getRotatedImage(android.R.drawable.ic_menu_camera,90));
                mRetake.setImageDrawable(getRotatedImage(android.R.drawable.ic_menu_revert,90));
                mAccept.setImageDrawable(getRotatedImage(android.R.drawable.ic_menu_save,90));
                mSwitchCamera.setImageDrawable(getRotatedImage(R.drawable.camera_bt_switch,90));
                break;
            case ORIENTATION_LANDSCAPE_NORMAL:
                mCapture.setImageResource(android.R.drawable.ic_menu_camera);
                mRetake.setImageResource(android.R.drawable.ic_menu_revert);
                mAccept.setImageResource(android.R.drawable.ic_menu_save);
                mSwitchCamera.setImageResource(R.drawable.camera_bt_switch);
                break;
            case ORIENTATION_LANDSCAPE_INVERTED:
                mCapture.setImageDrawable(getRotatedImage(android.R.drawable.ic_menu_camera,180));
                mRetake.setImageDrawable(getRotatedImage(android.R.drawable.ic_menu_revert,180));
                mAccept.setImageDrawable(getRotatedImage(android.R.drawable.ic_menu_save,180));
                mSwitchCamera.setImageDrawable(getRotatedImage(R.drawable.camera_bt_switch,180));
                break;
            default:
                break;
        }
    }

	
	/**
	 * Expects original and rotated to have been set by onPictureTaken, which is where the accept
	 * button is made visible. The result is set before finish so the caller receives RESULT_OK.
	 */
	public void doAccept(View v){
		setResult(RESULT_OK, getIntent());
		finish();
		mResult.setImageBitmap(null);
		original.recycle();
		rotated.recycle();
		original=null;
		rotated=null;
		System.gc();
		Runtime.getRuntime().gc();
	}
	
    /**
     * Hides the switch and outline while the picture is taken, then registers mPictureCallback
     * with the preview. The capture work continues in onPictureTaken.
     */
    public void doCapture(View v){
        if(Camera.getNumberOfCameras()>1){
        	mSwitchCamera.setVisibility(View.INVISIBLE);
        }
        mContorno.setVisibility(View.INVISIBLE);
        mCameraPreview.setPictureCallback(mPictureCallback);
    }
    
    private PictureCallback mPictureCallback = new PictureCallback() {
         @Override
         public void onPictureTaken(byte[] data, Camera camera) {
        	 // Freezes the preview so no further frames arrive while the file is written.
        	 mCameraPreview.stopPreview();
        	 try {
        		 // The EvvoVo/Temp directory is not created here. If it is absent, opening the
        		 // stream throws FileNotFoundException, which the catch below only prints.
        		 File path =
        				 new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/EvvoVo/Temp");
        		 File outputFile = new File(path, "Temp.png");
        		 // The raw bytes are written first so that BitmapFactory can decode them from the
        		 // file.
        		 FileOutputStream fos=new FileOutputStream(outputFile);
        		 try {
        			 fos.write(data);
        		 } finally {
        			 fos.close();
        		 }
        		 Log.e(getPackageName(), "onPreviewFrame - wrote bytes: " + data.length);
        		 
        		 original = BitmapFactory.decodeFile(outputFile.getAbsolutePath());
        		 Matrix matrix = new Matrix();
        		 // Camera 0 turns 90 degrees and camera 1 turns 270 degrees. Either way a
        		 // 4000x3000 capture becomes 3000x4000.
        		 if(mCameraId==0)
        			 matrix.postRotate(90);
        		 else if (mCameraId ==1)
        			 matrix.postRotate(270);
        		 rotated = Bitmap.createBitmap(original, 0, 0,original.getWidth(), original.getHeight(), matrix, true); 
        		 // Overwrites the same file with the rotated image as quality-100 JPEG, while the
        		 // file keeps its Temp.png name.
        		 FileOutputStream outStream = new FileOutputStream(outputFile);
        		 rotated.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
        		 outStream.close();
        		 
	       		  mCameraPreview.setVisibility(View.INVISIBLE);
	       	  	  mLayout.removeView(mCameraPreview);
	       	  	  // The preview is dropped after a capture; doRetake builds a new one.
	       	  	  mCameraPreview = null;   

        		 mResult.setVisibility(View.VISIBLE);
        		 // Camera 0 displays the unrotated original. For camera 1 the matrix already holds
        		 // 270 degrees, so adding 270 gives 540, which equals 180, and that bitmap
        		 // replaces rotated for display only.
        		 if(mCameraId==0)
        			 mResult.setImageBitmap(original);
        		 else if (mCameraId==1){
        			 matrix.postRotate(270);
            		 rotated = Bitmap.createBitmap(original, 0, 0,original.getWidth(), original.getHeight(), matrix, true); 
            		 mResult.setImageBitmap(rotated);
        		 }
        		 // Swaps the button set from capturing to reviewing; retake and accept are the
        		 // only actions offered now.
        		 mAccept.setVisibility(View.VISIBLE);
        		 mRetake.setVisibility(View.VISIBLE);
        		 mCapture.setVisibility(View.INVISIBLE);
        		 mLayoutBotones.bringToFront();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
       }
    };
    
    /**
     * Undoes the review state shown after a capture and rebuilds the preview for the same
     * mCameraId, inserted under the outline and buttons as in onResume.
     */
    public void doRetake(View v){

       if(Camera.getNumberOfCameras()>1){
         	mSwitchCamera.setVisibility(View.VISIBLE);
        }
 	  mAccept.setVisibility(View.INVISIBLE);
	  mRetake.setVisibility(View.INVISIBLE);
	  mCapture.setVisibility(View.VISIBLE);
	  mResult.setVisibility(View.INVISIBLE);
      mContorno.setVisibility(View.VISIBLE);
      mCameraPreview=new CameraPreview(this, mCameraId, CameraPreview.LayoutMode.FitToParent );
      RelativeLayout.LayoutParams previewLayoutParams= new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
      mLayout.addView(mCameraPreview, 0, previewLayoutParams);
      mCameraPreview.setVisibility(View.VISIBLE);
      mContorno.bringToFront();
      mLayoutBotones.bringToFront();
       
    }
    
    /**
     * Needs a live mCameraPreview. doCapture hides the switch button before onPictureTaken
     * discards the preview, so the switch cannot be pressed during review. The old preview is
     * stopped before the other camera is opened.
     */
    public void doSwitch(View v){
    	mCameraPreview.stop();
    	mLayout.removeView(mCameraPreview);
    	mCameraPreview=null;
    	if (mCameraId==0){
    		mCameraPreview = new CameraPreview(this, 1, CameraPreview.LayoutMode.FitToParent );
    		mCameraId=1;
    	}else if (mCameraId==1){
    		mCameraPreview = new CameraPreview(this, 0, CameraPreview.LayoutMode.FitToParent );
    		mCameraId=0;
    	}
        RelativeLayout.LayoutParams previewLayoutParams= new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        mLayout.addView(mCameraPreview, 0, previewLayoutParams);
        mContorno.bringToFront();
        mLayoutBotones.bringToFront();
    }
    
    /**
     * Decodes the resource, rotates it by rotacion degrees and wraps it in a new drawable on each
     * call. With 90 or 270 the sides swap, so a 48x32 icon becomes 32x48.
     */
    private Drawable getRotatedImage(int drawableImage, int rotacion) {  
    	Bitmap original=BitmapFactory.decodeResource(getResources(),drawableImage);
    	Matrix matrix = new Matrix();
    	matrix.postRotate(rotacion);
    	Bitmap rotated = Bitmap.createBitmap(original, 0, 0,original.getWidth(), original.getHeight(), matrix, true);    	
        return new BitmapDrawable(getResources(), rotated);
    }
}
