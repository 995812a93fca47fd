/*
 * Runs a podcast feed load as an AsyncTask that takes four string arguments in this order: feed
 * URL, podcast id, episode limit and fallback image. doInBackground stores them in fields, opens
 * the URL and picks a getData overload: the counting one for any non-zero limit, the unlimited one
 * for 0. Both overloads stream the XML once with a pull parser and fill the shared podcastFeedList
 * and podCastPerfil fields; the counting one also sets canLoadMore. Rss, PodcastID and the current
 * PodcastImage are stamped on every episode, and PodcastImage can be replaced by the channel's own
 * image during the parse.
 */
package com.telsalor.player.Helpers;

import android.os.AsyncTask;
import android.util.Xml;
import android.webkit.URLUtil;

import com.telsalor.player.Objects.PodCastPerfil;
import com.telsalor.player.Objects.PodcastEpisodeObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Downloads an RSS podcast feed and turns it into a PodCastPerfil and a list of episodes. The
 * stream is opened and parsed in doInBackground; onPostExecute hands the result or the error to
 * the listener.
 */
public class rssExtract extends AsyncTask<String,Void, Exception> {

    //RSS
    private String Rss;
    /**
     * Taken from the second task argument and stamped unchanged on every episode; each getData
     * overload also receives it as a parameter of the same name that shadows this field.
     */
    private String PodcastID;


    /**
     * 0 selects the unlimited getData and any other value selects the counting one, negatives
     * included. A negative value ends that loop before any event is read and still sets
     * canLoadMore.
     */
    private int maxLoad = 0;

    //PodCast Perfil
    private String PodcastImage;
    /**
     * Stays null until title, summary, author and image are all known; onPostExecute passes it as
     * it stands, so the listener can receive null.
     */
    private PodCastPerfil podCastPerfil;

    //Feed Items
    private List<PodcastEpisodeObject> podcastFeedList = new ArrayList<>();

    //Load more
    private boolean canLoadMore = false;


    // Call For Data

    private OnCompletionListener listener;
    /**
     * Both callbacks come from onPostExecute, on the main thread. onError also follows
     * onCompletLoad if onCompletLoad itself throws, since both calls share one try block.
     */
    public interface OnCompletionListener{
        void onCompletLoad(
                PodCastPerfil podCastPerfil,
                List<PodcastEpisodeObject> list,
                boolean canLoadMore);
        void onError(String s);
    }

    /**
     * Runs off the main thread, so the blocking connect and the whole parse happen here; results
     * are left in fields for onPostExecute, which runs afterwards on the main thread.
     */
    @Override
    protected Exception doInBackground(String... strings) {

        // Arguments are read by position only; no count check happens before strings[1] to
        // strings[3] are indexed.
        String link = strings[0];

        // Any failure here returns the exception, including fewer than four arguments or a
        // non-numeric limit. Fields after the failing step keep their defaults.
        try {

            URL url = new URL(link);
            this.Rss = link;
            this.PodcastID = strings[1];
            this.maxLoad = Integer.parseInt(strings[2]);
            this.PodcastImage = strings[3];
            // getInputStream blocks while connecting; for an HTTP URL an error status makes it
            // throw an IOException, which is returned like any other failure.
            InputStream inputStream = url.openConnection().getInputStream();
            // Any non-zero limit goes to the counting overload; 0 means read the whole feed with
            // no limit and leave canLoadMore false.
            if (maxLoad != 0){
                getData(inputStream,PodcastID,maxLoad);
            } else {
                getData(inputStream, PodcastID);
            }
            // null tells onPostExecute the load succeeded; the episodes and profile travel in
            // fields, not in the return value.
            return null;
        } catch (Exception e){

            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        super.onPostExecute(error);
        try {
            // Rethrowing the stored exception sends it to the same catch that handles an exception
            // thrown from onCompletLoad, so every failure reaches onError with only its message.
            if (error != null)
                throw error;
            // The list passed is the field the parser filled, and canLoadMore is still false
            // whenever the unlimited overload ran.
            listener.onCompletLoad(podCastPerfil,podcastFeedList,canLoadMore);
        } catch (Exception e){
            // Connection, parser and I/O errors arrive here as the exception message, which may be
            // null.
            listener.onError(e.getMessage());
        }
    }

    /**
     * Must be set before the task finishes, because onPostExecute calls the listener without a
     * null check.
     */
    public void setOnCompletListener(OnCompletionListener listener){
        this.listener = listener;
    }

    /**
     * Walks the feed once. An episode is added inside an item as soon as title, link, summary,
     * pubDate and image are set and an enclosure was seen; the link is the enclosure's url, never
     * the item's page link. Otherwise it is added at </item> with an empty image, if title, link,
     * summary and pubDate are set. Channel fields keep the first value found.
     */
    public void getData(InputStream inputStream, String PodcastID, int maxLoad) throws XmlPullParserException, IOException {

        //feed items
        String itemTitle = null;
        String itemLink = null;
        String itemSummary = null;
        String itemPubDate = null;
        String itemImage = null;

        //podcast perfil
        String perfilTitle = null;
        String perfilAuthor = null;
        String perfilSummary = null;


        // isItem marks an open item whose episode has not been added yet, isAudio records that an
        // enclosure was seen, and itemAdded stops the </item> fallback from adding the same item a
        // second time.
        boolean isItem = false;
        boolean isAudio = false;
        boolean itemAdded = false;


        XmlPullParser myParser = Xml.newPullParser();
        // With namespace processing off, getName returns prefixed names such as itunes:image,
        // which are what the comparisons below match, and getAttributeValue(null, ...) finds plain
        // attributes.
        myParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser work out the encoding from the XML declaration or the
        // stream itself.
        myParser.setInput(inputStream,null);

        // nextTag moves to the root start tag; the loop's first next steps past it, so the root
        // element is never inspected.
        myParser.nextTag();

        //loaded episodes
        int i = 0;


        // The limit is checked before each event, so parsing stops only once i exceeds maxLoad.
        // With maxLoad 10 and a longer feed, the eleventh episode makes i 11, the loop ends and
        // the list holds 11; a feed with exactly 10 episodes ends at END_DOCUMENT with i at 10.
        while (i <= maxLoad && myParser.next() != XmlPullParser.END_DOCUMENT){
            int eventType = myParser.getEventType();
            String name = myParser.getName();
            // Text events have no name, so skipping them leaves only tag events for the branches
            // below.
            if (name == null){
                continue;
            }
            // End tags other than item are skipped here, so everything after this block runs on
            // start tags only.
            if (eventType == XmlPullParser.END_TAG){
                if (name.equalsIgnoreCase("item")){
                    // item closed before a complete episode was added: add it without image
                    if (itemAdded == false && (itemTitle != null && itemLink != null && itemSummary != null && itemPubDate != null)){
                        PodcastEpisodeObject podcast = new PodcastEpisodeObject(
                                itemTitle,
                                itemLink,
                                itemSummary,
                                itemPubDate,
                                "",
                                perfilAuthor,
                                perfilTitle,
                                PodcastID,
                                PodcastImage,
                                Rss);
                        podcastFeedList.add(podcast);
                        // Episodes added at </item> count toward the limit just like those added
                        // inside the item.
                        i = i + 1;
                    }
                    // Clearing every item field here keeps values left over from one item from
                    // completing the next one.
                    isItem = false;
                    itemTitle = null;
                    itemLink = null;
                    itemSummary = null;
                    itemPubDate = null;
                    itemImage = null;
                    itemAdded = false;
                }
                continue;
            } else if (eventType == XmlPullParser.START_TAG){
                if (name.equalsIgnoreCase("item")){
                    // continue keeps the item tag itself from reaching the channel branch further
                    // down.
                    isItem = true;
                    continue;
                }
            }

            // Only start tags with these names inside an open item are read as episode data; link
            // is listed, so its text is read here and assigned to nothing, instead of reaching the
            // channel branch.
            if (isItem == true && (name.equalsIgnoreCase("title") || name.equalsIgnoreCase("itunes:summary") || name.equalsIgnoreCase("description")|| name.equalsIgnoreCase("pubDate") || name.equalsIgnoreCase("enclosure") || name.equalsIgnoreCase("link") || name.equalsIgnoreCase("itunes:image"))){
                String result = "";
                if (name.equalsIgnoreCase("enclosure")){
                    // Enclosure and image values come from attributes of the start tag, so the
                    // parser is not advanced for them.
                    result = myParser.getAttributeValue(null, "url");
                    if (result == null){
                        // require does not move the parser; it throws XmlPullParserException
                        // unless the current event is a START_TAG named exactly enclosure, so a
                        // tag matched case-insensitively, such as Enclosure, with no url attribute
                        // ends the whole load with an error.
                        myParser.require(XmlPullParser.START_TAG,null,"enclosure");
                        result = myParser.getAttributeValue(null, "url");
                    }
                } else if (name.equalsIgnoreCase("itunes:image")){
                    result = myParser.getAttributeValue(null, "href");
                    if (result == null){
                        myParser.require(XmlPullParser.START_TAG,null,"itunes:image");
                        result = myParser.getAttributeValue(null,"href");
                    }
                } else if (myParser.next() == XmlPullParser.TEXT){
                    result = myParser.getText();
                }
                if (name.equalsIgnoreCase("title")){
                    itemTitle = result;
                } else if (name.equalsIgnoreCase("itunes:summary") || name.equalsIgnoreCase("description")) {
                    // Only opening <p> tags are stripped; all other markup, closing tags included,
                    // stays. A later itunes:summary or description in the same item overwrites the
                    // earlier value.
                    result = result.replace("<p>", "");
                    itemSummary = result;
                } else if (name.equalsIgnoreCase("pubDate")){
                    itemPubDate = result;
                } else if (name.equalsIgnoreCase("enclosure")) {
                    // An enclosure without a url still marks the item as audio but leaves the link
                    // unset, so the item is only added if another enclosure supplies a url.
                    if (result != null){
                        itemLink = result;
                    }
                    isAudio = true;
                } else if (name.equalsIgnoreCase("itunes:image")){
                    if (result != null){
                        // A relative href such as cover.jpg fails URLUtil.isValidUrl and falls
                        // back to the feed image, or to "" when there is none.
                        if (URLUtil.isValidUrl(result) == true){
                            itemImage = result;
                        } else {
                            if (PodcastImage == null){
                                itemImage = "";
                            } else {
                                itemImage = PodcastImage;
                            }
                        }
                    } else {
                        if (PodcastImage == null){
                            itemImage = "";
                        } else {
                            itemImage = PodcastImage;
                        }
                    }
                }
                // Tag order inside the item does not matter: the episode is added on whichever of
                // the six pieces arrives last. Setting isItem false afterwards sends the item's
                // remaining tags to the channel branch, and itemAdded stops a second add at
                // </item>.
                if (itemTitle != null && itemLink != null && itemSummary != null && itemPubDate != null && itemImage != null && isAudio == true){
                    // perfilAuthor and perfilTitle are passed as they stand at this moment. An
                    // episode read before the channel's author or title is set gets null there.
                    PodcastEpisodeObject podcast = new PodcastEpisodeObject(
                            itemTitle,
                            itemLink,
                            itemSummary,
                            itemPubDate,
                            itemImage,
                            perfilAuthor,
                            perfilTitle,
                            PodcastID,
                            PodcastImage,
                            Rss);
                    podcastFeedList.add(podcast);
                    i = i + 1;
                    itemAdded = true;
                    isItem = false;
                    itemTitle = null;
                    itemLink = null;
                    itemSummary = null;
                    itemPubDate = null;
                    itemImage = null;
                    isAudio = false;
                }
            } else if (isItem == false && itemTitle != null && itemLink != null && itemPubDate != null && isAudio == true){
                PodcastEpisodeObject podcast = new PodcastEpisodeObject(
                        itemTitle,
                        itemLink,
                        itemSummary,
                        itemPubDate,
                        itemImage,
                        perfilAuthor,
                        perfilTitle,
                        PodcastID,
                        PodcastImage,
                        Rss);
                podcastFeedList.add(podcast);
                i = i + 1;
                itemAdded = true;
                isItem = false;
                itemTitle = null;
                itemLink = null;
                itemSummary = null;
                itemPubDate = null;
                itemImage = null;
                isAudio = false;
            } else if (PodcastImage == null || perfilTitle == null || perfilSummary == null || perfilAuthor == null){
                if (name.equalsIgnoreCase("title") || name.equalsIgnoreCase("itunes:image") || name.equalsIgnoreCase("itunes:summary") || name.equalsIgnoreCase("description") || name.equalsIgnoreCase("itunes:author")){

                    String result = "";
                    // The image's href is read from its start tag, so the parser stays there.
                    if (!name.equalsIgnoreCase("itunes:image") && myParser.next() == XmlPullParser.TEXT){
                        result = myParser.getText();
                    }

                    if (name.equalsIgnoreCase("title")){
                        // The first title met outside an item wins; later ones, such as a title
                        // nested in the channel's image block, are dropped.
                        if (perfilTitle != null){

                        } else {
                            perfilTitle = result;
                        }
                    } else if (name.equalsIgnoreCase("itunes:summary") || name.equalsIgnoreCase("description")){
                        if (perfilSummary == null){
                            result = result.replace("<p>","");
                            perfilSummary = result;
                        }
                    } else if (name.equalsIgnoreCase("itunes:author")){
                        if (perfilAuthor != null){
                        } else {
                            perfilAuthor = result;
                        }
                    } else if (name.equalsIgnoreCase("itunes:image")){
                        // Unlike the other channel fields, the image is replaced each time an
                        // itunes:image tag is met while any field is missing, so it can overwrite
                        // the image passed as the fourth task argument.
                        result = myParser.getAttributeValue(null,"href");
                        if (result == null){
                            myParser.require(XmlPullParser.START_TAG,null, "itunes:image");
                            result = myParser.getAttributeValue(null,"href");
                        }
                        if (result != null){
                            PodcastImage = result;
                        } else {
                            // A missing href stores "" rather than null, which counts as found and
                            // lets the profile be built.
                            PodcastImage = "";
                        }
                    }
                    // Built as soon as all four are known; after that the enclosing condition is
                    // false and the profile is not touched again.
                    if (perfilTitle != null && perfilAuthor != null && perfilSummary != null && PodcastImage != null){
                        podCastPerfil = new PodCastPerfil(perfilTitle,perfilSummary,perfilAuthor,PodcastImage);
                    }
                }
            }
        }
        // True only when the loop stopped on the limit, since i passes maxLoad only by reaching
        // maxLoad + 1, or when maxLoad is negative and i stays 0.
        if (maxLoad < i){
            canLoadMore = true;
        }

        // Missing author, image and summary become "" here, the PodcastImage field included, but
        // without a channel title no profile is built and the listener receives null.
        if (podCastPerfil == null){
            if (perfilAuthor == null){
                perfilAuthor = "";
            }
            if (PodcastImage == null){
                PodcastImage = "";
            }
            if (perfilSummary == null){
                perfilSummary = "";
            }
            if (perfilTitle != null && perfilAuthor != null && perfilSummary != null && PodcastImage != null){
                podCastPerfil = new PodCastPerfil(perfilTitle,perfilSummary,perfilAuthor,PodcastImage);
            }
        }
    }

    /**
     * The same parse with no episode limit, used when maxLoad is 0. Here too only enclosure sets
     * the link, and a missing href gives "" without the feed-image fallback. No episode count is
     * kept and there is no profile fallback after the loop, so podCastPerfil stays null unless all
     * four channel fields were found.
     */
    public void getData(InputStream inputStream,String PodcastID) throws XmlPullParserException, IOException {

        //feed items
        String itemTitle = null;
        String itemLink = null;
        String itemSummary = null;
        String itemPubDate = null;
        String itemImage = null;

        //podcast perfil
        String perfilTitle = null;
        String perfilAuthor = null;
        String perfilSummary = null;


        boolean isItem = false;
        boolean isAudio = false;
        boolean itemAdded = false;


        XmlPullParser myParser = Xml.newPullParser();
        myParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        myParser.setInput(inputStream,null);

        myParser.nextTag();

        // No episode counter: the loop reads until END_DOCUMENT, and canLoadMore keeps its earlier
        // value, false for a fresh task.
        while (myParser.next() != XmlPullParser.END_DOCUMENT){
            int eventType = myParser.getEventType();
            String name = myParser.getName();
            if (name == null){
                continue;
            }
            if (eventType == XmlPullParser.END_TAG){
                if (name.equalsIgnoreCase("item")){
                    // item closed before a complete episode was added: add it without image
                    if (itemAdded == false && (itemTitle != null && itemLink != null && itemSummary != null && itemPubDate != null)){
                        PodcastEpisodeObject podcast = new PodcastEpisodeObject(
                                itemTitle,
                                itemLink,
                                itemSummary,
                                itemPubDate,
                                "",
                                perfilAuthor,
                                perfilTitle,
                                PodcastID,
                                PodcastImage,
                                Rss);
                        podcastFeedList.add(podcast);
                    }
                    isItem = false;
                    itemTitle = null;
                    itemLink = null;
                    itemSummary = null;
                    itemPubDate = null;
                    itemImage = null;
                    itemAdded = false;
                }
                continue;
            } else if (eventType == XmlPullParser.START_TAG){
                if (name.equalsIgnoreCase("item")){
                    isItem = true;
                    continue;
                }
            }
            // link is not listed here, so an item's link tag falls through to the channel branch,
            // which ignores it; only enclosure sets itemLink.
            if (isItem == true && (name.equalsIgnoreCase("title") || name.equalsIgnoreCase("itunes:summary")|| name.equalsIgnoreCase("description") || name.equalsIgnoreCase("pubDate") || name.equalsIgnoreCase("enclosure") || name.equalsIgnoreCase("itunes:image"))){
                String result = "";
                if (name.equalsIgnoreCase("enclosure")){
                    result = myParser.getAttributeValue(null, "url");
                    if (result == null){
                        myParser.require(XmlPullParser.START_TAG,null,"enclosure");
                        result = myParser.getAttributeValue(null, "url");
                    }
                } else if (name.equalsIgnoreCase("itunes:image")){
                    result = myParser.getAttributeValue(null, "href");
                    if (result == null){
                        myParser.require(XmlPullParser.START_TAG,null,"itunes:image");
                        result = myParser.getAttributeValue(null,"href");
                    }
                } else if (myParser.next() == XmlPullParser.TEXT){
                    result = myParser.getText();
                }
                if (name.equalsIgnoreCase("title")){
                    itemTitle = result;
                } else if (name.equalsIgnoreCase("itunes:summary") || name.equalsIgnoreCase("description")) {
                    result = result.replace("<p>", "");
                    itemSummary = result;
                } else if (name.equalsIgnoreCase("pubDate")){
                    itemPubDate = result;
                } else if (name.equalsIgnoreCase("enclosure")) {
                    if (result != null){
                        itemLink = result;
                    }
                    isAudio = true;
                } else if (name.equalsIgnoreCase("itunes:image")){
                    // The href is kept as given, relative values included, since there is no
                    // URLUtil check in this overload.
                    if (result != null){
                        itemImage = result;
                    } else {
                        itemImage = "";
                    }
                }
                // As in the counting overload, the add happens on whichever required piece arrives
                // last, and isItem false then routes the item's remaining tags to the channel
                // branch.
                if (itemTitle != null && itemLink != null && itemSummary != null && itemPubDate != null && itemImage != null && isAudio == true){
                    PodcastEpisodeObject podcast = new PodcastEpisodeObject(
                            itemTitle,
                            itemLink,
                            itemSummary,
                            itemPubDate,
                            itemImage,
                            perfilAuthor,
                            perfilTitle,
                            PodcastID,
                            PodcastImage,
                            Rss);
                    podcastFeedList.add(podcast);
                    itemAdded = true;
                    isItem = false;
                    itemTitle = null;
                    itemLink = null;
                    itemSummary = null;
                    itemPubDate = null;
                    itemImage = null;
                    isAudio = false;
                }
            } else if (PodcastImage == null || perfilTitle == null || perfilSummary == null || perfilAuthor == null){
                if (name.equalsIgnoreCase("title") || name.equalsIgnoreCase("itunes:image") || name.equalsIgnoreCase("itunes:summary") || name.equalsIgnoreCase("description") || name.equalsIgnoreCase("itunes:author")){

                    String result = "";
                    // The image's href is read from its start tag, so the parser stays there.
                    if (!name.equalsIgnoreCase("itunes:image") && myParser.next() == XmlPullParser.TEXT){
                        result = myParser.getText();
                    }

                    if (name.equalsIgnoreCase("title")){
                        if (perfilTitle != null){

                        } else {
                            perfilTitle = result;
                        }
                    } else if (name.equalsIgnoreCase("itunes:summary") || name.equalsIgnoreCase("description")){
                        if (perfilSummary == null){
                            result = result.replace("<p>","");
                            perfilSummary = result;
                        }
                    } else if (name.equalsIgnoreCase("itunes:author")){
                        if (perfilAuthor != null){
                        } else {
                            perfilAuthor = result;
                        }
                    } else if (name.equalsIgnoreCase("itunes:image")){
                        result = myParser.getAttributeValue(null,"href");
                        if (result == null){
                            myParser.require(XmlPullParser.START_TAG,null, "itunes:image");
                            result = myParser.getAttributeValue(null,"href");
                        }
                        if (result != null){
                            PodcastImage = result;
                        } else {
                            PodcastImage = "";
                        }
                    }
                    if (perfilTitle != null && perfilAuthor != null && perfilSummary != null && PodcastImage != null){
                        podCastPerfil = new PodCastPerfil(perfilTitle,perfilSummary,perfilAuthor,PodcastImage);
                    }
                }
            }
        }
    }
}
