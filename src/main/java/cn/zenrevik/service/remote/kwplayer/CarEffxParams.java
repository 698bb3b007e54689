package cn.zenrevik.service.remote.kwplayer;

/**
 * Parameters of one car sound effect. A new instance holds the neutral values that a reset
 * restores: flat EQ bands (in centibels, -1200..1200) and the surround and image-enhance levels
 * at their 100 base.
 */
public class CarEffxParams {
    public int[] nEQBandsGain = new int[10];
    public int nSpeakerCount;
    public int nLFreqSpkCompMode;
    public int nHFreqSpkCompMode;
    public int nBassGain;
    public int nClarity;
    public int n360Surround = 100;
    public int nImageEnhance = 100;
    public int nRearvolume;
}
