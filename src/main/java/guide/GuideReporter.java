/*
 * Turns each user action on the guide texts into one statistics event. Every public method names
 * its event and passes the shown text or page type to send. send builds the parameter map and
 * hands it to StatisticsReporter under the fixed PATH. The single instance holds no state, so
 * calls may come in any order.
 */
package guide;

import java.util.HashMap;
import java.util.Map;

import stats.StatisticsReporter;

/**
 * Reports what the user does with the guide texts (the limited-listening tips of the player and
 * the recommendation guides of the home pages).
 */
public final class GuideReporter {

    public static final GuideReporter INSTANCE = new GuideReporter();
    /**
     * The same object as INSTANCE, so either name reaches the one reporter.
     */
    public static final GuideReporter instance = INSTANCE;

    static final String PATH = "车载6_0->引导";

    private GuideReporter() {
    }

    /**
     * Builds a fresh map for each event. EVENT_NAME always carries the event name, and elem_name
     * is added only when text is non-null, so reportRecommendClick and reportGuessHobbyClick send
     * no elem_name.
     */
    private void send(String eventName, String text) {
        Map<String, String> params = new HashMap<>();
        params.put("EVENT_NAME", eventName);
        if (text != null) {
            params.put("elem_name", text);
        }
        StatisticsReporter.report(PATH, eventName, params);
    }

    public void reportBigShow(String text) {
        send("exp_Guide_Big", text);
    }

    public void reportBigClick(String text) {
        send("click_Guide_Big", text);
    }

    public void reportSmallShow(String text) {
        send("exp_Guide_Small", text);
    }

    public void reportSmallClick(String text) {
        send("click_Guide_Small", text);
    }

    public void reportExpose(String text) {
        send("exp_Guide", text);
    }

    public void reportClick(String text) {
        send("click_Guide", text);
    }

    public void reportRecommendClick() {
        send("click_Guide_Recommend", null);
    }

    public void reportGuessHobbyClick() {
        send("click_Guide_GuessHobby", null);
    }

    public void reportPageEnter(String pageType) {
        send("enter_Guide_Page", pageType);
    }

    public void reportPageShow(String pageType) {
        send("exp_Guide_Page", pageType);
    }
}
