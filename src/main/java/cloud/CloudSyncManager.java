package cloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.model2.RequestResult;
import app.player.LyricListener;
import callback.ResultCallback;
import cloudlist.CloudListManager;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.mod.list.cloud.bean.CloudMusicList;
import cn.zenrevik.unkeep.mod.list.MusicListInner;
import event.EventBus;
import event.EventKeys;
import lists.MusicListStore;

/**
 * Brings the user's cloud song lists up to date: fetches the list of lists, then the first page of
 * each, and keeps the lists last fetched with their songs, also among the user's own lists; when
 * every page is back it announces the end under EventKeys.USER_STATE. One sync runs at a time; a
 * call during a sync is dropped.
 */
public final class CloudSyncManager {
    private static final CloudSyncManager INSTANCE = new CloudSyncManager();
    private static final int PAGE_SIZE = 100;

    private final CloudListManager service = new CloudListManager();
    private final AtomicBoolean syncing = new AtomicBoolean(false);
    private volatile List<CloudMusicList> lists = Collections.emptyList();

    private CloudSyncManager() {
    }

    public static CloudSyncManager getInstance() {
        return INSTANCE;
    }

    public void syncAll() {
        if (!syncing.compareAndSet(false, true)) {
            return;
        }
        // Without a signed-in user the manager answers code 3006 and nothing is fetched.
        service.fetchAllLists(new ResultCallback<List<CloudMusicList>>() {
            @Override
            public void onResult(RequestResult<List<CloudMusicList>> result) {
                boolean waiting = false;
                try {
                    if (result.getCode() != 0 || result.getData() == null) {
                        return;
                    }
                    lists = new ArrayList<>(result.getData());
                    AtomicInteger pending = new AtomicInteger(lists.size());
                    if (lists.isEmpty()) {
                        announceEnd();
                    }
                    for (CloudMusicList list : lists) {
                        // Kept among the user's own lists, which the My song lists page reads.
                        MusicListInner inner = new MusicListInner(ListType.LIST_USER_CREATE);
                        inner.setId(list.getId());
                        inner.setName(list.getName());
                        MusicListStore.getInstance().saveMusicList(inner, true);
                        service.fetchListPage(list, 0, PAGE_SIZE, page -> {
                            if (page.getCode() == 0 && page.getData() != null && page.getData().getList() != null) {
                                inner.setMusics(page.getData().getList());
                                MusicListStore.getInstance().saveMusicList(inner, false);
                            }
                            if (pending.decrementAndGet() == 0) {
                                syncing.set(false);
                                announceEnd();
                            }
                        }, false);
                    }
                    waiting = !lists.isEmpty();
                } finally {
                    if (!waiting) {
                        syncing.set(false);
                    }
                }
            }

            @Override
            public void onFail(RequestResult<List<CloudMusicList>> result) {
                syncing.set(false);
            }
        });
    }

    /** Tells the pages that listen for the user's state (我的歌单) to read the lists again. */
    private static void announceEnd() {
        EventBus.getInstance().post(EventKeys.USER_STATE, new EventBus.EventCallback<LyricListener>() {
            @Override
            public void call() {
                ob.onLyricToggled(true);
            }
        });
    }

    /** The cloud lists of the last successful sync. */
    public List<CloudMusicList> getLists() {
        return lists;
    }
}
