package cn.zenrevik.base.bean.quku;

/**
 * Settings that the server sends at start-up (StartUpConfigParser); a new instance holds the
 * defaults used until they arrive.
 */
public class StartUpConfig {

    private boolean kidMode;
    private String newYearSkin = "";
    private int saveTrafficNum;
    private String qq = "";

    public boolean isKidsMode() {
        return kidMode;
    }

    public void setKidMode(boolean kidMode) {
        this.kidMode = kidMode;
    }

    public void setNewYearSkin(String newYearSkin) {
        this.newYearSkin = newYearSkin;
    }

    public void setSaveTrafficNum(int saveTrafficNum) {
        this.saveTrafficNum = saveTrafficNum;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    /** The traffic settings: saveTrafficNum is the step, in MB, between two traffic reminders. */
    public TrafficConfig getTrafficConfig() {
        return new TrafficConfig(saveTrafficNum);
    }

    public static final class TrafficConfig {
        private final int toastStepMb;

        TrafficConfig(int toastStepMb) {
            this.toastStepMb = toastStepMb;
        }

        public int getToastStepMb() {
            return toastStepMb;
        }
    }

    /** The start-up data has no holographic sound switch, so the scene entry stays hidden. */
    public boolean isHolographicEnabled() {
        return false;
    }

    @Override
    public String toString() {
        return "StartUpConfig{kidMode=" + kidMode + ", newYearSkin=" + newYearSkin + ", saveTrafficNum="
                + saveTrafficNum + ", qq=" + qq + "}";
    }
}
