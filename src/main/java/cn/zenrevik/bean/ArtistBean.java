package cn.zenrevik.bean;

import java.io.Serializable;

/**
 * An artist (reader) of a book, as the book's detail lists it.
 */
public class ArtistBean implements Serializable {
    public long id;
    public String name;
    public String coverImg;
}
