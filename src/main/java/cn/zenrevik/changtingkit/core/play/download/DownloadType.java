package cn.zenrevik.changtingkit.core.play.download;

/**
 * Why a chapter's audio is fetched; its ordinal is stored in the audio's info file.
 */
public enum DownloadType {
    Download
}
