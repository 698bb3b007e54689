package cn.zenrevik.base.bean.video;

/**
 * A page of videos that VideoRemoteApi's search answers.
 */
public class VideoList {
}
