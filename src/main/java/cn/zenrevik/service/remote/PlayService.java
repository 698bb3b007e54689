package cn.zenrevik.service.remote;

/**
* This class for play music in background
*/
public final class PlayService extends RemoteService {

}
