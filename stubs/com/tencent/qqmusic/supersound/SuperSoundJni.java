// Stand-in for the native super-sound engine, a device's library that is not here: it creates no instance (handle 0).
package com.tencent.qqmusic.supersound;

public final class SuperSoundJni {
    private SuperSoundJni() {
    }

    public static long supersound_hrs_create_inst(int sampleRate, int channels, int mode, int quality, String modelPath,
                                                  String aiLibPath, String irFilePath, float gain, int[] outSampleRate) {
        return 0L;
    }
}
