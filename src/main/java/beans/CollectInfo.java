package beans;

/**
 * The pay info of an album: how many of its songs are paid, whether it is a digital album, and how
 * many copies were sold.
 */
public class CollectInfo {

    private int count;
    private boolean digital;
    private int soldCount;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isDigital() {
        return digital;
    }

    public void setDigital(boolean digital) {
        this.digital = digital;
    }

    public int getSoldCount() {
        return soldCount;
    }

    public void setSoldCount(int soldCount) {
        this.soldCount = soldCount;
    }
}
