/*
 * Extends KaraokePlayerListener with a duration report per Music and paired left/right spectrum
 * arrays.
 */
package app.player;

import cn.zenrevik.base.bean.Music;

public interface AudioDataListener extends KaraokePlayerListener {
    void onMusicDuration(Music music, int duration);

    void onSpectrumData(double[] leftSpectrum, double[] rightSpectrum);
}
