/*
 * Shows a screen where the user types a podcast search term, presses Enter, and sees the matching
 * podcasts as a grid of cards. onCreate picks a dark or light layout from a stored preference.
 * setUpViews then binds the views and sizes the grid, and setOnListeners wires the back, clear and
 * keyboard handlers. Enter calls searchPodCast, which builds a new HttpGetRequest and progress
 * dialog and sends the encoded term to a configured search service. On completion it parses the
 * JSON into PodcastObject items, sorts them and installs them as the grid's adapter.
 */
package com.telsalor.player.Activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telsalor.player.Adapters.CardViewAdapter_PodcastList;
import com.telsalor.player.Helpers.HttpGetRequest;
import com.telsalor.player.Objects.Behavior_values;
import com.telsalor.player.Objects.CustomProgressDialog;
import com.telsalor.player.Objects.PodcastObject;
import com.telsalor.player.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class searchPodcastActivity extends AppCompatActivity {

    private EditText edSearchPodcast;
    private RecyclerView rvPodcasts;
    private RelativeLayout rlClear;
    private Button bt_Clear, bt_back;

    /**
     * Read once in onCreate; it chooses the layout and is also passed to each results adapter so
     * the cards match the theme.
     */
    private boolean darkTheme;
    private CustomProgressDialog customProgressDialog;
    /**
     * Replaced on every search, so the dialog's cancel listener and onDestroy only reach the most
     * recent request.
     */
    private HttpGetRequest httpGetRequest;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the image memory Glide holds for the loaded artwork, and asks a request still in
        // flight to cancel.
        Glide.get(this).clearMemory();
        if (httpGetRequest != null)
            httpGetRequest.cancel(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The activity is not recreated when this callback runs, so the span count must be
        // recomputed here for the new width in dp.
        rvPodcasts.setLayoutManager(new GridLayoutManager(this, getNumColumns()));

        // In landscape the fullscreen flag is set only when density × 160 truncates below 2; in
        // portrait the flag is always cleared.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            final float scale = getResources().getDisplayMetrics().density;
            int dpAsPixels = (int) (scale * 160.0F);
            if (dpAsPixels < 2)
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Behavior_values bv = new Behavior_values(this);
        darkTheme = bv.getDarkThemeStatus();

        // Same landscape test as in onConfigurationChanged, applied at startup before the content
        // view is set.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            final float d = getResources().getDisplayMetrics().density;
            int pixelsDp = (int) (d * 160.0F);
            if (pixelsDp < 2)
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (darkTheme) {
            setContentView(R.layout.activity_search_podcast_dark);
            // Bar colors can only be set from API 21; on older devices the bars keep their default
            // look.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.rgb(0, 0, 0));
                getWindow().setNavigationBarColor(Color.rgb(0, 0, 0));
            }
        } else {
            setContentView(R.layout.activity_search_podcast);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This flag is needed for setStatusBarColor to take effect; the light-status-bar
                // flag, available from API 23, turns the status icons dark so they stay visible on
                // the light gray bar.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(Color.rgb(247, 247, 247));
            }
        }

        // setUpViews must run first, since the listeners are attached to the views it looks up.
        setUpViews();
        setOnListeners();
    }

    private void clearView() {
        // Removing the adapter empties the grid; the next search installs a new adapter rather
        // than updating this one.
        rvPodcasts.setAdapter(null);
    }

    private void setUpViews() {

        // Relaxes the main thread's StrictMode policy so disk or network access there is not
        // flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        bt_Clear = findViewById(R.id.btClear);
        bt_back = findViewById(R.id.bt_back);
        rvPodcasts = findViewById(R.id.rvPodcasts);
        edSearchPodcast = findViewById(R.id.ed_search_podcast);
        rlClear = findViewById(R.id.rlClear);

        // Tells RecyclerView that changes to the adapter's content do not change the view's own
        // size, so it can skip a full relayout.
        rvPodcasts.setHasFixedSize(true);
        rvPodcasts.setLayoutManager(new GridLayoutManager(this, getNumColumns()));

    }

    private int getNumColumns() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int dpWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        // Two columns per full 300 dp of screen width. A 1080 px screen at density 2.625 is 411
        // dp, giving 1 × 2 = 2 columns; 2560 px at density 2 is 1280 dp, giving 4 × 2 = 8.
        // Under 300 dp there is one column.
        return Math.max(1, (dpWidth / 300) * 2);
    }

    private void setOnListeners() {
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Passing 0, 0 disables the exit animation so the screen closes at once.
                overridePendingTransition(0, 0);
            }
        });

        bt_Clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with length 0, which hides the clear
                // button.
                edSearchPodcast.setText("");
                clearView();
            }
        });

        // Focuses the field at startup so typing goes straight to the search box.
        edSearchPodcast.requestFocus();

        edSearchPodcast.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button's container is visible only while the field holds text.
                if (s.length() == 0)
                    rlClear.setVisibility(View.GONE);
                else
                    rlClear.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edSearchPodcast.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
              // Perform action on key press

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    // hideSoftInputFromWindow needs a window token; when nothing has focus, a
                    // detached View is used, whose token is null.
                    View view = getCurrentFocus();
                    if (view == null) {
                        view = new View(searchPodcastActivity.this);
                    }

                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    edSearchPodcast.clearFocus();
                    // The text is passed exactly as typed, and an empty field still triggers a
                    // search.
                    searchPodCast(edSearchPodcast.getText().toString());
                    // Returning true consumes the Enter key-down so the EditText does not handle
                    // it as well; other keys fall through.
                    return true;
                }
                return false;
            }
        });
    }

    private void searchPodCast(CharSequence search) {
        // Each search creates a new dialog and request and overwrites the fields.
        customProgressDialog = new CustomProgressDialog(this);
        httpGetRequest = new HttpGetRequest();
        customProgressDialog.setTitle(getString(R.string.PodCastLoadingEpisodeTitle));
        customProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog, for example with the back key, cancels the request.
                httpGetRequest.cancel(true);
            }
        });

        // The listener is set before execute so the result reaches it; every branch below
        // dismisses the dialog.
        httpGetRequest.setOnCompletListener(new HttpGetRequest.OnCompletionListener() {
            @Override
            public void onComplete(String result) {
                // A null result is treated as no results: a toast is shown, the dialog is closed
                // and the grid is emptied.
                if (result == null) {
                    Toast.makeText(searchPodcastActivity.this, "Nenhum resultado encontrado. Refine sua busca.", Toast.LENGTH_SHORT).show();
                    customProgressDialog.dismiss();
                    clearView();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // resultCount is read as text and then parsed, so both a JSON number and a
                        // numeric string work; a missing key or a non-numeric value throws into
                        // the outer catch.
                        int resultCount = Integer.parseInt(jsonObject.get("resultCount").toString());
                        customProgressDialog.dismiss();
                        if (resultCount == 0) {
                            Toast.makeText(searchPodcastActivity.this, "Nenhum resultado encontrado.", Toast.LENGTH_SHORT).show();
                            clearView();
                        } else {
                            List<PodcastObject> podcastObjects = new ArrayList<>();
                            JSONArray jsonRoot = new JSONArray(jsonObject.get("results").toString());
                            // The loop runs resultCount times. An entry that lacks any of the five
                            // keys, or has a non-numeric trackId, throws and is skipped; for
                            // example, resultCount 3 with the second entry lacking feedUrl yields
                            // two items.
                            for (int i = 0; i < resultCount; i++) {
                                try {
                                    podcastObjects.add(new PodcastObject(Integer.parseInt(jsonRoot.getJSONObject(i).get("trackId").toString()),
                                            jsonRoot.getJSONObject(i).get("artistName").toString(),
                                            jsonRoot.getJSONObject(i).get("collectionName").toString(),
                                            jsonRoot.getJSONObject(i).get("feedUrl").toString(),
                                            jsonRoot.getJSONObject(i).get("artworkUrl600").toString()));
                                } catch (Exception ignored) {
                                }
                            }
                            // When every entry was skipped, only a toast is shown and the grid is
                            // left as it was.
                            if (podcastObjects.size() == 0)
                                Toast.makeText(searchPodcastActivity.this, "Nenhum resultado encontrado.", Toast.LENGTH_SHORT).show();
                            else {
                                // Sorting uses PodcastObject's natural ordering, so that type must
                                // implement Comparable.
                                Collections.sort(podcastObjects);
                                rvPodcasts.setAdapter(new CardViewAdapter_PodcastList(searchPodcastActivity.this, podcastObjects, darkTheme));
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure only closes the dialog; no message is shown and the
                        // grid keeps its earlier contents.
                        customProgressDialog.dismiss();
                    }
                }
            }
        });

        // Encode the search term so spaces and '&' do not break the query string
        String term;
        try {
            // UTF-8 is a charset Java always supports, so the fallback to the raw text is not
            // expected to run; "rock & roll" becomes "rock+%26+roll".
            term = URLEncoder.encode(search.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            term = search.toString();
        }
        // The URL is the stored service base plus /search with entity=podcast; the dialog is shown
        // after execute is called and stays up until the listener dismisses it or the user
        // cancels.
        httpGetRequest.execute(new Behavior_values(this).getSearchService() + "/search?entity=podcast&term=" + term);
        customProgressDialog.show();
    }
}
