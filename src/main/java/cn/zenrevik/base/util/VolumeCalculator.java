package cn.zenrevik.base.util;

/**
 * Computes the playback volume as VolumeSettings' base volume plus its offset, normalized by
 * MathUtils. The methods are static even though INSTANCE exists.
 */
public final class VolumeCalculator {
	public static final VolumeCalculator INSTANCE = new VolumeCalculator();

	private VolumeCalculator() {
	}

	public static final float getVolume() {
		float volume = getBaseVolume() + VolumeSettings.INSTANCE.getVolumeOffset();
		volume = MathUtils.normalize(volume);
		return volume;
	}

	public static final float getBaseVolume() {
		return VolumeSettings.INSTANCE.getBaseVolume();
	}
}
