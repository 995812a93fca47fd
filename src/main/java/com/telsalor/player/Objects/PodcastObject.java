/*
 * Holds one podcast listing: IDs, names, feed URL and artwork. The artwork int is set only by the
 * six-argument constructor; otherwise it stays -1 and isFromSuggestions reports false. Listings
 * sort by collection name.
 */
package com.telsalor.player.Objects;

public class PodcastObject implements Comparable<PodcastObject> {

    private String artistName;
    private String collectionName;
    private int podcastID;
    /**
     * The value -1 means no artwork was given, and isFromSuggestions tests for exactly this value.
     */
    private int artwork = -1;
    private String feedUrl;
    private String artworkUrl;

    public PodcastObject(int PodcastID, String ArtistName, String CollectionName, String FeedUrl, int Artwork, String ArtworkUrl) {
        artistName = ArtistName;
        podcastID = PodcastID;
        collectionName = CollectionName;
        feedUrl = FeedUrl;
        artwork = Artwork;
        artworkUrl = ArtworkUrl;
    }

    public PodcastObject(int PodcastID, String ArtistName, String CollectionName, String FeedUrl, String ArtworkUrl) {
        artistName = ArtistName;
        podcastID = PodcastID;
        collectionName = CollectionName;
        feedUrl = FeedUrl;
        artworkUrl = ArtworkUrl;
    }

    public int getPodcastID() {
        return podcastID;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public boolean isFromSuggestions() {
        return artwork != -1;
    }

    public int getArtwork() {
        return artwork;
    }

    /**
     * Sorts A to Z by collection name and throws if this object's name is null.
     */
    @Override
    public int compareTo(PodcastObject podcastObject) {
        return getCollectionName().compareTo(podcastObject.getCollectionName());
    }
}
