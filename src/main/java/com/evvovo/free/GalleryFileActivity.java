/*
 * Shows the files directly inside the EvvoVo folder as a grid of thumbnails and offers view,
 * share, set-as and delete actions on each one. ImageAdapter draws one cell per entry of mList,
 * which rellenarLista fills, and a tap on a cell opens the context menu. onCreateContextMenu
 * stores that cell's position in mPosition, and onContextItemSelected then runs the chosen action
 * on that entry, so the menu must be built before any action reads mPosition. Deleting rebuilds
 * mList and redraws the grid. Back returns to the activity named in the "caller" extra.
 */
package com.evvovo.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class GalleryFileActivity extends Anuncios
{
    GridView grvFiles;
    /**
     * Names relative to BASE, read by the adapter and by every action. rellenarLista replaces the
     * whole list, and the adapter reads it through this field, so the adapter sees the new list.
     */
    private ArrayList<String> mList;
    /**
     * Computed once when the class loads. Every path here is BASE plus a name from mList, and the
     * trailing slash is what joins the two.
     */
    public static final String BASE =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/EvvoVo/";
    /**
     * Grid position of the cell whose menu was opened last. It is set in onCreateContextMenu.
     */
    private int mPosition;
    private File[] mListFiles;

    private AdView adView;
    private static final String BANNER_ID_1 = "ca-app-pub-0000000000000000/0000000000";

    public class ImageAdapter extends BaseAdapter implements View.OnClickListener
    {
        private Context mContext;
        private String mPath;

        public ImageAdapter(Context c) {
            mContext = c;
            // Fills mList before the grid first calls getCount.
            rellenarLista();
        }

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int position) {
            // Returns the position itself; the actions get the file name from mList instead.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {  // if it's not recycled, initialize some attributes
                imageView = new ImageView(mContext);
                // Square cells a quarter of the screen width wide, e.g. 270 by 270 on a
                // 1080-pixel-wide screen.
                imageView.setLayoutParams(new GridView.LayoutParams(
                        getResources().getDisplayMetrics().widthPixels / 4,
                        getResources().getDisplayMetrics().widthPixels / 4));
                imageView.setAdjustViewBounds(true);
                imageView.setPadding(8, 8, 8, 8);
            } else {
                imageView = (ImageView) convertView;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one eighth of each side to keep thumbnails small, e.g. a 4000 by 3000
            // photo becomes 500 by 375. The "Files not found" entry names no real file, so
            // decodeFile returns null and that cell shows no image.
            options.inSampleSize = 8;
            Bitmap bitmap = BitmapFactory.decodeFile(BASE + mList.get(position), options);

            imageView.setImageBitmap(bitmap);
            // onCreateContextMenu reads this tag back. A recycled view gets its new position here,
            // so the tag matches the cell it now shows.
            imageView.setTag(position);
            imageView.setOnClickListener(this);
            // Registering each cell, together with onClick below, lets a plain tap open the same
            // menu as a long press.
            registerForContextMenu(imageView);
            return imageView;
        }

        @Override
        public void onClick(View v) {
            openContextMenu(v);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean todoOK=true;
        // Every action works on mPosition, which onCreateContextMenu set for the tapped cell.
        switch(item.getItemId())
        {
            case R.id.opc1: doView(); break;
            case R.id.opc2: doShare(); break;
            case R.id.opc3: doAssignToContact(); break;
            case R.id.opc4: doRemove(); break;
            default:
                todoOK = super.onContextItemSelected(item);
                break;
        }
        return todoOK;
    }

    @Override
    public void onBackPressed() {

        try {
            // The "caller" extra must be a fully qualified class name, such as the one
            // OptionsActivity sends. If no class has that name, the exception is only logged and
            // the back press still closes this screen.
            Class<?> caller = Class.forName(this.getIntent().getExtras().getString("caller"));
            Intent i = new Intent(GalleryFileActivity.this, caller);
            startActivity(i);
            overridePendingTransition(R.anim.slide_right, R.anim.transparent_to_alpha);
            finish();


        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Runs even after finish above.
        super.onBackPressed();
    }

    private void doAssignToContact() {
        // Offers a file URI for the selected entry to apps that accept ACTION_ATTACH_DATA, through
        // a chooser titled "Set As".
        Uri sendUri = Uri.fromFile(new File(BASE + mList.get(mPosition)));
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(sendUri, "image/jpg");
        intent.putExtra("mimeType", "image/jpg");
        startActivityForResult(Intent.createChooser(intent, "Set As"), 200);
    }

    private void doRemove() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove...");
        builder.setMessage("Do you want remove this file?");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File f = new File(BASE + mList.get(mPosition));
                f.delete();
                // Rebuilds the list from disk rather than removing one entry, so the grid matches
                // the folder. invalidateViews then redraws the visible cells with their new
                // positions.
                rellenarLista();
                grvFiles.invalidateViews();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    private void doShare() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(BASE + mList.get(mPosition))));
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, "Send..."));
    }

    private void doView() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(BASE + mList.get(mPosition))), "image/*");
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Choose Action");
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.menu_gallery_files, menu);
        // The tag is the Integer set in getView. Unboxing it gives the position that the chosen
        // action will use.
        mPosition = (int)v.getTag();
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Rebuilds mList from the regular files directly in BASE and skips subfolders. Each name is
     * relative to BASE, e.g. ".../EvvoVo/IMG_1.jpg" becomes "IMG_1.jpg". The order is whatever
     * listFiles() returns.
     */
    private void rellenarLista()
    {
        mList = new ArrayList<String>();
        File dirBaseFiles = new File(BASE);
        mListFiles = dirBaseFiles.listFiles();

        // listFiles() returns null when the folder does not exist yet
        if(mListFiles != null)
            for(File f: mListFiles)
                if(!f.isDirectory())
                {
                    String relativePath = dirBaseFiles.toURI().relativize(f.toURI()).getPath();
                    mList.add(relativePath);
                }

        // A single placeholder entry keeps the grid from being empty; it names no real file.
        if(mList.size() == 0)
            mList.add("Files not found");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_file);
        banner();


        grvFiles = (GridView)findViewById(R.id.grvFiles);
        // The adapter's constructor fills mList, so the list exists before the grid draws.
        grvFiles.setAdapter(new ImageAdapter(this));
    }
    /**
     * Builds the banner in code and adds it to the layout's banner container. It must run after
     * setContentView, because it finds that container with findViewById.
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
