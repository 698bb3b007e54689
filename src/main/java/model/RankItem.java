package model;

/**
 * An entry of a ranking list: type 1 opens a detail page, other types a music detail page; the
 * sequence of the first entry of a page is the size of the whole list.
 */
public class RankItem extends PagedEntry {
    private String title;
    private String img;
    private int type;
    private int sequence;

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public int getType() {
        return type;
    }

    public int getSequence() {
        return sequence;
    }
}
