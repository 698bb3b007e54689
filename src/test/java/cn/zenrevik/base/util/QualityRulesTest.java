/*
 * Checks how bitrates, names and indices map to MusicQuality, and strings to MusicFormat. It then
 * checks how a Music's pay flag, playPay string and pay-tag JSON decide which qualities
 * MusicStateUtils.canPlay allows.
 */
package cn.zenrevik.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicFormat;
import cn.zenrevik.base.bean.MusicQuality;

@RunWith(RobolectricTestRunner.class)
public class QualityRulesTest {

    @Test
    public void bitratesAndNamesMapToQualities() {
        // Bitrate 0 matches no quality and gives null.
        assertNull(QualityFactory.getQuality(0));
        assertEquals(MusicQuality.FLUENT, QualityFactory.getQuality(48));
        assertEquals(MusicQuality.HIGHQUALITY, QualityFactory.getQuality(192));
        assertEquals(MusicQuality.PERFECT, QualityFactory.getQuality(320));
        assertEquals(MusicQuality.LOSSLESS, QualityFactory.getQuality(1411));
        assertEquals(MusicQuality.ZPLY, QualityFactory.getQuality(MusicQuality.ZPLY.getBitrate()));
        assertEquals(MusicQuality.DB, MusicQuality.fromName("dd6"));
        assertNull(MusicQuality.fromName("unknown"));
        // Index 99 is out of range and falls back to AUTO rather than null.
        assertEquals(MusicQuality.AUTO, QualityFactory.fromIndex(99));
        // An unknown format name gives NONE, not null, and the upper-case "FLAC" still parses.
        assertEquals(MusicFormat.NONE, MusicFormat.parse("xyz"));
        assertEquals(MusicFormat.FLAC, MusicFormat.parse("FLAC"));
    }

    @Test
    public void payFlagsDecideWhichQualitiesAreFree() {
        Music music = new Music();
        music.setPayFlag(1);
        music.playPay = "01";
        // The tag index lists fluent and high only; with pay flag 1, just FLUENT is expected to
        // play, while HIGHQUALITY and unlisted LOSSLESS are refused.
        music.setPayTagIndex("{\"fluent\":0,\"high\":1}");
        assertTrue(MusicStateUtils.canPlay(music, MusicQuality.FLUENT));
        assertFalse(MusicStateUtils.canPlay(music, MusicQuality.HIGHQUALITY));
        assertFalse(MusicStateUtils.canPlay(music, MusicQuality.LOSSLESS));

        // With pay flag 0 every quality plays, even one missing from the tag index.
        music.setPayFlag(0);
        assertTrue(MusicStateUtils.canPlay(music, MusicQuality.LOSSLESS));
    }
}
