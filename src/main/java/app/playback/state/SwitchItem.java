/*
 * Holds one pay switch entry as five strings with a getter and setter each; nothing is checked or
 * defaulted, so a field never set reads as null.
 */
package app.playback.state;

/**
 * A pay switch entry: the texts, icon and link of a pay prompt, found by its key.
 */
public class SwitchItem {
    /**
     * The only field that tells entries apart; nothing here keeps keys unique.
     */
    private String key;
    private String frontText;
    private String backText;
    private String iconUrl;
    private String jumpUrl;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getFrontText() {
        return frontText;
    }

    public void setFrontText(String frontText) {
        this.frontText = frontText;
    }

    public String getBackText() {
        return backText;
    }

    public void setBackText(String backText) {
        this.backText = backText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
