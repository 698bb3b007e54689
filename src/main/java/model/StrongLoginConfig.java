package model;

/**
 * A strong login config from the server: the strategy type it is for, when it was made, how many
 * plays are allowed before a login is asked, where it applies, the prompt audio and the prompt's
 * text and link.
 */
public class StrongLoginConfig {
    public long id;
    public int type;
    public long timestamp;
    public int frequency;
    public int scope;
    public String audioUrl;
    public String audioMd5;
    public String uiDesc;
    public String uiUrl;
    public boolean fromServer;
}
