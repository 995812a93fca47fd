/*
 * Holds a podcast's title, description, author and image string, set only by the constructor and
 * read through getters; the no-argument constructor leaves all four null.
 */
package com.telsalor.player.Objects;

public class PodCastPerfil {

    private String tittle;
    private String description;
    private String author;
    private String Image;

    public PodCastPerfil() {
    }

    public PodCastPerfil(String tittle, String description,String author,String image) {
        this.tittle = tittle;
        this.description = description;
        this.author=author;
        Image=image;
    }

    public String getDescription(){
        return description;
    }

    public String getAuthor(){
        return author;
    }

    public String getTittle() {
        return tittle;
    }

    public String getImage(){
        return Image;
    }
}
