package cn.zenrevik.service.remote.kwplayer;

/**
 * Receives the spectrum (FFT) frames of a player: interleaved real and imaginary pairs of the left
 * and right channel, delivered only while receiving is enabled.
 */
public interface Spectrum {
    void onFFXData(double[] fftA, double[] fftB);

    void setFFTDataEnableReceive(boolean enableReceive);
}
