/*
 * getInstance builds one store lazily, and its constructor opens the SQLite helper and runs load()
 * before any caller can read. Readers walk the in-memory list without locks. The methods that
 * change lists are synchronized, or delegate to one that is. They edit the MusicListInner first,
 * then rewrite its rows through writeList or writeMusics. Most of them post a notice only after
 * the write succeeds. Notices pass through notifyListeners as EventBus callbacks under
 * EventKeys.MUSIC_LIST. commitAdded and commitRemoved report song diffs, while the list methods
 * report created, renamed or deleted lists.
 */
package lists;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.player.MusicListListener;
import cn.zenrevik.application.App;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.mod.list.IListMgr;
import cn.zenrevik.unkeep.mod.list.MusicListInner;
import event.EventBus;
import event.EventKeys;
import logging.Logger;

/**
 * The music lists of this device, kept in SQLite: the fixed lists (favourites, recently played,
 * local and downloaded songs, the temporary play list...) and the lists the user creates. Lists
 * are read once into memory; every change is written through at once and reported to the
 * MusicListListeners under EventKeys.MUSIC_LIST. Most calls address a list by its name.
 */
public class MusicListStore implements IListMgr {
    private static final String TAG = "MusicListStore";
    /**
     * This is the longest name checkListName accepts, counted as String.length() counts, in UTF-16
     * chars.
     */
    private static final int MAX_NAME_LENGTH = 30;
    /**
     * checkListName rejects these characters: backslash, slash, colon, asterisk, question mark,
     * double quote, both angle brackets and the vertical bar.
     */
    private static final String ILLEGAL_CHARS = "\\/:*?\"<>|";
    /**
     * The field is volatile so that the double-checked getInstance never sees a half-built store.
     */
    private static volatile MusicListStore instance;

    private final DbHelper helper;
    /**
     * The CopyOnWriteArrayList lets the unsynchronized readers iterate while a synchronized writer
     * adds or removes lists. Lookups walk it in order and return the first match.
     */
    private final List<MusicListInner> lists = new CopyOnWriteArrayList<>();
    /**
     * It is set true only at the end of load(); isLoaded and isReady both return it.
     */
    private volatile boolean loaded;

    /**
     * The constructor blocks until load() has read every row and created the missing fixed lists.
     */
    MusicListStore(Context context, String dbName) {
        helper = new DbHelper(context, dbName);
        load();
    }

    public static MusicListStore getInstance() {
        // The first check skips the lock once the store exists, and the second, under the lock,
        // keeps two threads from both building one.
        if (instance == null) {
            synchronized (MusicListStore.class) {
                if (instance == null) {
                    // The application context is used, so the store is not tied to any screen.
                    instance = new MusicListStore(App.getApplication(), "musiclists.db");
                }
            }
        }
        return instance;
    }

    // ---------------------------------------------------------------- reading

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean isReady() {
        return loaded;
    }

    @Override
    public MusicList getDefaultMusicList(ListType listType) {
        // This returns the first list of the type in load order: stored lists by id, then fixed
        // lists created by load.
        for (MusicListInner list : lists) {
            if (list.getType() == listType) {
                return list;
            }
        }
        return null;
    }

    @Override
    public MusicList getMusicListById(long id) {
        for (MusicListInner list : lists) {
            if (list.getId() == id) {
                return list;
            }
        }
        return null;
    }

    @Override
    public MusicList getMusicListByName(String name) {
        return find(name);
    }

    @Override
    public MusicList getMusicListByTypeAndName(ListType listType, String name) {
        // The lookup goes by name first, so a list with that name but another type gives null
        // rather than a search by type.
        MusicListInner list = find(name);
        return list != null && list.getType() == listType ? list : null;
    }

    /** Every list that is not hidden. */
    @Override
    public List<MusicList> getMusicLists() {
        List<MusicList> result = new ArrayList<>();
        for (MusicListInner list : lists) {
            // Hidden lists are left out only here; getAllMusicLists, getMusicListsByType and the
            // name lookups still return them.
            if (!list.isHidden()) {
                result.add(list);
            }
        }
        return result;
    }

    @Override
    public Collection<MusicList> getMusicListsByType(ListType listType) {
        List<MusicList> result = new ArrayList<>();
        for (MusicListInner list : lists) {
            if (list.getType() == listType) {
                result.add(list);
            }
        }
        return result;
    }

    @Override
    public Collection<MusicList> getAllMusicLists() {
        // The result is a copy, so the caller may change it without changing the store.
        return new ArrayList<MusicList>(lists);
    }

    @Override
    public boolean hasMusicList(String name) {
        return find(name) != null;
    }

    @Override
    public boolean hasMusicListOfType(ListType listType) {
        return getDefaultMusicList(listType) != null;
    }

    @Override
    public boolean containsMusic(String name, Music music) {
        MusicList list = find(name);
        // Membership uses MusicList.indexOf, the same test the insert methods use to spot a song
        // already held.
        return list != null && list.indexOf(music) >= 0;
    }

    /**
     * getList, getListByName and getMusicList are all exact name lookups through find.
     */
    public MusicList getList(String name) {
        return find(name);
    }

    public MusicList getList(ListType listType) {
        return getDefaultMusicList(listType);
    }

    public MusicList getListByName(String name) {
        return find(name);
    }

    public MusicList getMusicList(String name) {
        return find(name);
    }

    public Collection<MusicList> getListsByType(ListType listType) {
        return getMusicListsByType(listType);
    }

    /** The user's own lists: the default lists, the favourites and the lists the user made. */
    public Collection<MusicList> getAllLists() {
        List<MusicList> result = new ArrayList<>();
        for (MusicListInner list : lists) {
            ListType type = list.getType();
            // LIST_PC_DEFAULT counts as a user list here; the other types, such as the local
            // lists, are left out.
            if (type == ListType.LIST_DEFAULT || type == ListType.LIST_PC_DEFAULT
                    || type == ListType.LIST_MY_FAVORITE || type == ListType.LIST_USER_CREATE) {
                result.add(list);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- lists

    /**
     * Keeps a list: a new one is created, an existing one (same id or name) takes its songs and
     * settings. notify reports the creation.
     */
    @Override
    public synchronized boolean saveMusicList(MusicListInner musicListInner, boolean notify) {
        // A name is required because later lookups go by name. A null list or an empty name gives
        // false before anything is written.
        if (musicListInner == null || TextUtils.isEmpty(musicListInner.getName())) {
            return false;
        }
        // A list to merge into is looked up by name first, and by id only when no list has the
        // name and the id was assigned (above 0).
        MusicListInner existing = find(musicListInner.getName());
        if (existing == null && musicListInner.getId() > 0) {
            existing = (MusicListInner) getMusicListById(musicListInner.getId());
        }
        // This branch handles a different object found by name or id. Its songs and settings are
        // copied onto the kept list and both tables are rewritten. The kept list's name is not
        // copied, and no creation notice is posted even when notify is true.
        if (existing != null && existing != musicListInner) {
            existing.setMusics(musicListInner.getMusics());
            existing.setShowName(musicListInner.getShowName());
            existing.setHidden(musicListInner.isHidden());
            existing.setSortType(musicListInner.getSortType());
            return writeList(existing) && writeMusics(existing);
        }
        if (existing == null) {
            // With no match, the row is inserted first so the list gets its id, and only then does
            // it join lists. The songs below are written under that id.
            if (!insertList(musicListInner)) {
                return false;
            }
            lists.add(musicListInner);
        } else if (!writeList(musicListInner)) {
            return false;
        }
        if (!writeMusics(musicListInner)) {
            return false;
        }
        // Only this path posts onListCreated, and it also fires when an already kept object is
        // saved again.
        if (notify) {
            final String name = musicListInner.getName();
            notifyListeners(ob -> ob.onListCreated(name));
        }
        return true;
    }

    @Override
    public synchronized boolean deleteMusicList(String name) {
        MusicListInner list = find(name);
        return list != null && removeInnerList(list);
    }

    @Override
    public synchronized boolean removeInnerList(MusicListInner musicList) {
        // lists.remove uses equals; a list not held here gives false, and no rows are touched.
        if (musicList == null || !lists.remove(musicList)) {
            return false;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] args = {String.valueOf(musicList.getId())};
        // Song rows are deleted before the list row, both keyed by the list's id. A fixed list
        // deleted here is created again, empty, by the next load().
        db.delete("music", "listid = ?", args);
        db.delete("musiclist", "id = ?", args);
        final String name = musicList.getName();
        notifyListeners(ob -> ob.onListDeleted(name));
        return true;
    }

    @Override
    public synchronized boolean renameMusicList(String oldName, String newName) {
        MusicListInner list = find(oldName);
        // oldName is passed as the name that may be kept, so renaming a list to its own name
        // passes the taken-name check; the other checks still apply.
        if (list == null || !validateListName(newName, oldName)) {
            return false;
        }
        list.setName(newName);
        // The display name follows the new name, replacing any separate one.
        list.setShowName(newName);
        if (!writeList(list)) {
            return false;
        }
        notifyListeners(ob -> ob.onListRenamed(oldName, newName));
        return true;
    }

    @Override
    public synchronized boolean setListHidden(String name, boolean hidden) {
        MusicListInner list = find(name);
        if (list == null) {
            return false;
        }
        list.setHidden(hidden);
        // Only the row is written here, and no listener is told; the same holds for
        // setListSortType and updateListInfo.
        return writeList(list);
    }

    @Override
    public synchronized boolean setListSortType(String name, int sortType) {
        MusicListInner list = find(name);
        if (list == null) {
            return false;
        }
        list.setSortType(sortType);
        return writeList(list);
    }

    @Override
    public synchronized boolean updateListInfo(String name, int first, int second) {
        MusicListInner list = find(name);
        if (list == null) {
            return false;
        }
        // The two values are stored in the info1 and info2 columns.
        list.setInfo(first, second);
        return writeList(list);
    }

    /**
     * A new list name must not be empty, longer than 30 characters, hold a character that file
     * names forbid, or be taken by another list; other is the list's current name, which may be
     * kept.
     */
    @Override
    public boolean validateListName(String name, String other) {
        return checkListName(name, other) == NameErrorType.OK;
    }

    public NameErrorType checkListName(String name, String other) {
        // The checks run in this order, so a name that is both too long and taken reports
        // TOO_LONG. For example, "a/b" gives ILLEGAL_CHAR and a blank "  " gives EMPTY.
        if (name == null || name.trim().isEmpty()) {
            return NameErrorType.EMPTY;
        }
        // The length counts the untrimmed name, spaces included.
        if (name.length() > MAX_NAME_LENGTH) {
            return NameErrorType.TOO_LONG;
        }
        for (int i = 0; i < name.length(); i++) {
            if (ILLEGAL_CHARS.indexOf(name.charAt(i)) >= 0) {
                return NameErrorType.ILLEGAL_CHAR;
            }
        }
        // The taken-name test is exact and case-sensitive, since find compares with equals.
        if (!name.equals(other) && find(name) != null) {
            return NameErrorType.EXISTS_NAME;
        }
        return NameErrorType.OK;
    }

    /** The name itself if no list has it, else the first free "name(2)", "name(3)"... */
    @Override
    public String getListName(String name) {
        String base = name == null ? "" : name;
        String candidate = base;
        // With "Mix" and "Mix(2)" taken, this tries "Mix", then "Mix(2)", and returns "Mix(3)". A
        // null name is treated as "".
        for (int n = 2; find(candidate) != null; n++) {
            candidate = base + "(" + n + ")";
        }
        return candidate;
    }

    // ---------------------------------------------------------------- songs

    /** Appends the songs that the list does not hold yet; returns how many were added, or -1. */
    @Override
    public synchronized int appendMusics(String name, List<Music> musics) {
        MusicListInner list = find(name);
        if (list == null || musics == null) {
            return -1;
        }
        List<Music> added = new ArrayList<>();
        for (Music music : musics) {
            // Nulls and songs already held are skipped, including a second copy within musics,
            // since the first copy is added by then. Songs past the type's getMaxSize are dropped
            // rather than failing the call.
            if (music != null && list.indexOf(music) < 0 && list.size() < list.getType().getMaxSize()) {
                list.addMusic(music);
                added.add(music);
            }
        }
        // When nothing is added, the songs are still rewritten, an empty diff is posted, and the
        // result is 0.
        return commitAdded(list, added) ? added.size() : -1;
    }

    @Override
    public int addMusics(String name, List<Music> musics) {
        return appendMusics(name, musics);
    }

    /** Appends one song; returns its index, -1 on failure, -2 when the list is full. */
    @Override
    public synchronized int addMusic(String name, Music music) {
        MusicListInner list = find(name);
        // Appending is an insert at size(), so a song already held moves to the end.
        return list == null ? -1 : insertMusic(name, music, list.size());
    }

    /**
     * Puts a song at position; a song already in the list moves there. Returns its index, -1 on
     * failure, -2 when the list is full.
     */
    @Override
    public synchronized int insertMusic(String name, Music music, int position) {
        MusicListInner list = find(name);
        if (list == null || music == null) {
            return -1;
        }
        // A song already held is taken out first, so a move never hits the size cap and the list
        // keeps its size.
        int old = list.indexOf(music);
        if (old >= 0) {
            list.removeAt(old);
        } else if (list.size() >= list.getType().getMaxSize()) {
            return -2;
        }
        // Position is an index into the list without the song and is clamped. With 5 songs left, 9
        // becomes 5 (the end) and -3 becomes 0.
        int index = Math.max(0, Math.min(position, list.size()));
        list.insertMusic(index, music);
        // A move is reported as an add of that one song; no removal diff is posted.
        return commitAdded(list, Collections.singletonList(music)) ? index : -1;
    }

    /**
     * Puts the songs at position, in their order; songs already in the list move there, so the
     * songs then stand at position, position + 1... Returns the index of the first, or -1.
     */
    @Override
    public synchronized int insertMusics(String name, List<Music> musics, int position) {
        MusicListInner list = find(name);
        if (list == null || musics == null) {
            return -1;
        }
        // The first pass pulls out every song the list already holds, so the moved songs can go
        // back in together at position.
        List<Music> moved = new ArrayList<>();
        for (Music music : musics) {
            int old = list.indexOf(music);
            if (old >= 0) {
                list.removeAt(old);
                moved.add(music);
            }
        }
        // room is the space left for new songs once the moved ones go back. For example, with a
        // maximum of 100 and 98 songs, one held song in musics leaves 97. room is then 100 - 97 -
        // 1 = 2, so two new songs fit.
        int room = list.getType().getMaxSize() - list.size() - moved.size();
        int index = Math.max(0, Math.min(position, list.size()));
        int at = index;
        List<Music> added = new ArrayList<>();
        for (Music music : musics) {
            // room-- is reached only for new songs, so once room hits 0 later new songs are
            // skipped. Moved songs still go in, in the order musics gives.
            if (music != null && (moved.contains(music) || room-- > 0)) {
                list.insertMusic(at++, music);
                added.add(music);
            }
        }
        // The index is returned even when no song was inserted.
        return commitAdded(list, added) ? index : -1;
    }

    /**
     * Puts the songs at the top of the list.
     */
    public int insertMusics(String name, List<Music> musics) {
        return insertMusics(name, musics, 0);
    }

    public int addMusicToList(String name, Music music, int position) {
        return insertMusic(name, music, position);
    }

    /** Moves a song of the list to its top; returns 0, or -1 when it is not in the list. */
    @Override
    public synchronized int moveMusic(String name, Music music) {
        MusicListInner list = find(name);
        // An absent song gives -1 before anything is written.
        if (list == null || list.indexOf(music) < 0) {
            return -1;
        }
        list.removeAt(list.indexOf(music));
        list.insertMusic(0, music);
        if (!writeMusics(list)) {
            return -1;
        }
        final List<Music> moved = Collections.singletonList(music);
        // Plain MusicListListeners get no notice of a move; only MusicListExtListeners hear
        // onListMusicMoved, with 0 as the new index.
        notifyListeners(ob -> {
            if (ob instanceof app.player.MusicListExtListener) {
                ((app.player.MusicListExtListener) ob).onListMusicMoved(name, moved, 0);
            }
        });
        return 0;
    }

    /** Removes a song; returns the index it had, or -1. */
    @Override
    public synchronized int removeMusic(String name, Music music) {
        MusicListInner list = find(name);
        // A null or unknown list and an absent song both give -1.
        int index = list == null ? -1 : list.indexOf(music);
        if (index < 0) {
            return -1;
        }
        list.removeAt(index);
        return commitRemoved(list, Collections.singletonList(music)) ? index : -1;
    }

    @Override
    public synchronized boolean removeMusics(String name, List<Music> musics) {
        MusicListInner list = find(name);
        if (list == null || musics == null) {
            return false;
        }
        List<Music> removed = new ArrayList<>();
        for (Music music : musics) {
            // Songs absent from the list are ignored. The removed ones are collected from
            // removeAt's return value.
            int index = list.indexOf(music);
            if (index >= 0) {
                removed.add(list.removeAt(index));
            }
        }
        // This is true even when none matched: the list is rewritten and an empty diff is posted.
        return commitRemoved(list, removed);
    }

    /** Removes the song from the list; returns how many songs were removed (1 or 0). */
    public int removeFromList(String name, Music music) {
        // Any index from 0 up counts as one song removed.
        return removeMusic(name, music) >= 0 ? 1 : 0;
    }

    public boolean deleteMusics(String name, List<Music> musics) {
        return removeMusics(name, musics);
    }

    public int deleteMusic(String name, Music music) {
        return removeMusic(name, music);
    }

    /** Removes the song at index; returns the index, or -1. */
    public synchronized int deleteMusic(String name, int index) {
        MusicListInner list = find(name);
        Music music = list == null ? null : list.get(index);
        // A null from list.get ends the call with -1, before anything is changed.
        if (music == null) {
            return -1;
        }
        list.removeAt(index);
        return commitRemoved(list, Collections.singletonList(music)) ? index : -1;
    }

    public synchronized boolean clearPlaylist(String name) {
        MusicListInner list = find(name);
        if (list == null) {
            return false;
        }
        // The old songs are taken before setMusics(null) so the diff can report them as removed,
        // and onListEmpty follows.
        List<Music> removed = list.getMusics();
        list.setMusics(null);
        return commitRemoved(list, removed);
    }

    /** Replaces the songs of a kept list; save writes them to the database. */
    @Override
    public synchronized void syncMusicsToInner(List<Music> musics, MusicListInner musicListInner, boolean save) {
        if (musicListInner == null) {
            return;
        }
        musicListInner.setMusics(musics);
        // Only a list kept in this store is written, and any other object is changed in memory
        // only. onListSynced is posted either way, whatever the write returns.
        if (save && lists.contains(musicListInner)) {
            writeMusics(musicListInner);
        }
        notifyListeners(MusicListListener::onListSynced);
    }

    /** Reads a list again from the database and reports its songs to the listeners. */
    public synchronized void requestList(String name) {
        MusicListInner list = find(name);
        if (list == null) {
            return;
        }
        // The rows replace the memory copy, dropping unsaved changes. The whole list is then
        // reported as added in one diff.
        list.setMusics(readMusics(list.getId()));
        final List<Music> musics = list.getMusics();
        notifyListeners(ob -> ob.onListDiff(name, Collections.<Music>emptyList(), musics));
    }

    /** The lists are read when the store is made, so there is nothing more to set up. */
    @Override
    public void init() {
    }

    @Override
    public synchronized void release() {
        // The store keeps its lists in memory. SQLiteOpenHelper reopens the database on the next
        // getWritableDatabase call.
        helper.close();
    }

    // ---------------------------------------------------------------- internals

    private MusicListInner find(String name) {
        // A null name matches no list, and the comparison is exact and case-sensitive.
        if (name == null) {
            return null;
        }
        for (MusicListInner list : lists) {
            if (name.equals(list.getName())) {
                return list;
            }
        }
        return null;
    }

    private boolean commitAdded(MusicListInner list, List<Music> added) {
        // Nothing is posted when the write fails, so these notices only tell of changes that
        // reached the database.
        if (!writeMusics(list)) {
            return false;
        }
        final String name = list.getName();
        // The callbacks get a copy taken now, so later changes to the caller's list do not alter
        // what they report.
        final List<Music> copy = new ArrayList<>(added);
        notifyListeners(ob -> {
            // Every listener gets the diff (no removals, these additions); MusicListExtListeners
            // also get onListMusicAdded.
            ob.onListDiff(name, Collections.<Music>emptyList(), copy);
            if (ob instanceof app.player.MusicListExtListener) {
                ((app.player.MusicListExtListener) ob).onListMusicAdded(name, copy);
            }
        });
        return true;
    }

    private boolean commitRemoved(MusicListInner list, List<Music> removed) {
        if (!writeMusics(list)) {
            return false;
        }
        final String name = list.getName();
        final List<Music> copy = new ArrayList<>(removed);
        // Emptiness is read at commit time, and onListEmpty follows the diff only when the list
        // ended with no songs.
        final boolean empty = list.isEmpty();
        notifyListeners(ob -> {
            ob.onListDiff(name, copy, Collections.<Music>emptyList());
            if (empty) {
                ob.onListEmpty();
            }
        });
        return true;
    }

    /**
     * A notice is one message to one listener; notifyListeners wraps it for the bus.
     */
    private interface Notice {
        void send(MusicListListener listener);
    }

    private void notifyListeners(final Notice notice) {
        EventBus.getInstance().post(EventKeys.MUSIC_LIST, new EventBus.EventCallback<MusicListListener>() {
            @Override
            public void call() {
                // The bus gives the callback its listener as ob, and the notice is sent to that
                // listener.
                notice.send(ob);
            }
        });
    }

    /** Reads every list; the fixed lists that are missing are created. */
    private synchronized void load() {
        // The writable database is used because missing fixed lists are inserted below. On a first
        // run, onCreate has made the empty tables.
        SQLiteDatabase db = helper.getWritableDatabase();
        // Rows are ordered by id, so lists come back in the order they were inserted.
        try (Cursor cursor = db.query("musiclist", null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                ListType type = typeOf(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                // A row whose type name no ListType has is skipped and left in the database
                // untouched.
                if (type == null) {
                    continue;
                }
                MusicListInner list = new MusicListInner(type);
                list.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                list.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                list.setShowName(cursor.getString(cursor.getColumnIndexOrThrow("showname")));
                list.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                list.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("imageurl")));
                list.setHidden(cursor.getInt(cursor.getColumnIndexOrThrow("hidden")) != 0);
                list.setSortType(cursor.getInt(cursor.getColumnIndexOrThrow("sorttype")));
                list.setInfo(cursor.getInt(cursor.getColumnIndexOrThrow("info1")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("info2")));
                list.setMusics(readMusics(list.getId()));
                lists.add(list);
            }
        } catch (RuntimeException e) {
            Logger.error(TAG, "load failed", e);
        }
        // Each ListType except the user-created one and the three local ones needs a list named
        // getListName(). A missing one is inserted empty, in enum order on a first run.
        for (ListType type : ListType.values()) {
            if (type != ListType.LIST_USER_CREATE && type != ListType.LIST_LOCAL_ARTIST
                    && type != ListType.LIST_LOCAL_DISK && type != ListType.LIST_LOCAL_PATH
                    && find(type.getListName()) == null) {
                MusicListInner list = new MusicListInner(type);
                list.setName(type.getListName());
                list.setShowName(type.getListName());
                // A failed insert leaves that type without a list until the next load.
                if (insertList(list)) {
                    lists.add(list);
                }
            }
        }
        // The flag is set only after the fixed lists exist, and then onListLoaded is posted.
        loaded = true;
        notifyListeners(MusicListListener::onListLoaded);
    }

    /** The list type stored under this name; null for a type this version does not know. */
    private static ListType typeOf(String name) {
        for (ListType type : ListType.values()) {
            // The match is on the enum's name(), the string listValues writes to the type column.
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }

    private List<Music> readMusics(long listId) {
        List<Music> result = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Rows come sorted by the position writeMusics stored, which rebuilds the order in memory.
        // A row that loadFromDatabase rejects is dropped.
        try (Cursor cursor = db.query("music", null, "listid = ?", new String[]{String.valueOf(listId)},
                null, null, "position")) {
            while (cursor.moveToNext()) {
                Music music = new Music();
                if (music.loadFromDatabase(cursor)) {
                    result.add(music);
                }
            }
        }
        return result;
    }

    private ContentValues listValues(MusicListInner list) {
        ContentValues values = new ContentValues();
        values.put("name", list.getName());
        values.put("showname", list.getShowName());
        // The id is not included; the database assigns it on insert and writeList uses it only in
        // the where clause.
        values.put("type", list.getType().name());
        values.put("path", list.getPath());
        values.put("imageurl", list.getImageUrl());
        values.put("hidden", list.isHidden() ? 1 : 0);
        values.put("sorttype", list.getSortType());
        values.put("info1", list.getInfoFirst());
        values.put("info2", list.getInfoSecond());
        return values;
    }

    private boolean insertList(MusicListInner list) {
        long id = helper.getWritableDatabase().insert("musiclist", null, listValues(list));
        // SQLiteDatabase.insert returns -1 on failure, for example a name already taken under the
        // UNIQUE constraint. The list then keeps the id it had.
        if (id < 0) {
            return false;
        }
        list.setId(id);
        return true;
    }

    private boolean writeList(MusicListInner list) {
        // This is true only when a row with the list's id was changed, so a list that was never
        // inserted gives false.
        return helper.getWritableDatabase().update("musiclist", listValues(list), "id = ?",
                new String[]{String.valueOf(list.getId())}) > 0;
    }

    /** Replaces the stored songs of a list with its songs in memory, in one transaction. */
    private boolean writeMusics(MusicListInner list) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // All old rows go and the whole list is written again with positions 0, 1, 2 and so
            // on; three songs give rows at positions 0 to 2.
            db.delete("music", "listid = ?", new String[]{String.valueOf(list.getId())});
            List<Music> musics = list.getMusics();
            for (int i = 0; i < musics.size(); i++) {
                ContentValues values = musics.get(i).toContentValues(list.getId());
                values.put("position", i);
                if (db.insert("music", null, values) < 0) {
                    // Returning before setTransactionSuccessful makes endTransaction roll back, so
                    // the old rows stay.
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            Logger.error(TAG, "write " + list.getName() + " failed", e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** The list and song tables; the song columns are those of Music.toContentValues. */
    private static final class DbHelper extends SQLiteOpenHelper {
        /**
         * writeMusics adds position itself, and an insert holding a key with no column here fails
         * with -1.
         */
        private static final String[] MUSIC_COLUMNS = {
                "rid INTEGER", "listid INTEGER", "position INTEGER", "name TEXT", "artist TEXT",
                "artistid INTEGER", "album TEXT", "duration INTEGER", "hot INTEGER", "source TEXT",
                "resource TEXT", "hasmv INTEGER", "ext1 INTEGER", "limitQuality INTEGER",
                "limitQualityMode INTEGER", "mvquality TEXT", "haskalaok INTEGER", "downsize INTEGER",
                "downquality TEXT", "filepath TEXT", "fileformat TEXT", "filesize INTEGER",
                "createtime TEXT", "payflag INTEGER", "tpay INTEGER", "oversea_copyright TEXT",
                "oversea_pay INTEGER", "musictype INTEGER", "albumid INTEGER", "imageurl TEXT",
                "psrc TEXT", "isstar INTEGER", "playPay TEXT", "overseasPlayPay TEXT",
                "downloadPay TEXT", "overseasDownloadPay TEXT", "paytagindex TEXT", "feetype TEXT",
                "mPlayLinkInfo TEXT", "mLimitFreePlayLinkInfo TEXT", "musicBindTag INTEGER",
                "mLimitPosition TEXT", "isRedSong INTEGER", "sign TEXT", "downloadcloud INTEGER",
                "bitSwitch INTEGER"};

        DbHelper(Context context, String name) {
            // The schema is version 1 and onUpgrade does nothing. A column change here reaches no
            // existing database unless the version and onUpgrade change too.
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The UNIQUE name backs the one-list-per-name rule of checkListName in the database
            // itself.
            db.execSQL("CREATE TABLE musiclist (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, "
                    + "showname TEXT, type TEXT, path TEXT, imageurl TEXT, hidden INTEGER, sorttype INTEGER, "
                    + "info1 INTEGER, info2 INTEGER)");
            db.execSQL("CREATE TABLE music (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TextUtils.join(", ", MUSIC_COLUMNS) + ")");
            // The index on (listid, position) serves readMusics' filter and sort and the delete in
            // writeMusics and removeInnerList.
            db.execSQL("CREATE INDEX music_list ON music (listid, position)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
