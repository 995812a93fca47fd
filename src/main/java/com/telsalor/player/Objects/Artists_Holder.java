/*
 * Groups a list of artists under a key string, orders holders by that key, and returns the list
 * sorted on each read.
 */
package com.telsalor.player.Objects;

import java.util.Collections;
import java.util.List;

public class Artists_Holder implements Comparable<Artists_Holder>{
    private String first;
    private List<SongList.Artist> artists;

    public Artists_Holder(){
        first = "@#*(&#$(@$#@)@#)&*@)NHOY@HJ";
    }

    public Artists_Holder(String first,List<SongList.Artist> artists){
        this.first = first;
        this.artists = artists;
    }

    public String getFirst(){ return first; }

    public List<SongList.Artist> getArtists(){
        // Sorts in place, so the list given to the constructor is reordered too; after the no-arg
        // constructor the list is null and this throws.
        Collections.sort(artists);
        return artists;
    }

    @Override
    public int compareTo(Artists_Holder o) {
        // String order is case-sensitive: "Zed" sorts before "abc".
        return getFirst().compareTo(o.getFirst());
    }

    public void refrashArtistList(){
    }
}
