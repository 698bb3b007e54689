package app.ui;

/**
 * The screen size the play page lays its cover and lyrics out for.
 */
public class CoverAlignParams {

    private int screenWidth;
    private int screenHeight;

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setWidth(int width) {
        setScreenWidth(width);
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setHeight(int height) {
        setScreenHeight(height);
    }
}
