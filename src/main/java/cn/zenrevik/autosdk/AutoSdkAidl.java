/*
 * Declares the 27 calls of a binder interface (playback control, state queries, user and VIP info,
 * and free-form string commands) together with the abstract stub that turns incoming transactions
 * into calls on them. A client writes the interface token and then the arguments in parameter
 * order. AutoSdkState.onTransact checks the token, reads the arguments back in that same order,
 * calls the abstract method that a subclass implements, and writes a no-exception header followed
 * by any result. The only state the stub keeps is the descriptor it attaches to itself when built,
 * which lets callers in the same process get the object directly instead of going through a
 * parcel.
 */
package cn.zenrevik.autosdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipUserInfo;

/**
 * The interface that car systems bind to (AutoSdkService) to control playback and read the app's
 * state, with its binder (AutoSdkState, implemented by AutoSdkAidlImpl). Calls are numbered in the
 * order below from FIRST_CALL_TRANSACTION; AutoSdkAidlImpl renumbers the calls of older clients.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public interface AutoSdkAidl extends IInterface {
    int getPlayStatus() throws RemoteException;
    void seekTo(int pos) throws RemoteException;
    void stopPlayback() throws RemoteException;
    void playMusic(String playInfo) throws RemoteException;
    int getPlayMode() throws RemoteException;
    void logout2() throws RemoteException;
    // The map travels both ways through Parcel.writeMap and readHashMap, so its keys and values
    // must be types a Parcel can carry, such as strings, numbers or Parcelables.
    Map execute(Map params) throws RemoteException;
    int getAppState() throws RemoteException;
    List<Music> getPlayList() throws RemoteException;
    boolean skipToNext(String rightKey) throws RemoteException;
    boolean isLogin() throws RemoteException;
    String getPlayingListJson() throws RemoteException;
    int getDuration() throws RemoteException;
    int getCurrentPos() throws RemoteException;
    boolean playExternal(String rightKey) throws RemoteException;
    boolean continuePlay(String rightKey) throws RemoteException;
    void refresh() throws RemoteException;
    // The client must write rightKey before rid, because onTransact reads the two strings in that
    // order.
    boolean setPlayRid(String rightKey, String rid) throws RemoteException;
    List<VipUserInfo> getVipUserInfos() throws RemoteException;
    UserInfo getUserInfo() throws RemoteException;
    int collectCurrent() throws RemoteException;
    int getCurrentPageId() throws RemoteException;
    void reserved(String param) throws RemoteException;
    int getPlayingState() throws RemoteException;
    void sendCommand(String cmd) throws RemoteException;
    boolean playExternalNext(String rightKey) throws RemoteException;
    Music getCurrentMusic() throws RemoteException;

    // Abstract Binder that receives the transactions; a subclass supplies the body of every call
    // declared above.
    abstract class AutoSdkState extends Binder implements AutoSdkAidl {
        /**
         * Interface token that clients write first in every call parcel; enforceInterface rejects
         * a parcel carrying any other string, so it must match the client's copy exactly.
         */
        private static final String DESCRIPTOR = "cn.zenrevik.autosdk.AutoSdkAidl";

        /**
         * FIRST_CALL_TRANSACTION is 1, so getPlayStatus arrives as code 1 and getCurrentMusic as
         * code 27.
         */
        static final int TRANSACTION_getPlayStatus = FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_seekTo = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_stopPlayback = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_playMusic = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getPlayMode = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_logout2 = FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_execute = FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getAppState = FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getPlayList = FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_skipToNext = FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_isLogin = FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getPlayingListJson = FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getDuration = FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getCurrentPos = FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_playExternal = FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_continuePlay = FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_refresh = FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_setPlayRid = FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getVipUserInfos = FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getUserInfo = FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_collectCurrent = FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_getCurrentPageId = FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_reserved = FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_getPlayingState = FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_sendCommand = FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_playExternalNext = FIRST_CALL_TRANSACTION + 25;
        /**
         * A new call must be appended after this last code and at the end of the method list;
         * inserting one in the middle shifts every later code and breaks clients that still send
         * the old numbers.
         */
        static final int TRANSACTION_getCurrentMusic = FIRST_CALL_TRANSACTION + 26;

        public AutoSdkState() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it; without this, asInterface would return null even for the local binder.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The binder of this process's AutoSdkService; null for any other binder, since clients in
         * other processes call it through their own copy of this interface.
         */
        public static AutoSdkAidl asInterface(IBinder binder) {
            // A null binder yields null here instead of throwing a NullPointerException.
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            // A remote proxy's queryLocalInterface gives null. A local object registered under
            // this descriptor that is not an AutoSdkAidl also gives null rather than a
            // ClassCastException.
            return local instanceof AutoSdkAidl ? (AutoSdkAidl) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so the object a service hands out is this instance
            // itself.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's request for the descriptor. It is answered
            // before enforceInterface because that request carries no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the user call range, such as ping and dump, go to Binder's own
            // handling and skip the token check.
            if (code < FIRST_CALL_TRANSACTION || code > LAST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the parcel's token differs from DESCRIPTOR, so a
            // parcel built for another interface never reaches the switch.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getPlayStatus: {
                    int result = getPlayStatus();
                    // The no-exception header must come before the result: the client reads it
                    // with readException first and only then reads the value.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_seekTo: {
                    // Arguments are read in the order and type the client wrote them; a mismatch
                    // here would misalign every value read after it.
                    seekTo(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopPlayback: {
                    stopPlayback();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_playMusic: {
                    playMusic(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPlayMode: {
                    int result = getPlayMode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_logout2: {
                    logout2();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_execute: {
                    // readHashMap uses this class's loader so that Parcelable values inside the
                    // map can be rebuilt in this process.
                    Map result = execute(data.readHashMap(getClass().getClassLoader()));
                    reply.writeNoException();
                    reply.writeMap(result);
                    return true;
                }
                case TRANSACTION_getAppState: {
                    int result = getAppState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getPlayList: {
                    List<Music> result = getPlayList();
                    reply.writeNoException();
                    // writeValue puts a type tag before the list, so the client has to read this
                    // result with readValue rather than readList.
                    reply.writeValue(result);
                    return true;
                }
                case TRANSACTION_skipToNext: {
                    boolean result = skipToNext(data.readString());
                    reply.writeNoException();
                    // A boolean travels as an int: 1 for true and 0 for false.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isLogin: {
                    boolean result = isLogin();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getPlayingListJson: {
                    String result = getPlayingListJson();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getDuration: {
                    int result = getDuration();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getCurrentPos: {
                    int result = getCurrentPos();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_playExternal: {
                    boolean result = playExternal(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_continuePlay: {
                    boolean result = continuePlay(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_refresh: {
                    refresh();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPlayRid: {
                    // Java evaluates arguments left to right, so the first string read becomes
                    // rightKey and the second becomes rid.
                    boolean result = setPlayRid(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getVipUserInfos: {
                    List<VipUserInfo> result = getVipUserInfos();
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case TRANSACTION_getUserInfo: {
                    UserInfo result = getUserInfo();
                    reply.writeNoException();
                    // The user info is also written with writeValue and its type tag, the same way
                    // as the lists above.
                    reply.writeValue(result);
                    return true;
                }
                case TRANSACTION_collectCurrent: {
                    int result = collectCurrent();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getCurrentPageId: {
                    int result = getCurrentPageId();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_reserved: {
                    reserved(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPlayingState: {
                    int result = getPlayingState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_sendCommand: {
                    sendCommand(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_playExternalNext: {
                    boolean result = playExternalNext(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getCurrentMusic: {
                    Music result = getCurrentMusic();
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                // A code inside the call range but past the last declared one, for example 28,
                // lands here. Binder.onTransact then returns false, so the client's transact call
                // also returns false.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
