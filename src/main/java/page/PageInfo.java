package page;

/**
 * One page of the app for navigation: its fragment class, the deep link (pageUrl) it answers to,
 * the screen shapes (ResolutionUtils types) it is made for (empty: all) and how it is launched.
 */
public class PageInfo {

    private int id;
    private String className;
    private String pageUrl;
    private int[] supportResolutions = new int[0];
    private boolean start;
    private boolean launchSingleTop;
    private boolean popUpTo;

    public PageInfo() {
    }

    public PageInfo(int id, String className, String pageUrl, boolean start, boolean launchSingleTop,
                    boolean popUpTo, int... supportResolutions) {
        this.id = id;
        this.className = className;
        this.pageUrl = pageUrl;
        this.start = start;
        this.launchSingleTop = launchSingleTop;
        this.popUpTo = popUpTo;
        this.supportResolutions = supportResolutions;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public int[] getSupportResolutions() {
        return supportResolutions;
    }

    public boolean isStart() {
        return start;
    }

    public boolean getLaunchSingleTop() {
        return launchSingleTop;
    }

    public boolean getPopUpTo() {
        return popUpTo;
    }
}
