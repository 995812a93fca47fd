/*
 * Shows the current track full screen and lets the user control playback with buttons and with
 * swipes and taps on a gesture overlay. create() inflates the layout, wires the listeners and
 * builds a ServiceManager; its connected callback syncs the play and play-mode buttons and then
 * registers a song-change listener. Each song change updates the text fields and passes the
 * artwork to changeAlbumArt, which slides the covers in a direction chosen from the previous and
 * new playlist positions. The fields oldPosition, oldAlbum and old_Image carry state from one song
 * change to the next, and state records which of three play modes the mode button shows.
 */
package com.telsalor.player.Activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.telsalor.player.Helpers.share_helper;
import com.telsalor.player.Objects.Behavior_values;
import com.telsalor.player.Objects.Song;
import com.telsalor.player.R;
import com.telsalor.player.Services.MediaPlayerService.CurrentSong;
import com.telsalor.player.Services.MediaPlayerService.OnSongChangePlayerListener;
import com.telsalor.player.Services.ServiceManager;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class Player_view_fullscreen extends AppCompatActivity implements OnClickListener {
    /**
     * True only between onStart and onStop; it is public and static, so it can be read without an
     * instance.
     */
    static public boolean isRunning = false;
    /**
     * Touch-down (1) and touch-up (2) coordinates of the last gesture on the overlay.
     */
    private float x1, x2;
    private float y1, y2;
    /**
     * Absolute horizontal (c1) and vertical (c2) travel between touch-down and touch-up, used to
     * tell swipes from taps.
     */
    private float c1, c2;
    /**
     * Time of the previous touch-up with no horizontal travel, used to detect two quick taps.
     */
    private long lastTouchUpTime = 0;
    /**
     * Set once a tap pair has fired play, so that a third quick tap starts a new pair instead of
     * firing again.
     */
    private boolean clicked = false;
    private ServiceManager mServiceManager;
    private CardView cvAlbumArtBehind;
    private ImageView AlbumArt, AlbumArtBehind;
    private CardView cvAlbumArt;
    private ImageView albumArtBlur;
    private Button btplay, btnext, btprv, shuffle, back;
    private TextView artistname, name, album;
    private CurrentSong currentSong;
    /**
     * Limits forced playback to the first connection, so a later connection made when create()
     * runs again does not restart it.
     */
    private boolean firstOpen = true;
    private GestureOverlayView gestureOverlayView;
    private boolean landscape = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        Glide.get(this).clearMemory();
        if (mServiceManager != null) {
            mServiceManager.disconect(false, false, false, true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        create();
    }

    @Override
    public void onStart() {
        super.onStart();
        isRunning = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isRunning = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        finish();
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(45);
    }

    int time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the system is recreating this activity, so it closes
        // instead of rebuilding and the screen only ever starts fresh.
        if (savedInstanceState != null) {
            finish();
        } else create();

    }

    private void create() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player_view_fullscreen);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.rgb(0, 0, 0));
            getWindow().setStatusBarColor(Color.rgb(0, 0, 0));
        }

        cvAlbumArt = findViewById(R.id.cvAlbumArt);
        cvAlbumArtBehind = findViewById(R.id.cvAlbumArtBehind);
        artistname = findViewById(R.id.Artistname);
        name = findViewById(R.id.name);
        album = findViewById(R.id.album);
        AlbumArt = findViewById(R.id.Albumart);
        AlbumArtBehind = findViewById(R.id.AlbumartBehind);
        albumArtBlur = findViewById(R.id.albumArtBlur);

        btplay = findViewById(R.id.btplay);
        btnext = findViewById(R.id.btnxt);
        btprv = findViewById(R.id.btprv);
        back = findViewById(R.id.back);
        shuffle = findViewById(R.id.shuffle);
        // These buttons all route through this activity's onClick, which switches on the view ID.
        btprv.setOnClickListener(this);
        btnext.setOnClickListener(this);
        btplay.setOnClickListener(this);
        back.setOnClickListener(this);
        shuffle.setOnClickListener(this);
        // currentSong stays null until the first onChangeSong callback, so a share before then
        // passes null.
        Button bt = findViewById(R.id.btShare);
        bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new share_helper(currentSong, Player_view_fullscreen.this);
            }
        });
        // This instance is replaced by the one built below. The touch listener reads the field at
        // touch time, so it uses whichever manager is current.
        mServiceManager = new ServiceManager();
        gestureOverlayView = findViewById(R.id.gesture_player);
        gestureOverlayView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        gestureOverlayView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent touchevent) {
                switch (touchevent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Records the start point; the UP case below measures against it.
                        x1 = touchevent.getX();
                        y1 = touchevent.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        x2 = touchevent.getX();
                        y2 = touchevent.getY();
                        c1 = Math.abs(x1 - x2);
                        c2 = Math.abs(y1 - y2);

                        // Counts as a horizontal swipe when horizontal travel outweighs vertical
                        // travel by this ratio. Example: down at (500,300) and up at (200,400)
                        // give c1=300 and c2=100; the ratio 3 passes, and x1-x2=300 exceeds 200,
                        // so next is called. With c2=0 the ratio is Infinity and passes, unless c1
                        // is also 0: then 0/0 is NaN and the test fails.
                        if (c1 / c2 > 0.85090352453) {
                            // The finger moved right by more than 200 px, so the swipe goes to the
                            // previous track through realPrv.
                            if (x1 - x2 < -200) {
                                //Direita

                                mServiceManager.realPrv();
                            }
                            if (x1 - x2 > 200) {
                                //Esquerda

                                mServiceManager.nxt();
                            }

                        }
                        // Zero horizontal travel counts as a tap, and two taps within 500 ms
                        // toggle play. Example: taps at 0 and 300 ms make the second one call play
                        // and set clicked. A third tap at 600 ms finds clicked true, so it only
                        // records its time and clears the flag.
                        if (x1 - x2 == 0) {
                            long clickTime = System.currentTimeMillis();
                            if (clicked || clickTime - lastTouchUpTime >= 500) {
                                lastTouchUpTime = clickTime;
                                clicked = false;
                            } else {
                                //É um click
                                lastTouchUpTime = clickTime;
                                clicked = true;
                                mServiceManager.play();

                            }
                        }
                        break;
                    }

                }
                // Returning false lets the overlay's own touch handling run as well.
                return false;
            }


        });
        mServiceManager = new ServiceManager(this, new ServiceManager.OnConnectedListener() {
            @Override
            public void connected() {
                // A null player closes the screen, but the rest of this callback still runs in the
                // same call.
                if (mServiceManager.isPlayerNull()) finish();
                if (firstOpen) {
                    // Starts playback once, on the first open only, if nothing is playing.
                    if (!mServiceManager.isPlaying()) mServiceManager.mustPlay();
                    firstOpen = false;
                }
                // Only the play icon is set here; the pause icon comes later from
                // onChangePlayerStatus.
                if (!mServiceManager.isPlaying())
                    btplay.setBackgroundResource(R.drawable.play_mp_dark);
                // Maps the service mode to state: cycling wins over shuffle (0), shuffle alone
                // gives 1 and neither gives 2. onClick uses the same encoding.
                if (mServiceManager.isCycling()) {
                    shuffle.setBackgroundResource(R.drawable.cicleo_on_dark);
                    state = 0;
                } else {
                    if (mServiceManager.isShuffle()) {
                        shuffle.setBackgroundResource(R.drawable.shuffleon_mp_dark);
                        state = 1;
                    } else {
                        shuffle.setBackgroundResource(R.drawable.shuffleoff_mp_dark);
                        state = 2;
                    }
                }
                // Registered after the buttons are synced, so song updates arrive with the mode
                // already shown.
                setOnChangeSongListener();
            }
        });


    }

    /**
     * Shows a two-button dialog. The buttons are rewired after show() because getButton returns
     * them only once the dialog is built. Replacing their click listeners removes the automatic
     * dismiss, so each handler opens a follow-up dialog and then dismisses this one itself.
     */
    public void PedirEmNamoro() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Namora comigo, Princesa?");
        builder.setMessage("" +
                "Todos esses dias que tive o privilégio de te-la em minha vida, experimentei algo lindo que " +
                "me surpreendeu e consegui encher minha vida de alegria.\n" +
                "   A verdade e que assim como nós, a vida é uma loucura. " +
                "A vida é cheia de incertezas, mas, nesse mar de incertezas, eu tenho uma certeza, que é que quero te-la comigo.\n" +
                "   Então, me dá o privilégio de pode-la chamar de namorada?");


        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(null);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        alertDialog.show();
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Deu();
                alertDialog.dismiss();
            }
        });
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NãoDeu();
                alertDialog.dismiss();
            }
        });


    }

    /**
     * Follow-up dialog for the negative button: a single message with no buttons.
     */
    public void NãoDeu() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Ops");
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(null);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        alertDialog.show();

    }

    /**
     * Follow-up dialog for the positive button: a single message with no buttons.
     */
    public void Deu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Então farei de tudo em mim para te fazer tão feliz quanto você merece.");
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(null);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        alertDialog.show();

    }

    private void setOnChangeSongListener() {
        // Registers through the fullscreen-specific setter on the current manager; each callback
        // below runs per playback event.
        mServiceManager.setOnChangeSongPlayerListener_fullscreen(new OnSongChangePlayerListener() {
            @Override
            public void onChangeSong(CurrentSong song) {
                currentSong = song;
                name.setText(currentSong.getName());
                album.setText(currentSong.getAlbum());
                artistname.setText(currentSong.getArtist());
                Bitmap image = null;
                boolean keep_album_art_on_UI = true;
                // oldPosition starts at the -10000 sentinel. The first song copies its own
                // position, so it counts as unchanged and slides right.
                if (oldPosition < 0)
                    oldPosition = currentSong.getPos();
                // Podcast art is loaded directly and skips changeAlbumArt, so old_Image and
                // oldAlbum are not updated on this path.
                if (currentSong.isPodCast()) {
                    image = currentSong.getImgURL();
                    // A missing podcast image falls back to the bundled placeholder, and the
                    // background view is filled only when a real image exists.
                    if (image == null) {
                        image = BitmapFactory.decodeResource(Player_view_fullscreen.this.getResources(), R.drawable.album_big);
                    } else {
                        Glide.with(Player_view_fullscreen.this).load(image).into(albumArtBlur);
                    }
                    Glide.with(Player_view_fullscreen.this).load(image).into(AlbumArt);
                } else {
                    image = currentSong.getAlbumArtImg();
                    if (image == null) {
                        image = BitmapFactory.decodeResource(Player_view_fullscreen.this.getResources(), R.drawable.album_big);
                        // Without real art, the placeholder is shown but the blurred background is
                        // cleared instead of blurring the placeholder.
                        keep_album_art_on_UI = false;
                    }
                    //Verifica se aconteceu uma mudanca de musica
                    //Se a mudanca nao foi uma mudanca linear
                    if (oldPosition != currentSong.getPos()) {
                        // Slides left when position 0 wraps back to the last track, or when the
                        // position goes down from any track except the last. Since && binds
                        // tighter than ||, each side is one case. With 10 tracks: 0→9 goes left,
                        // 5→4 goes left, 9→0 goes right (forward wrap) and 4→5 goes right.
                        if (oldPosition == 0 && currentSong.getPos() == currentSong.getPlaylistSize() - 1 || oldPosition > currentSong.getPos() && (oldPosition != currentSong.getPlaylistSize() - 1)) {
                            changeAlbumArt(image, currentSong.getSong(), false, keep_album_art_on_UI);
                        } else {
                            changeAlbumArt(image, currentSong.getSong(), true, keep_album_art_on_UI);
                        }
                    } else {
                        // Same position as before, such as the first song or a replay, slides
                        // right.
                        changeAlbumArt(image, currentSong.getSong(), true, keep_album_art_on_UI);
                    }
                }
                // Saved so the next change can be compared with this one.
                oldPosition = currentSong.getPos();
            }

            @Override
            public void onChangeCycle(Boolean status) {

            }

            @Override
            public void onChangeShuffle(Boolean status) {

            }

            @Override
            public void onChangePlayerStatus(Boolean isPlaying) {
                if (isPlaying)
                    btplay.setBackgroundResource(R.drawable.pause_mp_dark);
                else
                    btplay.setBackgroundResource(R.drawable.play_mp_dark);

            }

            @Override
            public void onErroLoad() {
                // A load error closes the screen.
                finish();
            }

            @Override
            public void onNeedReloadAdapter() {

            }
        });
    }

    /**
     * Last artwork given to changeAlbumArt. A leftward slide shows it on the behind card as the
     * outgoing cover.
     */
    private Bitmap old_Image = null;
    /**
     * Sentinel meaning no song has been shown yet; see onChangeSong.
     */
    private int oldPosition = -10000;
    /**
     * Album ID of the last artwork. It starts empty, so the first real album always counts as a
     * change.
     */
    private String oldAlbum = "";

    /**
     * Animates only when the album ID differs from the last one; tracks from the same album leave
     * the covers as they are. Any exception is swallowed, and the remembered image and album then
     * keep their previous values.
     */
    @SuppressLint("CheckResult")
    private void changeAlbumArt(final Bitmap newAlbumArt, final Song song, final Boolean move_to_the_right, final Boolean keep_album_art_on_UI) {
        try {
            // An empty front view means nothing has been shown yet, so the art is loaded into both
            // cards without animation.
            if (AlbumArt.getDrawable() == null) {
                Glide.with(Player_view_fullscreen.this).load(newAlbumArt).into(AlbumArt);
                Glide.with(Player_view_fullscreen.this).load(newAlbumArt).into(AlbumArtBehind);
                if (!keep_album_art_on_UI) {
                    Glide.with(Player_view_fullscreen.this).clear(albumArtBlur);
                } else {
                    Glide.with(Player_view_fullscreen.this).load(newAlbumArt).transform(new BlurTransformation(25, 3)).into(albumArtBlur);
                }
            } else {
                // Same album ID as before: nothing is redrawn, and only the remembered values
                // below are refreshed.
                if (!oldAlbum.equals(song.getAlbumID())) {
                    if (!keep_album_art_on_UI) {
                        Glide.with(Player_view_fullscreen.this).clear(albumArtBlur);
                    } else {
                        Glide.with(Player_view_fullscreen.this).load(newAlbumArt).transform(new BlurTransformation(25, 3)).into(albumArtBlur);
                    }
                    // The behind card is made visible before either slide so that it can take part
                    // in the animation.
                    cvAlbumArtBehind.setVisibility(View.VISIBLE);
                    if (move_to_the_right) {
                        // Rightward slide: the new art goes on the behind card first, and the
                        // front card receives it only when its animation ends.
                        Glide.with(Player_view_fullscreen.this).load(newAlbumArt).into(AlbumArtBehind);
                        Animation animation = AnimationUtils.loadAnimation(Player_view_fullscreen.this, R.anim.left_to_right_open_album);
                        Animation animationBG = AnimationUtils.loadAnimation(Player_view_fullscreen.this, R.anim.left_to_right_close_album);

                        animation.setAnimationListener(new AnimationListener() {

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Glide.with(Player_view_fullscreen.this).load(newAlbumArt).into(AlbumArt);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                        });
                        cvAlbumArtBehind.startAnimation(animationBG);
                        cvAlbumArt.startAnimation(animation);

                    } else {
                        if (!oldAlbum.equals(song.getAlbumID())) {
                            // Leftward slide: the behind card shows the previous cover while the
                            // front card gets the new art at animation start. The behind card is
                            // hidden when the slide ends.
                            Glide.with(Player_view_fullscreen.this).load(old_Image).into(AlbumArtBehind);
                            Animation animation = AnimationUtils.loadAnimation(Player_view_fullscreen.this, R.anim.right_to_left_open_album);
                            Animation animationBG = AnimationUtils.loadAnimation(Player_view_fullscreen.this, R.anim.right_to_left_close_album);

                            animation.setAnimationListener(new AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    Glide.with(Player_view_fullscreen.this).load(newAlbumArt).into(AlbumArt);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    cvAlbumArtBehind.setVisibility(View.GONE);
                                    Glide.with(Player_view_fullscreen.this).load(newAlbumArt).into(AlbumArt);

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            cvAlbumArtBehind.startAnimation(animationBG);
                            cvAlbumArt.startAnimation(animation);


                        } else {
                            Glide.with(Player_view_fullscreen.this).load(newAlbumArt).into(AlbumArt);
                        }
                    }
                }
            }
            // Reached only when no exception was thrown above, so a failed update leaves the
            // previous image and album ID in place.
            old_Image = newAlbumArt;
            oldAlbum = song.getAlbumID();
        } catch (Exception ignored) {
        }
    }

    /**
     * Created lazily on the first play-mode change and reused after that to store the chosen mode.
     */
    private Behavior_values behavior_values;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnxt:
                mServiceManager.nxt();
                break;
            case R.id.btplay:
                mServiceManager.play();
                break;
            case R.id.btprv:
                // The button calls prv, whereas a rightward swipe calls realPrv.
                mServiceManager.prv();
                break;
            case R.id.Equalizer:
                // Opens the Equalizer activity.
                Intent EqualizerIntent = new Intent(this, Equalizer.class);
                startActivity(EqualizerIntent);
                break;
            case R.id.back:
                finish();
                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(45);
                break;
            case R.id.shuffle:
                // Cycles normal (2) → shuffle (1) → cycle (0) → normal, updating the service, the
                // icon and the stored preference together. Example: from state 2 a press enables
                // shuffle, shows the shuffle-on icon and sets state to 1.
                switch (state) {
                    case 0:
                        mServiceManager.setCycle(false);
                        mServiceManager.setShuffle(false);
                        shuffle.setBackgroundResource(R.drawable.shuffleoff_mp_dark);
                        state = 2;
                        if (behavior_values != null) {
                            behavior_values.setPlayModeStatus(Behavior_values.PLAY_MODE_NORMAL);
                        } else {
                            behavior_values = new Behavior_values(this);
                            behavior_values.setPlayModeStatus(Behavior_values.PLAY_MODE_NORMAL);
                        }
                        break;
                    case 1:
                        mServiceManager.setCycle(true);
                        mServiceManager.setShuffle(false);
                        shuffle.setBackgroundResource(R.drawable.cicleo_on_dark);
                        state = 0;
                        if (behavior_values != null) {
                            behavior_values.setPlayModeStatus(Behavior_values.PLAY_MODE_LOOP);
                        } else {
                            behavior_values = new Behavior_values(this);
                            behavior_values.setPlayModeStatus(Behavior_values.PLAY_MODE_LOOP);
                        }
                        break;
                    case 2:
                        mServiceManager.setCycle(false);
                        mServiceManager.setShuffle(true);
                        shuffle.setBackgroundResource(R.drawable.shuffleon_mp_dark);
                        state = 1;
                        if (behavior_values != null) {
                            behavior_values.setPlayModeStatus(Behavior_values.PLAY_MODE_SHUFFLE);
                        } else {
                            behavior_values = new Behavior_values(this);
                            behavior_values.setPlayModeStatus(Behavior_values.PLAY_MODE_SHUFFLE);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Current play-mode code: 0 is cycle, 1 is shuffle and 2 is normal. It stays 2 until
     * connected() reads the real mode from the service.
     */
    int state = 2;
}
