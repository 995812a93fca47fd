/*
 * Shows a dialog whose ViewPager holds share cards for one song, and shares the card the user
 * picks as an image. The constructor builds and shows the dialog at once. On a share click the
 * card view is drawn into the bitmap field, share writes that bitmap as a PNG in the app cache,
 * and shareImage sends it through a chooser with a text built from string resources. Both
 * callbacks dismiss the dialog.
 */
package com.telsalor.player.Helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.telsalor.player.Adapters.shareViewPageAdapter;
import com.telsalor.player.R;
import com.telsalor.player.Services.MediaPlayerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class share_helper {
    private Bitmap bitmap;
    private Context context;
    /**
     * Assigned before show, so the adapter callbacks that dismiss it can only run once it is
     * non-null.
     */
    private AlertDialog alerta;

    public share_helper(MediaPlayerService.CurrentSong song,Context context){
        this.context = context;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ViewPager viewPager = new ViewPager(context);


        viewPager.setAdapter(new shareViewPageAdapter(context, song, new shareViewPageAdapter.onClickListener() {
            @Override
            public void onShareClick(View v,MediaPlayerService.CurrentSong song) {
                v.setDrawingCacheEnabled(true);
                v.buildDrawingCache();

                // The card must already have a non-zero width and height, since
                // Bitmap.createBitmap rejects a zero size; the field carries the result to share.
                bitmap = Bitmap.createBitmap(v.getWidth(),  v.getHeight(),  Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Drawable bgDrawable =v.getBackground();
                if (bgDrawable!=null) {
                    //has background drawable, then draw it on the canvas
                    bgDrawable.draw(canvas);
                }else{
                    //does not have background drawable, then draw black background on the canvas
                    canvas.drawColor(Color.BLACK);
                }
                // Lays the view out from the origin at its measured size, so draw paints it at the
                // canvas's top-left over the background drawn first.
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                v.draw(canvas);

                share(song);

                alerta.dismiss();
            }

            @Override
            public void onCancel() {
                alerta.dismiss();
            }
        }));
        builder.setView(viewPager);
        alerta = builder.create();
        // A transparent window background leaves only the pager content visible.
        alerta.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alerta.show();
    }

    private void share(MediaPlayerService.CurrentSong song) {
        // Every share writes the same images/shared_image.png and replaces the previous one;
        // mkdirs just returns false when the folder already exists.
        File cachePath = new File(context.getCacheDir(), "images");
        cachePath.mkdirs();
        File photo = new File(cachePath, "shared_image.png");

        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(photo);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.flush();
            stream.close();
        }catch (IOException e){}


        shareImage(photo.getPath(),song);
    }

    private void shareImage(String filePath,MediaPlayerService.CurrentSong song) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uris.add(FileProvider.getUriForFile(context, "com.telsalor.player.provider", new File(filePath)));
        }else{
            uris.add(Uri.fromFile(new File(filePath)));
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        shareIntent.setType("image/*");
        // Podcasts get the podcast name and RSS feed with parts P1 to P4; other songs get the song
        // name with P1, P2 and P4 only.
        if (song.isPodCast())
            shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.ShareMessegeP1)+" "+song.getPodCastName()+" "+context.getString(R.string.ShareMessegeP2)+" "+context.getString(R.string.ShareMessegeP3)+" "+song.getRSSFeed()+" "+context.getString(R.string.ShareMessegeP4));
        else
            shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.ShareMessegeP1)+" "+song.getName()+" "+context.getString(R.string.ShareMessegeP2)+" "+context.getString(R.string.ShareMessegeP4));
        context.startActivity(Intent.createChooser(shareIntent,context.getString(R.string.ShareTittle)));

    }
}
