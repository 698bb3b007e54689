package model;

/**
 * A setting the server sends (SettingStateViewModel): its key, whether its state applies
 * (enabled == 1), the state, and the value that decides whether the setting is shown.
 */
public class SettingItem {
    public String key;
    public int enabled;
    public int state;
    public int value;
}
