/*
 * Checks how the parsers picked by ParserFactory turn raw response bodies into a RequestResult,
 * and how a song parsed by MusicExtraParser is judged by MusicStateUtils.canPlay. Each test builds
 * a body, gets a parser for a request parameter, parses, and asserts on the code, message and
 * data.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import app.model2.RequestResult;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.util.MusicStateUtils;
import cloudparam.AlbumParam;
import cloudparam.ConfigParam;
import cn.zenrevik.mod.list.cloud.bean.CloudMusicList;

public class ParserFactoryTest {

    /**
     * Encodes as UTF-8, so the Chinese message in the 3006 answer reaches the parser as bytes.
     */
    private static byte[] body(String json) {
        return json.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void answersMapToCodesAndData() {
        ConfigParam create = new ConfigParam();
        create.setType(4);
        // A type-4 answer maps the server's 200 to code 0, and its data becomes only the id, as
        // the Long 9, not the whole data object.
        RequestResult<?> created = ParserFactory.create(create).parse(body("{\"code\":200,\"data\":{\"id\":9}}"));
        assertEquals(0, created.getCode());
        assertEquals(9L, created.getData());

        ConfigParam delete = new ConfigParam();
        delete.setType(2);
        // For type 2 the data true comes back as Boolean.TRUE.
        assertEquals(Boolean.TRUE, ParserFactory.create(delete).parse(body("{\"code\":0,\"data\":true}")).getData());

        // A server code other than success is kept as it is, msg becomes the message, and no data
        // is set.
        RequestResult<?> refused = ParserFactory.create(delete).parse(body("{\"code\":3006,\"msg\":\"未登录\"}"));
        assertEquals(3006, refused.getCode());
        assertEquals("未登录", refused.getMessage());
        assertNull(refused.getData());

        // A body that is not JSON gives code 3102.
        assertEquals(3102, ParserFactory.create(delete).parse(body("<html>")).getCode());
    }

    @Test
    public void aChargedSongIsNotFree() throws Exception {
        // The only difference between the two canPlay calls is paytag "1": with it the song cannot
        // play at HIGHQUALITY, and without it the same minfo and payInfo allow it.
        JSONObject song = new JSONObject().put("id", 1004).put("minfo", "high.128.mp3.4200000;").put("paytag", "1")
                .put("payInfo", new JSONObject().put("play", "1100").put("paytagindex", "{}").toString());
        assertFalse(MusicStateUtils.canPlay(MusicExtraParser.parseMusic(song), MusicQuality.HIGHQUALITY));
        song.remove("paytag");
        assertTrue(MusicStateUtils.canPlay(MusicExtraParser.parseMusic(song), MusicQuality.HIGHQUALITY));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsFillBeansByFieldName() throws Exception {
        // List items are filled by field name. A 14-digit id sent as a string is read as the long
        // 12345678901234, and the unknown field on the second item is ignored.
        RequestResult<?> lists = ParserFactory.create(new AlbumParam())
                .parse(body("{\"data\":{\"list\":[{\"id\":\"12345678901234\"},{\"id\":5,\"unknown\":1}]}}"));
        List<CloudMusicList> data = (List<CloudMusicList>) lists.getData();
        assertEquals(2, data.size());
        assertEquals(12345678901234L, data.get(0).getId());
        assertEquals(5L, data.get(1).getId());
        // readBoolean takes a result of "ok" as true.
        assertTrue(ParserFactory.readBoolean(new org.json.JSONObject().put("result", "ok")));
    }
}
