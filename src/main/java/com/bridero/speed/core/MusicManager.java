/*
 * Plays looping background music for track numbers 1 to 3 through one shared MediaPlayer, and only
 * while the profile's music setting is on. pause() remembers the track that was playing. resume()
 * or play(-1) restarts that track, reusing the paused player if it still exists and otherwise
 * building a new one.
 */
package com.bridero.speed.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.fcjisu.cmcc.R;
import com.bridero.speed.car.PlayerProfile;

/**
 * 游戏音乐管理
 * 
 *
 */
public final class MusicManager {

	private static MediaPlayer player = null;
	private static int currentTrack = -1;
	private static int pausedTrack = -1;

	/**
	 * 播放音乐
	 */
	public static void resume() {
		if (PlayerProfile.getInstance().musicOn)
			play(-1, false);
	}

	/**
	 * 播放音乐
	 * 
	 * @param track
	 *            音乐编号，-1 表示继续播放暂停的音乐
	 * @param overlap
	 *            是否覆盖播放，如果为真，播放新音乐时取消当前的音乐
	 */
	public static void play(int track, boolean overlap) {
		if (!PlayerProfile.getInstance().musicOn) {
			return;
		}

		// 指定为覆盖播放或当前无音频时才尝试播放
		if ((overlap || currentTrack < 0)
		// 当前无音频或者与新音频不同，则替换播放
				&& (currentTrack <= 0 || currentTrack != track)) {

			final boolean soundEnabled = PlayerProfile.getInstance().musicOn;

			// If the player was already released, this falls through and rebuilds the paused
			// track. When pausedTrack is -1, it ends at the default case below.
			if (track == -1) {
				// 如果选择为-1 播放暂停的音乐，以此作为中断的音乐选择的方式
				track = pausedTrack;
				currentTrack = track;

				// 音乐可以播放且播放器仍在，直接继续播放暂停的音乐
				if (soundEnabled && player != null) {
					try {
						player.start();
						return;
					} catch (Exception e) {
						Log.e("MusicManager", e.getMessage(), e);
					}
				}
			}

			// 停止当前音乐，并且立即释放占用 切换为新的音频
			currentTrack = -1;
			releasePlayers();
			// Set before the player is created, so a failed create or start still leaves
			// currentTrack set to the requested track.
			currentTrack = track;

			// 上下文
			final Context c = Utils.getAppContext();
			if (soundEnabled) {
				try {
					switch (track) {
					case 1:
						// 主界面音乐 单曲循环播放
						player = MediaPlayer.create(c, R.raw.music_menu);
						break;
					case 2:
						// 比赛背景音乐
						player = MediaPlayer.create(c, R.raw.music_game_1);
						break;
					case 3:
						player = MediaPlayer.create(c, R.raw.music_game_2);
						break;
					default:
						Log.e("MusicManager", "unsupported music number - "
								+ track);
						return;
					}

					player.setLooping(true);
					player.start();
				} catch (Exception e) {
					Log.e("MusicManager", e.getMessage(), e);
				}
			}
		}
	}

	public static void pause() {
		if (player != null) {
			try {
				player.pause();
			} catch (Exception e) {
				Log.e("MusicManager", e.getMessage(), e);
			}
		}

		if (currentTrack != -1) {
			pausedTrack = currentTrack;
		}
		// Cleared so that a following play() counts as nothing playing and is allowed to start.
		currentTrack = -1;
	}

	public static void reset() {
		releasePlayers();
		currentTrack = -1;
		pausedTrack = -1;
	}

	private static void releasePlayers() {
		Log.d("MusicManager", "Releasing media players");
		// A failed stop (a player in its error state) is logged, and the player is released all the same.
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
				Log.e("MusicManager", e.getMessage(), e);
			}
			player.release();
			player = null;
		}
	}
}
