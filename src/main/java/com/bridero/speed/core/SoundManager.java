/*
 * Plays the game's short audio clips through one shared SoundPool, looking each one up by a string
 * key. init must run first. It creates the pool, loads every clip into the name-to-sample map, and
 * builds the empty stream map and whitelist; until then playSound and stopSound would reach null
 * fields. playSound sends each request through three gates: the profile's musicOn flag, the
 * optional whitelist, and a repeat guard driven by setLastSound and decrementPending. It then
 * plays the clip at the current music-stream volume and records the stream id, so that stopSound
 * can halt it later. reset clears the whitelist and the repeat guard but leaves whitelistOnly
 * unchanged.
 */
package com.bridero.speed.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.fcjisu.cmcc.R;
import com.bridero.speed.car.PlayerProfile;

import java.util.ArrayList;
import java.util.HashMap;

public final class SoundManager {
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static SoundManager instance = null;
    /**
     * 音效池对象
     */
    private SoundPool soundPool;

    /**
     * 音频id哈希表
     */
    private HashMap soundIds;

    /**
     * 音频句柄
     */
    private HashMap streamIds;

    /**
     * 音量
     */
    private int volume;

    /**
     * 应用程序上下文
     */
    private Context context;

    /**
     * 限制重复播放的音频名称
     */
    private String lastSound;

    /**
     * 是否是音频白名单模式
     */
    private boolean whitelistOnly = false;

    /**
     * 允许播放的音频
     */
    private ArrayList allowedSounds;
    /**
     * Repeat guard for lastSound: -1 lets the next play of lastSound through, while any value of 0
     * or more blocks it.
     */
    private int pendingCount = -1;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private SoundManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SoundManager getInstance() {
        if (SoundManager.instance == null) {
            SoundManager.instance = new SoundManager();
        }
        return SoundManager.instance;
    }

    /**
     * 初始化音效管理者。
     *
     * @param context
     */
    public final void init(Context context) {
        // Kept because playSound asks it for the AudioManager on every call.
        this.context = context;
        // Allows up to 20 simultaneous streams on AudioManager.STREAM_MUSIC, the
        // same stream whose volume is read below.
        this.soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        this.soundIds = new HashMap();
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only a starting value; playSound reads the volume again before each play.
        this.volume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);

        // 载入音频
        this.soundIds.put("button", this.soundPool.load(context, R.raw.sfx_button, 1));
        // Each key maps to the sample id returned by SoundPool.load. Loading runs in the
        // background, so a play issued before its sample has finished loading may give no sound.
        this.soundIds.put("car_unlock", this.soundPool.load(context, R.raw.sfx_car_unlock, 1));
        this.soundIds.put("purchase_success", this.soundPool.load(context, R.raw.sfx_purchase_success, 1));
        this.soundIds.put("game_engine_start", this.soundPool.load(context, R.raw.sfx_game_engine_start, 1));
        this.soundIds.put("game_hit_lightning", this.soundPool.load(context, R.raw.sfx_game_hit_lightning, 1));
        this.soundIds.put("game_hit_missile", this.soundPool.load(context, R.raw.sfx_game_hit_missile, 1));
        this.soundIds.put("game_hit_gas", this.soundPool.load(context, R.raw.sfx_game_hit_gas, 1));
        this.soundIds.put("game_item_acc", this.soundPool.load(context, R.raw.sfx_game_item_acc, 1));
        this.soundIds.put("game_item_gas_voice", this.soundPool.load(context, R.raw.sfx_game_item_gas_voice, 1));
        this.soundIds.put("game_item_lightning", this.soundPool.load(context, R.raw.sfx_game_item_lightning, 1));
        this.soundIds.put("game_item_lightning_voice", this.soundPool.load(context, R.raw.sfx_game_item_lightning_voice, 1));
        this.soundIds.put("game_item_missile", this.soundPool.load(context, R.raw.sfx_game_item_missile, 1));
        this.soundIds.put("game_item_missile_voice", this.soundPool.load(context, R.raw.sfx_game_item_missile_voice, 1));
        this.soundIds.put("game_nos", this.soundPool.load(context, R.raw.sfx_game_nos, 1));
        this.soundIds.put("game_last_round", this.soundPool.load(context, R.raw.sfx_game_last_round, 1));
        this.soundIds.put("game_appraise_1", this.soundPool.load(context, R.raw.sfx_game_appraise_1, 1));
        this.soundIds.put("game_appraise_2", this.soundPool.load(context, R.raw.sfx_game_appraise_2, 1));
        this.soundIds.put("game_be_careful_1", this.soundPool.load(context, R.raw.sfx_game_be_careful_1, 1));
        this.soundIds.put("game_be_careful_2", this.soundPool.load(context, R.raw.sfx_game_be_careful_2, 1));
        this.soundIds.put("game_be_careful_3", this.soundPool.load(context, R.raw.sfx_game_be_careful_3, 1));
        this.soundIds.put("game_drift_1", this.soundPool.load(context, R.raw.sfx_game_drift_1, 1));
        this.soundIds.put("game_drift_2", this.soundPool.load(context, R.raw.sfx_game_drift_2, 1));
        this.soundIds.put("game_drift_voice_0", this.soundPool.load(context, R.raw.sfx_game_drift_voice_0, 1));
        this.soundIds.put("game_drift_voice_1", this.soundPool.load(context, R.raw.sfx_game_drift_voice_1, 1));
        this.soundIds.put("game_drift_voice_2", this.soundPool.load(context, R.raw.sfx_game_drift_voice_2, 1));
        this.soundIds.put("game_drift_voice_3", this.soundPool.load(context, R.raw.sfx_game_drift_voice_3, 1));
        this.soundIds.put("game_overtake_npc", this.soundPool.load(context, R.raw.sfx_game_overtake_npc, 1));
        this.soundIds.put("game_start_1", this.soundPool.load(context, R.raw.sfx_game_start_1, 1));
        this.soundIds.put("game_start_2", this.soundPool.load(context, R.raw.sfx_game_start_2, 1));
        this.soundIds.put("game_start_3", this.soundPool.load(context, R.raw.sfx_game_start_3, 1));
        this.soundIds.put("game_start_go", this.soundPool.load(context, R.raw.sfx_game_start_go, 1));
        this.soundIds.put("game_story_1", this.soundPool.load(context, R.raw.sfx_game_story_1, 1));
        this.soundIds.put("game_story_3", this.soundPool.load(context, R.raw.sfx_game_story_3, 1));
        this.soundIds.put("game_story_4", this.soundPool.load(context, R.raw.sfx_game_story_4, 1));
        this.soundIds.put("game_story_5", this.soundPool.load(context, R.raw.sfx_game_story_5, 1));
        this.soundIds.put("game_survival_last", this.soundPool.load(context, R.raw.sfx_game_survival_last, 1));
        this.soundIds.put("menu_welcome", this.soundPool.load(context, R.raw.sfx_menu_welcome, 1));
        this.soundIds.put("shop_item", this.soundPool.load(context, R.raw.sfx_shop_item, 1));
        this.soundIds.put("shop_gold", this.soundPool.load(context, R.raw.sfx_shop_gold, 1));
        this.soundIds.put("shop_purchased_gold", this.soundPool.load(context, R.raw.sfx_shop_purchased_gold, 1));
        this.soundIds.put("shop_purchased_item", this.soundPool.load(context, R.raw.sfx_shop_purchased_item, 1));
        this.soundIds.put("car_purchased", this.soundPool.load(context, R.raw.sfx_car_purchased, 1));
        this.soundIds.put("car_upgraded", this.soundPool.load(context, R.raw.sfx_car_upgraded, 1));
        this.soundIds.put("car_show_upgrade", this.soundPool.load(context, R.raw.sfx_car_show_upgrade, 1));
        this.soundIds.put("car_seduce0", this.soundPool.load(context, R.raw.sfx_car_seduce0, 1));
        this.soundIds.put("car_seduce1", this.soundPool.load(context, R.raw.sfx_car_seduce1, 1));
        this.soundIds.put("car_seduce2", this.soundPool.load(context, R.raw.sfx_car_seduce2, 1));
        this.soundIds.put("car_secret", this.soundPool.load(context, R.raw.sfx_car_secret, 1));
        this.soundIds.put("car_purchase_show0", this.soundPool.load(context, R.raw.sfx_car_purchase_show0, 1));
        this.soundIds.put("car_purchase_show1", this.soundPool.load(context, R.raw.sfx_car_purchase_show1, 1));
        this.soundIds.put("game_congratulation", this.soundPool.load(context, R.raw.sfx_game_congratulation, 1));
        this.soundIds.put("game_failed", this.soundPool.load(context, R.raw.sfx_game_failed, 1));
        this.soundIds.put("game_win", this.soundPool.load(context, R.raw.sfx_game_win, 1));
        this.soundIds.put("please_activate", this.soundPool.load(context, R.raw.sfx_please_activate, 1));
        this.soundIds.put("break_record", this.soundPool.load(context, R.raw.sfx_break_record, 1));
        this.soundIds.put("achievement_guide", this.soundPool.load(context, R.raw.sfx_achievement_guide, 1));
        this.soundIds.put("achievement_new", this.soundPool.load(context, R.raw.sfx_achievement_new, 1));
        this.soundIds.put("purchase_guide", this.soundPool.load(context, R.raw.sfx_purchase_guide, 1));
        this.soundIds.put("game_item_gold", this.soundPool.load(context, R.raw.sfx_game_item_gold, 1));
        this.soundIds.put("game_car_roar_1", this.soundPool.load(context, R.raw.sfx_game_car_roar_1, 1));
        this.soundIds.put("game_car_roar_2", this.soundPool.load(context, R.raw.sfx_game_car_roar_2, 1));
        this.soundIds.put("global_rank_guide", this.soundPool.load(context, R.raw.sfx_global_rank_guide, 1));
        this.soundIds.put("game_global_rank_up", this.soundPool.load(context, R.raw.sfx_game_global_rank_up, 1));
        /** 音乐 begin **/
        this.soundIds.put("startButton_1", this.soundPool.load(context, R.raw.sfx_startbutton_part1, 1));
        // The start-button and logo music are split into numbered parts, each loaded as its own
        // sample under keys such as startButton_2 or logo_1.
        this.soundIds.put("startButton_2", this.soundPool.load(context, R.raw.sfx_startbutton_part2, 1));
        this.soundIds.put("startButton_3", this.soundPool.load(context, R.raw.sfx_startbutton_part3, 1));
        this.soundIds.put("startButton_4", this.soundPool.load(context, R.raw.sfx_startbutton_part4, 1));
        this.soundIds.put("logo_1", this.soundPool.load(context, R.raw.sfx_logo_part1, 1));
        this.soundIds.put("logo_2", this.soundPool.load(context, R.raw.sfx_logo_part2, 1));
        /** 音乐 end **/

        // hashMap声明
        this.streamIds = new HashMap();

        // Starts empty, so turning whitelistOnly on before any addAllowedSound call blocks every
        // sound.
        this.allowedSounds = new ArrayList();
    }

    /**
     * 播放音效
     *
     * @param name
     * @param loop
     */
    public final void playSound(String name, boolean loop) {
        // 检测声音是否开启
        if (!PlayerProfile.getInstance().musicOn) return;
        // 是否是白名单音效
        if (this.whitelistOnly && !this.allowedSounds.contains(name)) return;

        // Example: after setLastSound("game_nos") the count is -1, so the first
        // playSound("game_nos") sets it to 1 and plays. Later calls return early until
        // decrementPending has run twice (1 to 0 to -1); the next call then sets it to 1 again.
        // Other names are never held back here.
        if (this.lastSound != null && this.lastSound.equals(name)) {
            if (this.pendingCount >= 0) return;
            this.pendingCount = 1;
        }

        // 检测播放的是否音效
        if (this.soundIds.containsKey(name)) {
            // A name with no loaded sample plays nothing, though it may already have set
            // pendingCount above.
            int soundId = ((Integer) this.soundIds.get(name)).intValue();

            AudioManager mgr = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            // Read again on each play so that changes to the system volume take effect. The value
            // is passed as both left and right volume, with priority 1, no repeat and normal rate
            // 1.0.
            this.volume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            int streamId = this.soundPool.play(soundId, this.volume, this.volume, 1, 0,
                    1.0F);

            // 是否循环播放
            if (loop) {
                // A loop count of -1 repeats the stream until stopSound halts it.
                this.soundPool.setLoop(streamId, -1);
            }

            //判断哈希表中是否存在该音频
            if (this.streamIds.containsKey(name)) {
                // Only the newest stream per name is kept, so when the same sound overlaps itself,
                // stopSound reaches only the one started last.
                this.streamIds.remove(name);
            }
            this.streamIds.put(name, streamId);
        }
    }

    /**
     * With this on, only names added through addAllowedSound can play.
     */
    public final void setWhitelistOnly(boolean bl) {
        this.whitelistOnly = bl;
    }

    /**
     * whitelistOnly is left as it is; if it is on, the emptied list blocks all sounds until names
     * are added again.
     */
    public final void reset() {
        this.allowedSounds.clear();
        this.lastSound = null;
        this.pendingCount = -1;
    }

    /**
     * A null name empties the list instead of adding to it. A repeated name is stored twice, which
     * contains() does not mind.
     */
    public final void addAllowedSound(String name) {
        if (name == null) {
            this.allowedSounds.clear();
            return;
        }
        this.allowedSounds.add(name);
    }

    /**
     * 播放音效，注：只播放一次
     *
     * @param name
     */
    public final void playSoundOnce(String name) {
        // 检测声音是否开启
        if (!PlayerProfile.getInstance().musicOn) return;
        // 播放一次音效
        playSound(name, false);
    }

    /**
     * 点击按钮音效
     */
    public final void playButtonSound() {
        // 检测声音是否开启
        if (!PlayerProfile.getInstance().musicOn)
            return;

        if (PlayerProfile.getInstance().musicOn)
            playSound("button", false);
    }

    /**
     * 停止音效
     *
     * @param name
     */
    public final void stopSound(String name) {
        // A name that was never played is ignored; otherwise the most recent stream recorded for
        // it is stopped.
        if (this.streamIds.containsKey(name)) {
            int streamId = ((Integer) this.streamIds.get(name)).intValue();
            this.soundPool.stop(streamId);
        }
    }

    /**
     * Counts the guard down to -1 and stops there; calls made at -1 do nothing.
     */
    public final void decrementPending() {
        if (this.pendingCount >= 0)
            this.pendingCount--;
    }

    /**
     * Picking a new guarded name also resets the count to -1, so that name's first play goes
     * through.
     */
    public final void setLastSound(String name) {
        this.lastSound = name;
        this.pendingCount = -1;
    }
}
