/*
 * Shows a one-page ViewPager card announcing a connected audio device, with a device label and a
 * themed GIF chosen from the device name. instantiateItem inflates the light or dark layout,
 * routes close, backdrop and play clicks to the onClickListener, and stores the views and the
 * chosen drawable in fields that later calls read. startWork must come after instantiateItem: it
 * slides the card up, then plays the GIF once and starts a 4000 ms timer that reports
 * onAnimationEnds. startCloseAnimation cancels that timer, slides the card down, hides it,
 * notifies its own listener and frees Glide's cached images.
 */
package com.telsalor.player.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.telsalor.player.Objects.Behavior_values;
import com.telsalor.player.R;

import java.util.Timer;
import java.util.TimerTask;

public class HeadSetConnectionPageAdapter extends PagerAdapter {

    //Asset
    private ImageView HeadSetConnectionGif;
    private RelativeLayout rlHeadSetConnection;
    private CardView cardView;
    /**
     * Read again from Behavior_values on each instantiateItem and used there for both the layout
     * and the drawable choice, so the two always match.
     */
    private boolean darkTheme = false;
    private onClickListener onClickListener;
    Button play;
    Button close;
    private TextView tvDeviceName;


    //Data
    private int imgRCS;

    //Utils
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private String deviceName;
    /**
     * Null until animationStart runs; startCloseAnimation checks for null, so closing before the
     * GIF starts does not cancel anything.
     */
    private Timer timer;


    public HeadSetConnectionPageAdapter(Context context, String deviceName, onClickListener listener) {
        onClickListener = listener;
        this.mContext = context;
        this.deviceName = deviceName;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The adapter holds exactly one page, so position is never used.
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated root view itself as the page key, so an identity
        // comparison pairs the page with its view.
        return view == ((RelativeLayout) o);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView;
        darkTheme = new Behavior_values(mContext).getDarkThemeStatus();
        if (darkTheme) {
            itemView = mLayoutInflater.inflate(R.layout.fragment_headset_connection_dark, container, false);
        } else {
            itemView = mLayoutInflater.inflate(R.layout.fragment_headset_connection, container, false);
        }

        play = itemView.findViewById(R.id.btAlertPlay);
        HeadSetConnectionGif = itemView.findViewById(R.id.ivGifHeadSetConnection);
        close = itemView.findViewById(R.id.btCloseHeadsetDialog);
        cardView = itemView.findViewById(R.id.card_view);
        tvDeviceName = itemView.findViewById(R.id.tvDeviceName);
        rlHeadSetConnection = itemView.findViewById(R.id.rlAlerDialogHeadSetConnection);

        // Matching is case-sensitive except for the speaker test; for example "Redmi AirDots_L"
        // shows "Redmi AirDot", "Galaxy Buds+ (1234)" shows "Galaxy Buds+", and any other name
        // appears unchanged.
        if (deviceName.contains("MI AIRDOTS BASIC")){
            tvDeviceName.setText("Mi Airdot");
        } else if (deviceName.contains("Galaxy Buds")) {
            if (deviceName.contains("+")){
                tvDeviceName.setText("Galaxy Buds+");
            }else {
                tvDeviceName.setText("Galaxy Buds");
            }
        }else if (deviceName.contains("Redmi AirDots_R") || deviceName.contains("Redmi AirDots_L")){
            tvDeviceName.setText("Redmi AirDot");
        }else {
            if (deviceName.toLowerCase().contains("speaker")){
                tvDeviceName.setText(deviceName);
            }else {
                tvDeviceName.setText(deviceName);
            }
        }

        // Both the close button and a tap on the surrounding layout dismiss the card through the
        // same onClose callback.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClose();
            }
        });

        rlHeadSetConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClose();
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onPlayClick();
            }
        });


        container.addView(itemView);

        // Mirrors the label rules but has no Galaxy Buds branch, so those names fall through to
        // the generic image; "Kitchen SPEAKER" passes the lowercase test and gets the speaker
        // image.
        if (deviceName.contains("MI AIRDOTS BASIC")) {
            if (darkTheme) {
                imgRCS = R.drawable.headsetconnection_miairdot_dark;
            } else {
                imgRCS = R.drawable.headsetconnection_miairdot;
            }
        }else {
            if (deviceName.contains("Redmi AirDots_R") || deviceName.contains("Redmi AirDots_L")) {
                if (darkTheme) {
                    imgRCS = R.drawable.headsetconnection_redmiairdot_dark;
                } else {
                    imgRCS = R.drawable.headsetconnection_redmiairdot;
                }
            } else {
                if (deviceName.toLowerCase().contains("speaker")){
                    if (darkTheme){
                        imgRCS = R.drawable.headsetconnection_speaker_dark;
                    }else {
                        imgRCS = R.drawable.headsetconnection_speaker;
                    }
                }else {
                    if (darkTheme) {
                        imgRCS = R.drawable.headsetconnection_generic_dark;
                    } else {
                        imgRCS = R.drawable.headsetconnection_generic;
                    }
                }
            }
        }


        return itemView;
    }

    /**
     * Entry point for the show sequence; call it only after instantiateItem, since the animation
     * and GIF use the card view and drawable set there.
     */
    public void startWork() {
        startSetUpAnimation();
    }

    private void startSetUpAnimation() {
        // The card becomes visible when the slide-up starts, and the GIF only begins once the
        // slide has finished, so the two never overlap.
        Animation bottomToUp = AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_up);
        bottomToUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                cardView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationStart();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cardView.startAnimation(bottomToUp);
    }

    private void animationStart() {

        // Cancels any earlier request on the image view so a repeated call starts the GIF from its
        // first frame.
        Glide.with(mContext).clear(HeadSetConnectionGif);
        Glide.with(mContext).asGif().load(imgRCS).listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                // Limits the GIF to a single play; returning false in both callbacks lets Glide go
                // on to set the drawable or error state on the view itself.
                resource.setLoopCount(1);
                return false;
            }
        }).into(HeadSetConnectionGif);

        // Fires 4000 ms after the GIF request starts, not when the GIF finishes. It runs on the
        // Timer's own thread, so the listener must post any UI work to the main thread. Closing
        // the card cancels it.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onClickListener.onAnimationEnds();
            }
        }, 4000);
    }

    public void startCloseAnimation(onAnimationEndsListenner onAnimationEndsListenner) {

        // Stops a pending onAnimationEnds so a card closed early does not also report the 4000 ms
        // timeout.
        if (timer != null)
            timer.cancel();
        Animation topToBottom = AnimationUtils.loadAnimation(mContext, R.anim.up_to_bottom);
        topToBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding, notifying and clearing Glide wait until the slide-down finishes, so the
                // GIF stays visible during the exit.
                cardView.setVisibility(View.INVISIBLE);
                onAnimationEndsListenner.onEnding();
                Glide.with(mContext).clear(HeadSetConnectionGif);
                // Drops Glide's whole in-memory cache, not just this GIF, releasing the decoded
                // frames once the card is gone.
                Glide.get(mContext).clearMemory();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cardView.startAnimation(topToBottom);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout) object);
    }

    /**
     * Passed per call to startCloseAnimation and fired once the card is hidden, separate from the
     * onClickListener given to the constructor.
     */
    public interface onAnimationEndsListenner {
        void onEnding();
    }

    /**
     * onAnimationEnds arrives on the Timer thread, while onClose and onPlayClick come from view
     * clicks on the main thread.
     */
    public interface onClickListener {
        void onAnimationEnds();

        void onClose();

        void onPlayClick();
    }
}
