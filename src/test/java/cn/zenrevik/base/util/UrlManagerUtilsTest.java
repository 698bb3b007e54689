/*
 * Checks that UrlManagerUtils builds every address on the server base found in the system property
 * UrlConfig.PROPERTY, and on DEFAULT_SERVER_URL when that property is unset. Param objects become
 * a path with a query, a JSON body or a signed URL. The property is cleared after each test so one
 * test's base cannot leak into the next.
 */
package cn.zenrevik.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cloudparam.CloudParam;
import cloudparam.ConfigParam;
import cn.zenrevik.mod.list.cloud.bean.CloudMusicList;

@RunWith(RobolectricTestRunner.class)
public class UrlManagerUtilsTest {

    @After
    public void clearSetting() {
        System.clearProperty(UrlConfig.PROPERTY);
    }

    @Test
    public void everyAddressFollowsTheServerSetting() {
        assertTrue(UrlManagerUtils.getAppInfoUrl().startsWith(UrlConfig.DEFAULT_SERVER_URL + "/"));
        // The base ends in a slash, yet the expected addresses have a single slash before "api",
        // so the join does not double it.
        System.setProperty(UrlConfig.PROPERTY, "http://127.0.0.1:9999/");
        assertEquals("http://127.0.0.1:9999/api/upgrade/app", UrlManagerUtils.getAppInfoUrl());
        // The space in "a b" is form-encoded as "+".
        assertEquals("http://127.0.0.1:9999/api/user/logout?uid=7&sid=a+b", UrlManagerUtils.buildUidSidUrl(7, "a b"));
    }

    @Test
    public void paramObjectsBecomePathQueryAndJsonBody() {
        System.setProperty(UrlConfig.PROPERTY, "http://localhost:1");
        CloudMusicList list = new CloudMusicList();
        list.setId(42);
        CloudParam page = new CloudParam();
        page.setPn(2);
        page.setRn(30);
        page.setMusicList(list);
        String url = UrlManagerUtils.buildUrl(page);
        // The URL is the assertion message, so a failure shows the address actually built.
        assertTrue(url, url.startsWith("http://localhost:1/api/cloud?pn=2&rn=30&musicList="));

        ConfigParam create = new ConfigParam();
        create.setType(4);
        create.setMusicList(list);
        JSONObject body = UrlManagerUtils.toJson(create);
        assertEquals(4, body.optInt("type"));
        assertEquals(42, body.optJSONObject("musicList").optLong("id"));
        // uid and sid appear although the test set neither, so toJson adds them itself.
        assertTrue(body.has("uid") && body.has("sid"));

        String signed = UrlManagerUtils.buildSignedUrl(create);
        // The sign is 64 lower-case hex characters and comes after type and musicList, in that
        // order.
        assertTrue(signed, signed.matches(".*/api/config\\?type=4&musicList=.*&sign=[0-9a-f]{64}"));
    }
}
