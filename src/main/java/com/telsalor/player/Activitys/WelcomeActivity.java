/*
 * Runs the first-launch welcome flow: getViews builds five card pages that are shown in a
 * ViewPager, and the first page's GIF plays once before the pager moves to page 1 after 2.5
 * seconds. Each page selection recolours the background and rebinds the single button so that it
 * advances to the next page. On the last page the button instead opens a permission dialog. Ok
 * asks for both storage permissions, and Cancel finishes the activity. A grant opens
 * ThemeActivity, and a denial shows the dialog again, so the dialog keeps returning until the user
 * grants or cancels.
 */
package com.telsalor.player.Activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.telsalor.player.Adapters.CustomPagerAdapter;
import com.telsalor.player.R;

import java.util.Vector;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class WelcomeActivity extends AppCompatActivity {
    //Write permission
    private final static int PERMISSION_REQUEST_CODE = 1;

    boolean gifed = false;
    int i = 0;
    private ImageView backgroundColor;
    //Boutton
    private Button btNext;
    /**
     * Set true when the permission dialog is built and false when either of its buttons is
     * pressed.
     */
    private boolean isShowingAD = false;
    //ViewPager
    private ViewPager vp;

    @Override
    public void onDestroy() {
        super.onDestroy();
        Glide.get(this).clearMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if ((getResources().getDisplayMetrics().density * 160) < 2)
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            if ((getResources().getDisplayMetrics().density * 160) < 2)
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A full-size view whose background colour is changed on each page change.
        backgroundColor = findViewById(R.id.welcomeBgColor);

        btNext = findViewById(R.id.btWelcome);

        // Holds the page views in display order. Index n in this vector is pager position n.
        final Vector<View> pages = new Vector<>();

        // ViewPager
        vp = findViewById(R.id.viewpager);


        LinearLayout[] views = getViews();
        for (int i = 0; i < views.length; i++)
            pages.add(views[i]);

        CustomPagerAdapter adapter = new CustomPagerAdapter(this, pages);
        vp.setAdapter(adapter);

        // The page-change listener is not fired for the starting page 0, so this first binding is
        // what moves the button from page 0 to page 1.
        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vp.setCurrentItem(1);
            }
        });

        // Each selection replaces the button's click listener, so a press always goes from the
        // selected page to the next one. For example, selecting page 2 sets the amber background
        // and makes the button go to page 3. Swiping backwards runs the earlier page's case again,
        // so its colours and target are restored.
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                switch (i) {
                    case 0:
                        backgroundColor.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                        btNext.setText(R.string.WelcomeBt1);
                        btNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vp.setCurrentItem(1);
                            }
                        });
                        btNext.setTextColor(Color.parseColor("#808080"));
                        break;
                    case 1:
                        backgroundColor.setBackgroundColor(Color.parseColor("#FF467FD6"));
                        btNext.setText(R.string.WelcomeBt1);
                        btNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vp.setCurrentItem(2);
                            }
                        });
                        btNext.setTextColor(Color.parseColor("#808080"));
                        break;
                    case 2:
                        backgroundColor.setBackgroundColor(Color.parseColor("#FFFAB908"));
                        btNext.setText(R.string.WelcomeBt1);
                        btNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vp.setCurrentItem(3);
                            }
                        });
                        btNext.setTextColor(Color.parseColor("#808080"));
                        break;
                    case 3:
                        backgroundColor.setBackgroundColor(Color.parseColor("#FF992928"));
                        btNext.setText(R.string.WelcomeBt1);
                        btNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vp.setCurrentItem(4);
                            }
                        });
                        btNext.setTextColor(Color.parseColor("#808080"));
                        break;
                    // Last page: the button text turns red, and the button no longer advances but
                    // opens the permission dialog.
                    case 4:
                        backgroundColor.setBackgroundColor(Color.parseColor("#FFFAB908"));
                        btNext.setText(R.string.WelcomeBt1);
                        btNext.setTextColor(Color.parseColor("#FF992928"));
                        btNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showPermissionDialog();

                            }
                        });
                        break;
                    case 5:
                        showPermissionDialog();
                        backgroundColor.setBackgroundColor(Color.parseColor("#FF467FD6"));
                        btNext.setText(R.string.WelcomeBt1);
                        btNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showPermissionDialog();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private LinearLayout[] getViews() {
        // Builds exactly five pages. Each card is inflated with attachToRoot false and then added
        // to its own LinearLayout, so the card takes layout params for that wrapper without being
        // attached twice.
        LinearLayout[] views = new LinearLayout[5];
        View[] cards = new View[5];
        for (int i = 0; i < 5; i++) {
            views[i] = new LinearLayout(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cards[i] = inflater.inflate(R.layout.fragment_welcome_card, views[i], false);
            TextView tvTitle = cards[i].findViewById(R.id.tvWelcomeTitle);
            // Every card uses the same layout with its art images hidden, and the index decides
            // which art is made visible and which title text and colour are used.
            switch (i) {
                case 0:
                    ImageView art0 = cards[i].findViewById(R.id.artFull0);
                    art0.setVisibility(View.VISIBLE);

                    // setLoopCount(1) in onResourceReady makes the intro GIF play once. Both
                    // callbacks return false, so Glide still puts the drawable into art0 and
                    // handles a failed load in its usual way.
                    Glide.with(this).asGif().load(R.drawable.intro_infinity_gif).listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            resource.setLoopCount(1);
                            return false;
                        }
                    }).into(art0);
                    // The jump to page 1 is timed at 2500 ms after the cards are built and does
                    // not wait for the GIF to finish or load. Selecting page 1 then rebinds the
                    // button through the page-change listener.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            vp.setCurrentItem(1);
                        }

                    }, 2500);
                    break;
                case 1:
                    ImageView art1 = cards[i].findViewById(R.id.artFull1);
                    art1.setVisibility(View.VISIBLE);
                    tvTitle.setTextColor(Color.parseColor("#FFFAB908"));
                    tvTitle.setText(R.string.WelcomeTitle0);
                    break;
                case 2:
                    ImageView art2 = cards[i].findViewById(R.id.artFull2);
                    art2.setVisibility(View.VISIBLE);
                    tvTitle.setText(R.string.WelcomeTitle1);
                    tvTitle.setTextColor(Color.parseColor("#FF992928"));
                    break;
                case 3:
                    ImageView art3 = cards[i].findViewById(R.id.artFull3);
                    art3.setVisibility(View.VISIBLE);
                    tvTitle.setTextColor(Color.parseColor("#FFFAB908"));
                    tvTitle.setText(R.string.WelcomeTitle2);
                    break;
                case 4:
                    ImageView art4 = cards[i].findViewById(R.id.artFull4);
                    art4.setVisibility(View.VISIBLE);
                    tvTitle.setText(R.string.WelcomeTitle3);
                    tvTitle.setTextColor(Color.parseColor("#FF467FD6"));
                    break;
                case 5:
                    CardView cvPermission = cards[i].findViewById(R.id.cvAllowPermission);
                    cvPermission.setVisibility(View.VISIBLE);
                    tvTitle.setTextColor(Color.parseColor("#FFFAB908"));
                    tvTitle.setText(getString(R.string.WelcomeAlertTitle));
                    break;
            }

            views[i].addView(cards[i]);

        }
        return views;
    }

    // Need to request permission from user
    private void requestPermission() {
        // Both storage permissions are requested in one prompt. The answer comes back through
        // onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    // Continue to theme selection once permission is granted
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, which belongs to WRITE_EXTERNAL_STORAGE because of the
        // order of the request array. An empty result array, as with an interrupted request,
        // counts as a denial and shows the dialog again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, ThemeActivity.class));
            overridePendingTransition(R.anim.right_to_left_open, R.anim.left_to_right_open);
            finish();
        } else showPermissionDialog();
    }

    //Alert Dialog
    public void showPermissionDialog() {
            // The Builder's button listeners do nothing. The real actions are attached after
            // show(), when the dialog's buttons can be looked up, and they dismiss the dialog
            // themselves.
            AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
            builder.setTitle(getString(R.string.WelcomeAlertTitle));
            builder.setMessage(getString(R.string.WelcomeAlertMesseger));
            isShowingAD = true;
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }

            });
            builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            final AlertDialog alertDialog = builder.create();
            // Clears the dialog window's own background drawable.
            alertDialog.getWindow().setBackgroundDrawable(null);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            alertDialog.show();

            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    // The dialog is dismissed before the system permission prompt is requested, so
                    // the two are never stacked.
                    requestPermission();
                    isShowingAD = false;
                }
            });
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    isShowingAD = false;
                    // Cancelling ends the welcome activity without opening another screen, so the
                    // flow stops until it is started again.
                    finish();
                }
            });

    }

    private void start() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

}
