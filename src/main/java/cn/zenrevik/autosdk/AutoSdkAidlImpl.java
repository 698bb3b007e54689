/*
 * Implements the binder stub that lets other apps query and control playback, user state and the
 * current screen by delegating to player, list, user and navigation singletons. Methods that start
 * or move playback first check the caller's key with KwApp.hasRightKey and return false if it is
 * rejected. The repeat mode selects between two branches: mode 4 uses audiobook data and mode 1
 * uses the music list and player. Every incoming transaction code is remapped through
 * AidlVersionManager before the generated stub dispatches it.
 */
package cn.zenrevik.autosdk;

import logging.DebugLog;
import logging.Logger;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;

import app.activity.ActivityLifecycleHub;
import app.activity.MusicUtils;
import app.activity.PlayController;
import app.activity.ToastUtil;
import playback.BookPlayer;
import app.fm.PlayerInfo;
import account.PlayerManager;
import app.sdklogin.AidlVersionManager;
import app.sdklogin.SdkLoginControl;
import command.CommandExecutor;
import command.CommandResult;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipUserInfo;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.MainFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.fragment.AlbumMusicFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.LocalHomeFragment;
import cn.zenrevik.kwmusiccar.ui.nowplaying.NowPlayingFragment;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

import java.util.List;
import java.util.Map;

import event.EventBus;
import event.EventKeys;

import app.player.KaraokePlayerListener;

import navigation.NavManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import userinfo.UserInfoHelper;

import audiobook.BookCollectHelper;
import audiobook.PlaybackController;

public class AutoSdkAidlImpl extends AutoSdkAidl.AutoSdkState {
	@Override
	public int getPlayStatus() throws RemoteException {
		return PlayerStateManager.getInstance().getPlayStatus();
	}

	@Override
	public void seekTo(int pos) throws RemoteException {
		// A position of 0 is ignored, as is a missing player controller, so the call returns
		// without seeking.
		PlayerInfo playerMgr = PlayerManager.getPlayControl();
		if (null == playerMgr || 0 == pos) {
			return;
		}
		playerMgr.seek(pos);
	}

	@Override
	public void stopPlayback() throws RemoteException {
		PlayController.getInstance().stopCurrent();
	}

	@Override
	public void playMusic(String playInfo) throws RemoteException {
		PlayController.getInstance().startTempUserLogin(playInfo);
	}

	/**
	 * 当前播放模式
	 * @return int
	 */
	@Override
	public int getPlayMode() throws RemoteException {
		return PlayerManager.getPlayControl().getPlayMode();
	}

	@Override
	public void logout2() throws RemoteException {
		UserInfoHelper.logout("AutoSdkAidlImpl-logout()");
	}

	/**
	 * The caller's map goes to CommandExecutor, and the result is converted back to a map for the
	 * binder reply. Both are logged.
	 */
	@Override
	public Map execute(Map params) throws RemoteException {
		Logger.info("AutoSdkAidlImpl", "execute params : "  + params);
		CommandResult result = CommandExecutor.execute(params);
		Logger.info("AutoSdkAidlImpl", "execute result : " + result);
		return CommandResult.toMap(result);
	}

	@Override
	public int getAppState() throws RemoteException {
		return KwCarPlay.getState();
	}

	@Override
	public List<Music> getPlayList() throws RemoteException {
		return PlayerStateManager.getInstance().getNowPlayingMusicList();
	}

	/**
	 * A rejected key leaves playback untouched and returns false.
	 */
	@Override
	public boolean skipToNext(String rightKey) throws RemoteException {
		if (KwApp.hasRightKey(rightKey)) {
			PlayController.getInstance().playNext(PlayFrom.EXTERNALOPERATIONS.getCode());
			return true;
		}
		return false;
	}

	/**
	 * 当前是否已经登录
	 * @return true 已经登录 false 未登录
	 */
	@Override
	public boolean isLogin() throws RemoteException {
		return UserInfoHelper.isLoggedIn();
	}

	/**
	 * Builds a JSON array of name, artist, album, rid and filePath objects. Mode 4 reads the
	 * collected books and mode 1 reads the named music list. Any other mode, a null player state
	 * or a missing list yields an empty string. If a put fails, the object is still added with the
	 * fields written before the failure.
	 */
	@Override
	public String getPlayingListJson() throws RemoteException {
		PlayerState playerState = PlayerStateManager.getInstance().getPlayerState();
		if (playerState == null) {
			return "";
		}
		switch (playerState.getRepeatMode()) {
			case 4:
				List<BookBean> list = PlaybackController.getInstance().getCollectedBooks();
				if (list != null) {
					JSONArray array = new JSONArray();
					int size = list.size();
					for (int i = 0; i < size; i++) {
						JSONObject object = new JSONObject();
						try {
							object.put("name", list.get(i).mName);
							object.put("artist", list.get(i).mName);
							object.put("album", list.get(i).mName);
							object.put("rid", list.get(i).mBookId);
							object.put("filePath", "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						array.put(object);
					}

					return array.toString();
				}
				break;
			case 1:
				// The list is looked up by this fixed name; if no such list exists, the method
				// ends up returning an empty string.
				MusicList playList = PlayerManager.getListMgr()
						.getList("我喜欢听");
				if (playList != null) {
					JSONArray array = new JSONArray();
					int size = playList.size();
					for (int i = 0; i < size; i++) {
						JSONObject object = new JSONObject();
						try {
							object.put("name", playList.getMusic(i).name);
							object.put("artist", playList.getMusic(i).artist);
							object.put("album", playList.getMusic(i).album);
							object.put("rid", playList.getMusic(i).musicRid);
							object.put("filePath", playList.getMusic(i).filePath);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						array.put(object);
					}


					return array.toString();
				}
				break;
			default:
				break;
		}

		return "";
	}

	@Override
	public int getDuration() throws RemoteException {
		return PlayerStateManager.getInstance().getDuration();
	}

	@Override
	public int getCurrentPos() throws RemoteException {
		return PlayerStateManager.getInstance().getCurrentPosition();
	}

	@Override
	public boolean playExternal(String rightKey) throws RemoteException {
		if (KwApp.hasRightKey(rightKey)) {
			// ensureStarted runs before the play request so the app is running when playNext
			// arrives.
			KwCarPlay.ensureStarted();
			PlayController.getInstance().playNext(PlayFrom.EXTERNALOPERATIONS.getCode());
			return true;
		}
		return false;
	}

	@Override
	public boolean continuePlay(String rightKey) throws RemoteException {
		if (KwApp.hasRightKey(rightKey)) {
			KwCarPlay.ensureStarted();
			PlayController.getInstance().continuePlayCurrent(ContinuePlayFrom.AUTO_SDK_AIDL);
			return true;
		}
		return false;
	}

	/**
	 * The notification is asynchronous, so this returns before any karaoke listener's onReset
	 * runs.
	 */
	@Override
	public void refresh() throws RemoteException {
		EventBus.getInstance().asyncNotify(EventKeys.KARAOKE, new EventBus.EventCallback<KaraokePlayerListener>() {
			@Override
			public void call() {
				ob.onReset();
			}
		});
	}

	@Override
	public boolean setPlayRid(String rightKey, String rid) throws RemoteException {
		if (KwApp.hasRightKey(rightKey)) {
			// The rid is passed to PlayerStateManager, and its boolean result becomes the reply.
			return PlayerStateManager.getInstance().setPlayMode(rid);
		}
		return false;
	}

	@Override
	public List<VipUserInfo> getVipUserInfos() throws RemoteException {
		return UserInfoHelper.getVipUserInfos();
	}

	@Override
	public UserInfo getUserInfo() throws RemoteException {
		return UserInfoHelper.getUserInfo();
	}

	@Override
	public int collectCurrent() throws RemoteException {
		//-100 当前未登录，需要登录
		//-101 当前音乐为空
		PlayerState state = PlayerStateManager.getInstance().getPlayerState();
		// A missing player state returns -1 before the login check. When the user is not logged
		// in, a login dialog is shown only if a MainActivity is active.
		if (state == null) {
			return -1;
		}
		if (!UserInfoHelper.isLoggedIn()) {
			MainActivity activity = MainActivity.getActiveInstance();
			if (activity != null) {
				DialogUtils.showLoginDialog(activity);
			}
			return -100;
		}
		switch (state.getRepeatMode()) {
			case 4:
				BookBean book = BookPlayer.getInstance().getCurrentBook();
				if (book != null) {
					// Toggling is asynchronous: the method returns 0 at once, and the outcome is
					// shown later as a toast. With no current book it also returns 0.
					PlaybackController.getInstance().toggleCollect(book, new BookCollectHelper.Callback() {
						@Override
						public void onFail() {
							ToastUtil.postToastForced("操作失败");
						}
						@Override
						public void onSuccess(boolean aBoolean) {
							if (aBoolean) {
								ToastUtil.postToastForced("收藏成功");
							} else {
								ToastUtil.postToastForced("取消收藏成功");
							}
						}
					});
				}
				return 0;
			case 1:
				Music music = PlayerManager.getPlayControl().getNowPlayingMusic();
				if (music != null) {
					// A track that is already a favorite returns 0 without a change; otherwise the
					// result of setFavorite is returned.
					if (MusicUtils.isFavorite(music)) {
						return 0;
					}
					return MusicUtils.setFavorite(music, 1);
				}
				return -101;
			default:
				return 0;
		}
	}

	/**
	 * Maps the visible screen to a page id. Album and local-home screens give 601, main-screen
	 * tabs 0 to 4 give 1001 to 1005 (tab n gives 1001 + n), and now-playing gives 1008. A non-base
	 * fragment returns -1 straight away; an unmatched screen or an unknown tab is logged and also
	 * returns -1.
	 */
	@Override
	public int getCurrentPageId() throws RemoteException {
		BaseKuwoFragment currentFragment = null;
		Fragment fragment = NavManager.getCurrentFragment();
		if (fragment instanceof BaseKuwoFragment) {
			currentFragment = (BaseKuwoFragment) fragment;
		} else {
			return -1;
		}
		if (currentFragment instanceof AlbumMusicFragment) {
			return 601;
		} else if (currentFragment instanceof LocalHomeFragment) {
			return 601;
		} else if (currentFragment instanceof MainFragment) {
			MainFragment mainFragment = (MainFragment) currentFragment;
			int curTab = mainFragment.getCurrentTabType();
			if (curTab == 2) {
				return 1003;
			} else if (curTab == 4) {
				return 1005;
			} else if (curTab == 0) {
				return 1001;
			} else if (curTab == 1) {
				return 1002;
			} else if (curTab == 3) {
				return 1004;
			}
		} else if (currentFragment instanceof NowPlayingFragment) {
			//正在播放界面
			return 1008;
		}
		DebugLog.log("sdk", "当前页面未知:" + currentFragment.getClass().getSimpleName());
		return -1;
	}

	@Override
	public void reserved(String param) throws RemoteException {

	}

	@Override
	public int getPlayingState() throws RemoteException {
		// Reports 1 when the activity hub says the app is in the foreground, regardless of whether
		// anything is playing.
		return ActivityLifecycleHub.getInstance().isForeground() ? 1 : 0;
	}

	@Override
	public void sendCommand(String cmd) throws RemoteException {
		// The command string is stored as login JSON for SdkLoginControl.
		SdkLoginControl.getInstance().setLoginJson(cmd);

	}


	@Override
	public boolean playExternalNext(String rightKey) throws RemoteException {
		if (KwApp.hasRightKey(rightKey)) {
			KwCarPlay.ensureStarted();
			PlayController.getInstance().playPre(PlayFrom.EXTERNALOPERATIONS.getCode());
			return true;
		}
		return false;
	}

	/**
	 * 当前播放的音乐
	 * @return 当前播放的音乐
	 */
	@Override
	public Music getCurrentMusic() throws RemoteException {
		return PlayerStateManager.getInstance().getNowPlayingMusic();
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// The adjusted code, not the raw one, decides which method the stub invokes.
		int newCode = AidlVersionManager.getInstance().adjustVersion(code);
		Logger.info("AutoSdkAidlImpl", "onTransact code: " + code + " newCode: " + newCode);
		return super.onTransact(newCode, data, reply, flags);
	}
}
