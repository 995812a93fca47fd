/*
 * Fetches an artist web page in the background and extracts an artwork image URL and a text
 * description. getImageFromWeb starts an ArtistExtract task on the stored link; the task
 * pull-parses the page as XML, takes the description from the JSON inside a schema:music-group
 * script seen after a head tag, and takes the image from the srcset of the first matching artwork
 * tag. onDataRetriverStart runs on the worker thread; onCompletLoad or onError arrive on the main
 * thread when the task ends.
 */
package com.telsalor.player.Objects;

import android.os.AsyncTask;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ArtistAlbumJason {
    private boolean isArtist = false;
    private String primaryGenreName;
    private String artistLinkUrl;
    /**
     * Latest task, kept so cancel can reach it; null until getImageFromWeb runs, and cancel does
     * nothing then.
     */
    private ArtistExtract artistExtract;

    public ArtistAlbumJason(String primaryGenreName,String artistLinkUrl){
        this.artistLinkUrl = artistLinkUrl;
        this.primaryGenreName = primaryGenreName;
        isArtist = true;
    }

    public String getGenre(){
        return primaryGenreName;
    }

    public void getImageFromWeb(OnCompletionListener listener){
        // An AsyncTask can run only once, so each call builds a new task and replaces the
        // reference to the old one.
        artistExtract = new ArtistExtract();
        artistExtract.setOnCompletListener(listener);
        artistExtract.execute(artistLinkUrl);
    }

    public void cancel(Boolean interrupt){
        // With interrupt true the worker thread is interrupted too; a cancelled task skips
        // onPostExecute, so the listener gets no final callback.
        if (artistExtract!=null && !artistExtract.isCancelled())
            artistExtract.cancel(interrupt);
    }

    /**
     * Splits a srcset on commas and returns the second entry's URL. Within an entry, spaces before
     * the URL are skipped and everything after it is dropped: "a 1x, b 2x" gives ["a","b"] and
     * returns "b". With no comma, get(1) throws IndexOutOfBoundsException.
     */
    private String secondSrcsetUrl(String imageUrls){
        String treated = "";
        List<String> ImagesStrings = new ArrayList<>();
        char[] lisChars = imageUrls.toCharArray();

        String temp = "";
        boolean space = false;
        for (int i = 0 ; i < lisChars.length; i++){
            if (lisChars[i] == ',') {
                space = false;
                ImagesStrings.add(temp);
                temp = "";
            } else {
                // A space after the URL starts its descriptor, which is left out up to the comma.
                if (lisChars[i]==' ')
                    space = !temp.equals("");
                else{
                    if (!space)
                        temp = temp + lisChars[i];
                }

            }
        }
        ImagesStrings.add(temp);

        treated = ImagesStrings.get(1);

        return treated;
    }

    /**
     * Returns the URL just before the "380w" descriptor. For example, "a 100w, b 380w" gives
     * entries "a 100w" and " b", and the last one's URL is "b". Without a "380w" entry after the
     * first comma, the last entry's URL is returned: "a 1x, b 2x" gives "b".
     */
    private String srcsetUrlFor380w(String imageUrls){
        String treated = "";
        List<String> ImagesStrings = new ArrayList<>();
        char[] lisChars = imageUrls.toCharArray();

        String temp = "";
        boolean stage = false;
        for (int i = 0 ; i < lisChars.length; i++){
            if (lisChars[i] == ',') {
                stage = true;
                ImagesStrings.add(temp);
                temp = "";
            } else {
                // after the first comma, stop right before the "380w" entry
                if (stage){
                    // The i + 4 bound keeps the lookahead inside the array; the match fires on the
                    // character just before "380w", normally the space ahead of it.
                    if (i + 4 < lisChars.length && lisChars[i+1] == '3' && lisChars[i+2] == '8' && lisChars[i+3] == '0' && lisChars[i+4] == 'w')
                        break;
                }
                temp = temp + lisChars[i];
            }
        }
        ImagesStrings.add(temp);

        // trim drops the space left after the comma, and split keeps only the URL when a
        // descriptor remains: " c 2x" gives "c".
        treated = ImagesStrings.get(ImagesStrings.size()-1).trim().split(" ")[0];

        return treated;
    }


    /**
     * Background loader whose result is {image URL, description}, or null when anything in the
     * download or parse throws.
     */
    private class ArtistExtract extends AsyncTask<String,Void,String[]>{
        private String artistImageLink;

        private OnCompletionListener listener;

        @Override
        protected String[] doInBackground(String... strings) {
            try{
                URL url = new URL(strings[0]);
                // Runs on the worker thread after the URL is parsed and before the connection
                // opens; a malformed link skips it and goes straight to onError.
                listener.onDataRetriverStart();
                return getData(url.openConnection().getInputStream());
            }catch (Exception e){
                return null;
            }
        }

        @Override
        protected void onPostExecute(String[] toReturn) {
            super.onPostExecute(toReturn);
            if (toReturn == null)
                listener.onError("");
            else
                listener.onCompletLoad(toReturn[0],toReturn[1]);
        }

        public void setOnCompletListener(OnCompletionListener listner){
            listener = listner;
        }

        public String[] getData(InputStream stream) throws XmlPullParserException, IOException{
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, getName returns tag names as written, and a null encoding lets
            // the parser detect it from the stream.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,false);
            parser.setInput(stream,null);

            String[] toReturn = new String[2];

            String description = "";
            boolean fetched = false;

            boolean hadHead = false;

            String imageUrl = "";

            while (!fetched && !isCancelled())
            {
                boolean breaker = true;
                try {
                    // A parse error in nextTag leaves breaker true and skips only this pass. Only
                    // END_DOCUMENT or cancellation ends the loop; nextTag throws there too.
                    breaker = (parser.nextTag() == XmlPullParser.END_DOCUMENT);
                    fetched = breaker;
                }catch (Exception e){
                    fetched = parser.getEventType() == XmlPullParser.END_DOCUMENT;
                }

                if (breaker)
                    continue;

                // nextTag stops on end tags as well as start tags, so a closing head tag also sets
                // hadHead and a closing tag's name is tested below.
                String name = parser.getName();

                if (name == null)
                    continue;

                if (name.equals("head"))
                    hadHead = true;
                else{
                    if (hadHead == true){
                        if (name.equals("script")){
                            String attributeValue = parser.getAttributeValue(null,"name");
                            if (attributeValue != null && attributeValue.equals("schema:music-group")){
                                // Moves onto the script's text, which must be a JSON object with a
                                // description field; if parsing fails, the description stays empty
                                // and hadHead stays set, so later scripts are still tried.
                                parser.next();

                                JSONObject rawJson = null;
                                String json = parser.getText();

                                try {
                                    rawJson = new JSONObject(json);

                                    description = rawJson.get("description").toString();

                                    hadHead = false;
                                }catch (Exception e){

                                }
                            }
                        }
                    }
                }

                String attributeValue = "";

                if (name.equals("main"))
                    continue;
                else if (name.equals("source")) {
                    attributeValue = parser.getAttributeValue(null, "class");

                    // The class must equal this string exactly, so a tag listing further classes
                    // in the same attribute does not match.
                    if ("we-artwork__source".equals(attributeValue)) {

                        attributeValue = parser.getAttributeValue(null, "srcset");

                        imageUrl = secondSrcsetUrl(attributeValue);

                        // With a description already found, the pair is returned here; otherwise
                        // break leaves the loop and the method's end returns this URL with an
                        // empty description, so a description placed after the artwork is never
                        // read.
                        if (!description.equals("")) {
                            toReturn[0] = imageUrl;
                            toReturn[1] = description;
                            return toReturn;
                        }
                        // first image found: stop scanning
                        break;
                    }
                } else if (name.equals("img")) {
                    attributeValue = parser.getAttributeValue(null, "class");

                    if ("media-artwork-v2__image".equals(attributeValue)) {

                        attributeValue = parser.getAttributeValue(null, "srcset");
                        imageUrl = srcsetUrlFor380w(attributeValue);

                        if (!description.equals("")) {
                            toReturn[0] = imageUrl;
                            toReturn[1] = description;
                            return toReturn;
                        }
                        break;
                    }
                } else if (name.equals("picture")){
                    // Steps over any text between <picture> and its first child, or to
                    // </picture> when it has none.
                    do parser.next(); while (parser.getEventType() == XmlPullParser.TEXT);

                    // The name is "source" only when picture's first child is a source tag; when
                    // the next event is the closing picture tag, it is "picture" and the else
                    // branch runs.
                    if (parser.getName().equals("source")) {

                        String Url = parser.getAttributeValue(null, "srcset");
                        imageUrl = srcsetUrlFor380w(Url);

                        if (!description.equals("")) {
                            toReturn[0] = imageUrl;
                            toReturn[1] = description;
                            return toReturn;
                        }
                        break;

                    } else{
                        parser.getAttributeValue(null, "class");
                    }

                }
            }

            // Reached after END_DOCUMENT or cancellation with no artwork matched; imageUrl is then
            // still "", so the result is an empty URL with whatever description was found.
            if (imageUrl!=null) {
                if (description == null)
                    description = "";

                toReturn[0] = imageUrl;
                toReturn[1] = description;
                return toReturn;
            }

            return null;
        }
    }

    /**
     * Callbacks for getImageFromWeb; the description given to onCompletLoad may be empty, and
     * onError always receives an empty string.
     */
    public interface OnCompletionListener{
        void onCompletLoad(String imageLink,String description);
        void onError(String error);
        void onDataRetriverStart();
    }
}
