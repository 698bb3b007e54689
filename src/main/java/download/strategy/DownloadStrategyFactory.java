/*
 * Maps each download type to the strategy that names and finishes its files; several types share
 * one strategy class.
 */
package download.strategy;

import cn.zenrevik.service.DownloadProxy.DownType;

public class DownloadStrategyFactory {
	public static final DownloadStrategy createStrategy(DownType type) {
		switch (type) {
		case VIDEO:
		case DOWNMV:
			return new VideoDownloadStrategy();
		case SONG:
			return new SongDownloadStrategy();
		case FILE:
			return new FileDownloadStrategy();
		case RADIO:
		case PREFETCH:
			return new BaseDownloadStrategy();
		case PLAY:
		case TYPE_2496:
		case TYPE_51VOICE:
			return new PlayDownloadStrategy();
		// Types not listed get no strategy, so callers must handle null.
		default:
			return null;
		}
	}
}
