package tip;

/**
 * A voice tip played near the end of a trial: its sound, every how many trials it plays, and how
 * often at most.
 */
public class VoiceTip {
    private String voiceUrl;
    private int tipInterval;
    private int maxPlayCount;

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public int getTipInterval() {
        return tipInterval;
    }

    public int getMaxPlayCount() {
        return maxPlayCount;
    }
}
