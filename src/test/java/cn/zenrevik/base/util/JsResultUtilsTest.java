/*
 * Checks that JsResultUtils.send hands a JSON result to a JS_CALLBACK listener on the event bus.
 * The listener is told the function named in the result's "callback" field and gets the whole JSON
 * text as its parameter. tearDown unregisters the listener so the singleton bus does not keep it
 * for later tests.
 */
package cn.zenrevik.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.player.MarkerListener;
import event.EventBus;
import event.EventKeys;

@RunWith(RobolectricTestRunner.class)
public class JsResultUtilsTest {
    /**
     * Slot 0 gets the callback name and slot 1 the parameter; both stay null until the listener
     * runs.
     */
    private final String[] received = new String[2];
    private final MarkerListener page = (callback, param) -> {
        received[0] = callback;
        received[1] = param;
    };

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(EventKeys.JS_CALLBACK, page);
    }

    @Test
    public void resultReachesThePageFunctionNamedByItsCallback() throws Exception {
        EventBus.getInstance().register(EventKeys.JS_CALLBACK, page);
        JSONObject result = new JSONObject().put("callback", "onPayDone").put("code", 0);

        JsResultUtils.send(result);

        assertEquals("onPayDone", received[0]);
        assertEquals(result.toString(), received[1]);
    }

    @Test
    public void resultWithoutCallbackCallsNoPage() throws Exception {
        EventBus.getInstance().register(EventKeys.JS_CALLBACK, page);

        JsResultUtils.send(new JSONObject().put("code", 0));

        // With no "callback" key the listener is never called, so slot 0 is still null.
        assertNull(received[0]);
    }
}
