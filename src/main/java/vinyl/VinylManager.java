/*
 * Keeps an in-memory cache of the user's collected vinyl albums, edits it through VinylCollectApi,
 * and announces changes to refresh listeners through the event bus under the listener key.
 * checkCollected answers from the cache with result codes: 1 not logged in, 2 no network, 3
 * cached, 4 not cached. toggleCollect uses those codes to send a delete for a cached album or an
 * add for an uncached one, then updates the cache from the reply. onLogin, onLogout and reset
 * clear the cache, and ensureLoaded fetches it once until the next reset.
 */
package vinyl;

import android.util.Log;

import app.activity.ListUtils;

import callback.QualityViewHolder;

import cn.zenrevik.base.bean.vinylquku.VinylAlbumInfo;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.mod.quku.QukuRequestState;
import cn.zenrevik.open.VinylCollectAction;

import java.util.ArrayList;
import java.util.List;

import event.EventBus;
import event.EventKeys;

import userinfo.UserInfoHelper;

import vinyl.collect.VinylCollectApi;

public class VinylManager {
    /**
     * Created in the constructor and never reassigned; entries are newest-first because additions
     * go to index 0.
     */
    private List<VinylAlbumInfo> collectedAlbums;
    /**
     * Guards ensureLoaded so the fetch runs once; reset clears it so the next ensureLoaded fetches
     * again.
     */
    private boolean initialized;
    public static EventKeys listener = new EventKeys();
    /** The same key, as the player state manager names it. */
    public static final EventKeys VINYL_UPDATE = listener;

    /**
     * Shared by toggleCollect and handleCollectState; toggleCollect sets it from the cache check
     * before the reply arrives, and a SUCCESS reply flips it.
     */
    private boolean collected;

    private static VinylManager instance;

    private VinylManager() {
        collectedAlbums = new ArrayList();

    }

    /**
     * The second null check inside the lock stops a second instance when two callers pass the
     * first check together.
     */
    public static VinylManager getInstance() {
        if (instance == null) {
            synchronized (VinylManager.class) {
                if (instance == null) {
                    instance = new VinylManager();
                }
            }
        }
        return instance;
    }

    /**
     * Maps a check reply to codes: 5 when collected, and 6 both when not collected and for any
     * other state, so a failed request reads as not collected.
     */
    private void handleCollectState(PlaybackController callback, QukuRequestState state, String message) {
        switch (state) {
         case VINYL_COLLECTED:
              collected = true;
              if (callback != null) callback.onResult(5);
              break;

          case VINYL_UNCOLLECTED:
               collected = false;
               if (callback != null) callback.onResult(6);
               break;

          default:
               if (callback != null) callback.onResult(6);
               break;
        }
    }

    /**
     * The request's state is not inspected. If the album is already cached, this returns without a
     * refresh and without calling cb. Otherwise the album is put at the front, listeners refresh
     * and cb gets 5. cb has no null check here.
     */
    public void addCollect( VinylAlbumInfo info , VinylCallback cb ){
        long albumId = info.getAlbumId();
        VinylCollectApi.editAlbumCollect(String.valueOf(info.getAlbumId()), VinylCollectAction.Add, (state, msg) -> {
            // The lookup skips null entries and matches by the album id read before the request.
            int index = ListUtils.indexOf(collectedAlbums, new ListUtils.Predicate<VinylAlbumInfo>() {
                @Override
                public boolean test(VinylAlbumInfo info) {
                    if (info == null) {
                        return false;
                    }
                    return info.getAlbumId() == albumId;
                }
            });


            // An album already cached ends the callback here, skipping both the refresh and cb;
            // only index -1 puts the album at the front.
            if(index >=0 && index < collectedAlbums.size()){
                return;
            }else if(index ==-1){
                collectedAlbums.add(0,info);
            }

            EventBus.getInstance().dispatch(listener,  new EventBus.EventCallback<VinylRefreshListener>() {
                @Override
                public void call() {
                    ob.refresh();
                }
            });

            cb.onResult(5);

        });
    }

    /**
     * If the album is missing from the cache, this returns without calling cb. Otherwise it is
     * taken out of the cache, listeners refresh and cb gets 6.
     */
    public void removeCollect( VinylAlbumInfo info , VinylCallback cb ){
        long albumId = info.getAlbumId();
        VinylCollectApi.editAlbumCollect(String.valueOf(info.getAlbumId()), VinylCollectAction.Del , (state, msg) -> {

            int index = ListUtils.indexOf(collectedAlbums, new ListUtils.Predicate<VinylAlbumInfo>() {

                @Override
                public boolean test(VinylAlbumInfo info)
                {
                    if (info == null) {
                        return false;
                    }
                    return info.getAlbumId() == albumId;
                }
            });

            // A found album is removed whatever state the reply carries, since the state is not
            // inspected.
            if(index >=0 && index < collectedAlbums.size()){
                collectedAlbums.remove(index);

            }else if(index ==-1){
                return;
            }

            EventBus.getInstance().dispatch(listener,  new EventBus.EventCallback<VinylRefreshListener>() {
                @Override
                public void call() {
                    ob.refresh();
                }
            });
            cb.onResult(6);

        });
    }

    /**
     * The cache is checked first through checkCollected. Codes 1 and 2 pass straight through.
     * Codes 3 to 6 send the edit request.
     */
    public void toggleCollect(VinylAlbumInfo info, VinylCallback callback) {
        // A null album gets code 7 and sends no request.
        if (info == null) {
            if (callback != null) callback.onResult(7);
            return;
        }
        long albumId = info.getAlbumId();
        // Receives checkCollected's code and picks the request; the reply then goes to
        // handleToggleState.
        PlaybackController tempPlaybackController = new PlaybackController(){

            @Override
            public void onResult(int state) {
                switch (state) {
                    case 1:
                        if (callback != null) callback.onResult(1);
                        break;
                    case 2:
                        if (callback != null) callback.onResult(2);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // Code 3 (cached) sets collected to true and sends Del; code 4 sets it to
                        // false and sends Add. For example, a cached album yields 3, so Del is
                        // sent, and a later SUCCESS reply flips collected to false and reports 6.
                        collected = state == 3 ? true: false ;
                        String params = String.valueOf(info.getAlbumId());
                        VinylCollectAction action = collected ? VinylCollectAction.Del: VinylCollectAction.Add;
                        VinylCollectApi.editAlbumCollect(params, action, (qukuRequestState, message) -> handleToggleState(callback,info,albumId,qukuRequestState,message));
                        break;
                }
            }

            private void handleToggleState(VinylCallback callback,VinylAlbumInfo info,long albumId , QukuRequestState state,String message) {
                switch (state){
                    // An explicit collected reply puts the album at the front only if it is
                    // absent, so listeners refresh only when the cache changed; the callback gets
                    // 5 either way.
                    case VINYL_COLLECTED:
                        collected = true;
                        VinylAlbumInfo collectionInfo = ListUtils.find(collectedAlbums, new ListUtils.Predicate<VinylAlbumInfo>() {
                            @Override
                            public boolean test(VinylAlbumInfo info) {
                                if (info == null) {
                                    return false;
                                }
                                return info.getAlbumId() == albumId;
                            }
                        });

                        if(collectionInfo==null){
                            collectedAlbums.add(0, info);
                            EventBus.getInstance().dispatch(listener,  new EventBus.EventCallback<VinylRefreshListener>() {
                                @Override
                                public void call() {
                                    ob.refresh();
                                }
                            });
                        }
                        if(callback!=null)callback.onResult(5);
                        break;
                    // Mirrors the collected case: removes the album if it is cached, refreshes
                    // only then, and reports 6.
                    case VINYL_UNCOLLECTED:
                        collected = false;
                        collectionInfo = ListUtils.find(collectedAlbums, new ListUtils.Predicate<VinylAlbumInfo>() {
                            @Override
                            public boolean test(VinylAlbumInfo info) {
                                if (info == null) {
                                    return false;
                                }
                                return info.getAlbumId() == albumId;
                            }
                        });

                        if(collectionInfo!=null){
                            collectedAlbums.remove(collectionInfo);
                            EventBus.getInstance().dispatch(listener,  new EventBus.EventCallback<VinylRefreshListener>() {
                                @Override
                                public void call() {
                                    ob.refresh();
                                }
                            });
                        }
                        if(callback!=null)callback.onResult(6);
                        break;
                    case SUCCESS :

                        // SUCCESS carries no direction, so the state guessed before the request is
                        // flipped: true (Del sent) becomes false, and false (Add sent) becomes
                        // true.
                        collected = !collected;
                        int index = ListUtils.indexOf(collectedAlbums, new ListUtils.Predicate<VinylAlbumInfo>() {
                            @Override
                            public boolean test(VinylAlbumInfo info) {
                                if (info == null) {
                                    return false;
                                }
                                return info.getAlbumId() == albumId;
                            }
                        });
                        if ( collected ){
                            // The callback hears the result before the cache changes, so reading
                            // getCollectedAlbums inside it shows the old list.
                            if(callback!=null)callback.onResult(5);
                            // Only an absent album is put at the front, so a repeated collect adds
                            // no duplicate.
                            if(index ==-1)collectedAlbums.add(0, info);
                        }else{
                            if(callback!=null)callback.onResult(6);
                            // Removing an album that is not cached returns after reporting 6, so
                            // no refresh is sent.
                            if(index >=0 && index < collectedAlbums.size()){
                                collectedAlbums.remove(index);
                            }else if(index ==-1){
                                return;
                            }

                        }
                        EventBus.getInstance().dispatch(listener,  new EventBus.EventCallback<VinylRefreshListener>() {
                            @Override
                            public void call() {
                                ob.refresh();
                            }
                        });

                        break;
                    // Any other reply reports 6 and leaves the cache as it was.
                    default:
                        if(callback!=null)callback.onResult(6);
                        break;
                }

            }

        };
        checkCollected(albumId, tempPlaybackController);
    }

    public void fetchCollectedAlbums() {
        // The work runs as a task posted to the event bus rather than inside the caller's call.
        EventBus.getInstance().post(new EventBus.Task() {
            @Override
            public void call() {
                // The cache is cleared before the login check, so a logged-out user ends with an
                // empty cache and no refresh is sent.
                collectedAlbums.clear();
                if(UserInfoHelper.isLoggedIn()){
                    VinylCollectApi.fetchCollectedAlbums(new QualityViewHolder(){

                        @Override
                        public void onResult(QukuRequestState state, String message, List<VinylAlbumInfo> collectedAlbumList) {
                            Log.e("vinbaseActivity", "fetchCollectedAlbumList = " + state + ", message = " + message);
                            // A null list leaves the cache empty without a refresh; the reply
                            // state is only logged, so any non-null list is added whatever the
                            // state.
                            if(collectedAlbumList==null){
                                Log.e("vinbaseActivity", "fetchCollectedAlbumList is null "  );
                                return;
                            }


                            collectedAlbums.addAll(collectedAlbumList);


                            EventBus.getInstance().dispatch(listener,  new EventBus.EventCallback<VinylRefreshListener>() {
                                @Override
                                public void call() {
                                    ob.refresh();
                                }
                            });


                        }
                    });
                }



            }
        });
    }

    /**
     * Returns the cache list itself, so callers see later changes, and changes they make alter the
     * cache.
     */
    public List<VinylAlbumInfo> getCollectedAlbums(){
        return collectedAlbums;
    }

    public void ensureLoaded()
    {
        // Marks itself loaded before the fetch finishes, so a second call during the fetch does
        // not start another.
        if (initialized) return;
        initialized = true;
        fetchCollectedAlbums();

    }

    public void checkCollected(long albumId, PlaybackController cb) {
        // Not being logged in is checked before the network, so a logged-out user who is offline
        // gets 1. Codes 1 to 4 reach cb synchronously, and the cache answer is only as current as
        // the last fetch or edit.
        if (!UserInfoHelper.isLoggedIn()) {
            cb.onResult(1);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            cb.onResult(2);
            return;
        }
        if(collectedAlbums!=null){
            VinylAlbumInfo info = ListUtils.find(collectedAlbums, new ListUtils.Predicate<VinylAlbumInfo>() {
                @Override
                public boolean test(VinylAlbumInfo info) {
                    if (info == null) {
                        return false;
                    }
                    return info.getAlbumId() == albumId;
                }
            });
            if(info==null){
                cb.onResult(4);
            }else{
                cb.onResult(3);
            }
        }else{
            VinylCollectApi.editAlbumCollect(String.valueOf(albumId), VinylCollectAction.Check, (state, message) -> handleCollectState(cb, state, message));
            fetchCollectedAlbums();
        }
    }

    /** A user logged in: the collection is fetched for them. */
    public void onLogin() {
        // reset runs first so that the cleared initialized flag lets ensureLoaded fetch for the
        // new user, and the old entries are gone.
        reset();
        ensureLoaded();
    }

    /** The user logged out: the collection of the last user is dropped. */
    public void onLogout() {
        reset();
    }

    /** Whether the vinyl album is a favourite (collected), by checkCollected's codes. */
    public void queryFavStatus(long albumId, PlaybackController cb) {
        checkCollected(albumId, cb);
    }

    public void reset() {
        initialized=false;
        // Listeners refresh only when something was actually removed; clearing an empty cache
        // sends nothing.
        if(!collectedAlbums.isEmpty()){
            collectedAlbums.clear();
            EventBus.getInstance().dispatch(listener,  new EventBus.EventCallback<VinylRefreshListener>() {
                @Override
                public void call() {
                    ob.refresh();
                }
            });
        }
    }
}
