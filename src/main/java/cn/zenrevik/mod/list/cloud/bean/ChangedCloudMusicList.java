package cn.zenrevik.mod.list.cloud.bean;

/**
 * One page of a cloud song list with its changes. Created by the network part with no members of
 * its own yet; the server's fields of the same names fill the ones it gets.
 */
public class ChangedCloudMusicList {
}
