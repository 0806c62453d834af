/*
 * Singleton that loads named clips into one SoundPool and plays, loops and stops them by name.
 * init must run first, because it creates the pool and the maps that every other method
 * dereferences. loadSoundGroup then adds one of two further clip sets under more names. Every
 * playSound call passes three gates in order: the soundOn flag in GameData, an optional whitelist
 * switched by setRestricted and filled by allowSound, and a repeat gate on one chosen name driven
 * by setCurrentSound and decrementPlayCount. The stream id of each play is remembered per name so
 * stopSound can stop it later.
 */
package com.bridero.speed.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.bridero.speed.data.GameData;
import com.raldador.race_ct.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class SoundManager {

	private Context context;
	/**
	 * Maps a clip name to the sample id returned by SoundPool.load; names not in this map are
	 * silently skipped by playSound.
	 */
	private HashMap soundIds;
	private SoundPool soundPool;
	/**
	 * Maps a clip name to the stream id of its latest play only, so earlier overlapping plays of
	 * the same name can no longer be stopped by name.
	 */
	private HashMap playingStreams;
	/**
	 * Holds the music stream volume index from AudioManager, re-read before each play and passed
	 * unchanged as both the left and the right volume.
	 */
	private int volume;
	private String currentSound = null;
	/**
	 * Gate counter for currentSound: -1 means the next play of that name may start; 0 or above
	 * blocks it.
	 */
	private int playCount = -1;
	/**
	 * When true, only names present in allowedSounds can play; the list is consulted only while
	 * this flag is set.
	 */
	private boolean restricted = false;
	private ArrayList allowedSounds;
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static com.bridero.speed.util.SoundManager instance = null;

	/**
	 * Leaves all pool and map fields null, so init must be called before any loading or playing.
	 */
	private SoundManager() {

	}

	public static com.bridero.speed.util.SoundManager getInstance() {

		if (instance == null) {

			instance = new com.bridero.speed.util.SoundManager();

		}

		return instance;

	}

	/**
	 * Group 0 loads the race clips and any other value loads the shop, car and result clips;
	 * loading a group again replaces the ids under the same keys. SoundPool.load finishes
	 * asynchronously, so a clip played right after loading may not sound yet.
	 */
	public void loadSoundGroup(int groupNum) {

		if (groupNum == 0) {

			this.soundIds.put("car_unlock",
					this.soundPool.load(this.context, R.raw.sfx_car_unlock, 1));
			this.soundIds
					.put("purchase_success", this.soundPool.load(this.context,
							R.raw.sfx_purchase_success, 1));
			this.soundIds.put("game_engine_start", this.soundPool.load(
					this.context, R.raw.sfx_game_engine_start, 1));
			this.soundIds.put("game_hit_lightning", this.soundPool.load(
					this.context, R.raw.sfx_game_hit_lightning, 1));
			this.soundIds.put("game_hit_missile", this.soundPool.load(
					this.context, R.raw.sfx_game_hit_missile, 1));
			this.soundIds.put("game_hit_gas", this.soundPool.load(this.context,
					R.raw.sfx_game_hit_gas, 1));
			this.soundIds.put("game_item_acc", this.soundPool.load(this.context,
					R.raw.sfx_game_item_acc, 1));
			this.soundIds.put("game_item_gas_voice", this.soundPool.load(
					this.context, R.raw.sfx_game_item_gas_voice, 1));
			this.soundIds.put("game_item_lightning", this.soundPool.load(
					this.context, R.raw.sfx_game_item_lightning, 1));
			this.soundIds.put("game_item_lightning_voice", this.soundPool.load(
					this.context, R.raw.sfx_game_item_lightning_voice, 1));
			this.soundIds.put("game_item_missile", this.soundPool.load(
					this.context, R.raw.sfx_game_item_missile, 1));
			this.soundIds.put("game_item_missile_voice", this.soundPool.load(
					this.context, R.raw.sfx_game_item_missile_voice, 1));
			this.soundIds.put("game_nos",
					this.soundPool.load(this.context, R.raw.sfx_game_nos, 1));
			this.soundIds.put("game_last_round",
					this.soundPool.load(this.context,
							R.raw.sfx_game_last_round, 1));
			this.soundIds.put("game_appraise_1",
					this.soundPool.load(this.context, R.raw.sfx_game_appraise_1,
							1));
			this.soundIds.put("game_appraise_2",
					this.soundPool.load(this.context, R.raw.sfx_game_appraise_2,
							1));
			this.soundIds
					.put("game_be_careful_1", this.soundPool.load(
							this.context,
							R.raw.sfx_game_be_careful_1, 1));
			this.soundIds
					.put("game_be_careful_2", this.soundPool.load(
							this.context,
							R.raw.sfx_game_be_careful_2, 1));
			this.soundIds
					.put("game_be_careful_3", this.soundPool.load(
							this.context,
							R.raw.sfx_game_be_careful_3, 1));
			this.soundIds.put("game_drift_1",
					this.soundPool.load(this.context, R.raw.sfx_game_drift_1,
							1));
			this.soundIds.put("game_drift_2",
					this.soundPool.load(this.context, R.raw.sfx_game_drift_2,
							1));
			this.soundIds.put("game_drift_voice_0",
					this.soundPool.load(this.context,
							R.raw.sfx_game_drift_voice_0, 1));
			this.soundIds.put("game_drift_voice_1",
					this.soundPool.load(this.context,
							R.raw.sfx_game_drift_voice_1, 1));
			this.soundIds.put("game_drift_voice_2",
					this.soundPool.load(this.context,
							R.raw.sfx_game_drift_voice_2, 1));
			this.soundIds.put("game_drift_voice_3",
					this.soundPool.load(this.context,
							R.raw.sfx_game_drift_voice_3, 1));
			this.soundIds.put("game_overtake_npc",
					this.soundPool.load(this.context,
							R.raw.sfx_game_overtake_npc, 1));
			this.soundIds.put("game_start_1",
					this.soundPool.load(this.context, R.raw.sfx_game_start_1,
							1));
			this.soundIds.put("game_start_2",
					this.soundPool.load(this.context, R.raw.sfx_game_start_2,
							1));
			this.soundIds.put("game_start_3",
					this.soundPool.load(this.context, R.raw.sfx_game_start_3,
							1));
			this.soundIds.put("game_start_go",
					this.soundPool.load(this.context, R.raw.sfx_game_start_go,
							1));
			this.soundIds
					.put("game_story_1", this.soundPool.load(this.context,
							R.raw.sfx_game_story_1, 1));
			this.soundIds
					.put("game_story_3", this.soundPool.load(this.context,
							R.raw.sfx_game_story_3, 1));
			this.soundIds
					.put("game_story_4", this.soundPool.load(this.context,
							R.raw.sfx_game_story_4, 1));
			this.soundIds
					.put("game_story_5", this.soundPool.load(this.context,
							R.raw.sfx_game_story_5, 1));
			this.soundIds.put("game_survival_last",
					this.soundPool.load(this.context,
							R.raw.sfx_game_survival_last, 1));

		} else {

			this.soundIds.put("shop_item",
					this.soundPool.load(this.context, R.raw.sfx_shop_item, 1));
			this.soundIds.put("shop_gold",
					this.soundPool.load(this.context, R.raw.sfx_shop_gold, 1));
			this.soundIds.put("shop_purchased_gold",
					this.soundPool.load(this.context,
							R.raw.sfx_shop_purchased_gold, 1));
			this.soundIds.put("shop_purchased_item",
					this.soundPool.load(this.context,
							R.raw.sfx_shop_purchased_item, 1));

			this.soundIds.put("car_purchased",
					this.soundPool.load(this.context, R.raw.sfx_car_purchased,
							1));
			this.soundIds.put("car_upgraded",
					this.soundPool.load(this.context, R.raw.sfx_car_upgraded, 1));
			this.soundIds.put("car_show_upgrade",
					this.soundPool.load(this.context,
							R.raw.sfx_car_show_upgrade, 1));
			this.soundIds.put("car_seduce0",
					this.soundPool.load(this.context,
							R.raw.sfx_car_seduce0, 1));
			this.soundIds.put("car_seduce1",
					this.soundPool.load(this.context,
							R.raw.sfx_car_seduce1, 1));
			this.soundIds.put("car_seduce2",
					this.soundPool.load(this.context,
							R.raw.sfx_car_seduce2, 1));
			this.soundIds.put("car_secret",
					this.soundPool.load(this.context, R.raw.sfx_car_secret,
							1));
			this.soundIds.put("car_purchase_show0",
					this.soundPool.load(this.context,
							R.raw.sfx_car_purchase_show0, 1));
			this.soundIds.put("car_purchase_show1",
					this.soundPool.load(this.context,
							R.raw.sfx_car_purchase_show1, 1));

			this.soundIds
					.put("game_congratulation", this.soundPool.load(
							this.context,
							R.raw.sfx_game_congratulation, 1));
			this.soundIds.put("game_failed", this.soundPool.load(this.context,
					R.raw.sfx_game_failed, 1));
			this.soundIds.put("game_win",
					this.soundPool.load(this.context, R.raw.sfx_game_win, 1));
			this.soundIds.put("please_activate",
					this.soundPool.load(this.context,
							R.raw.sfx_please_activate, 1));
			this.soundIds
					.put("break_record", this.soundPool.load(this.context,
							R.raw.sfx_break_record, 1));
			this.soundIds.put("achievement_guide",
					this.soundPool.load(this.context,
							R.raw.sfx_achievement_guide, 1));
			this.soundIds.put("achievement_new",
					this.soundPool.load(this.context,
							R.raw.sfx_achievement_new, 1));
			this.soundIds.put("purchase_guide", this.soundPool.load(
					this.context, R.raw.sfx_purchase_guide, 1));
			this.soundIds.put("game_item_gold", this.soundPool.load(
					this.context, R.raw.sfx_game_item_gold, 1));
			this.soundIds.put("game_car_roar_1", this.soundPool.load(
					this.context, R.raw.sfx_game_car_roar_1, 1));
			this.soundIds.put("game_car_roar_2", this.soundPool.load(
					this.context, R.raw.sfx_game_car_roar_2, 1));
			this.soundIds.put("global_rank_guide", this.soundPool.load(
					this.context, R.raw.sfx_global_rank_guide, 1));
			this.soundIds
					.put("game_global_rank_up", this.soundPool.load(
							this.context,
							R.raw.sfx_game_global_rank_up, 1));

		}

	}

	/**
	 * Creates a pool allowing up to 20 simultaneous streams on the music stream, then loads the
	 * clips every screen needs before either group is loaded.
	 */
	public void init(Context context) {

		this.context = context;
		this.soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
		this.soundIds = new HashMap();
		this.volume = ((AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE))
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		this.soundIds.put("button",
				this.soundPool.load(context, R.raw.sfx_button, 1));
		this.soundIds.put("startButton_1",
				this.soundPool.load(context, R.raw.sfx_startbutton_part1, 1));
		this.soundIds.put("startButton_2",
				this.soundPool.load(context, R.raw.sfx_startbutton_part2, 1));
		this.soundIds.put("startButton_3",
				this.soundPool.load(context, R.raw.sfx_startbutton_part3, 1));
		this.soundIds.put("startButton_4",
				this.soundPool.load(context, R.raw.sfx_startbutton_part4, 1));
		this.soundIds.put("logo_1",
				this.soundPool.load(context, R.raw.sfx_logo_part1, 1));
		this.soundIds.put("logo_2",
				this.soundPool.load(context, R.raw.sfx_logo_part2, 1));
		this.soundIds.put("menu_welcome",
				this.soundPool.load(context, R.raw.sfx_menu_welcome, 1));
		// These two collections are created last but before any play, since playSound and
		// allowSound use them unconditionally.
		this.playingStreams = new HashMap();
		this.allowedSounds = new ArrayList();

	}

	/**
	 * A null name empties the whitelist instead of adding an entry; adding a name twice is
	 * harmless because only contains is checked.
	 */
	public void allowSound(String sound) {

		if (sound == null) {

			this.allowedSounds.clear();

		} else {

			this.allowedSounds.add(sound);

		}

	}

	public void playSound(String sound, boolean loop) {

		if (GameData.getInstance().soundOn) {

			// Unrestricted mode lets any name through; restricted mode needs the name in the
			// whitelist.
			if (!this.restricted || this.allowedSounds.contains(sound)) {

				// The current sound stays blocked while playCount is non-negative
				if (this.currentSound != null
						&& this.currentSound.equals(sound)) {

					// Worked trace: after setCurrentSound("x") the count is -1, so the first "x"
					// plays and sets it to 1; later "x" calls return until two decrementPlayCount
					// calls bring it back to -1.
					if (this.playCount < 0) {

						this.playCount = 1;

					} else {

						return;

					}

				}

				// Names never loaded fall through without playing and without touching
				// playingStreams.
				if (this.soundIds.containsKey(sound)) {

					int soundId = (Integer) this.soundIds.get(sound);

					this.volume = ((AudioManager) this.context
							.getSystemService(Context.AUDIO_SERVICE))
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					// Priority 1 and rate 1.0; a loop value of -1 repeats until stopped, 0 plays
					// once.
					int streamPlayId = this.soundPool.play(soundId, this.volume,
							this.volume, 1, loop ? -1 : 0, 1.0F);

					// put would replace the old entry anyway; either way only the newest stream id
					// is kept.
					if (this.playingStreams.containsKey(sound)) {

						this.playingStreams.remove(sound);

					}

					this.playingStreams.put(sound, streamPlayId);

				}

			}

		}

	}

	/**
	 * Changing the flag leaves the whitelist contents untouched.
	 */
	public void setRestricted(boolean restricted) {

		this.restricted = restricted;

	}

	/**
	 * Clears the whitelist and the repeat gate but keeps the restricted flag and the recorded
	 * stream ids.
	 */
	public void reset() {

		this.allowedSounds.clear();
		this.currentSound = null;
		this.playCount = -1;

	}

	/**
	 * The soundOn flag is checked again inside playSound, so this check only returns early.
	 */
	public void playOneShot(String sound) {

		if (GameData.getInstance().soundOn) {

			this.playSound(sound, false);

		}

	}

	/**
	 * Plays the "button" clip loaded by init, once, with no looping.
	 */
	public void playButton() {

		if (GameData.getInstance().soundOn) {

			if (GameData.getInstance().soundOn) {

				this.playSound("button", false);

			}

		}

	}

	/**
	 * The entry stays in the map after stopping, so a second call stops the same stream id again.
	 */
	public void stopSound(String sound) {

		if (this.playingStreams.containsKey(sound)) {

			int streamId = (Integer) this.playingStreams.get(sound);
			this.soundPool.stop(streamId);

		}

	}

	/**
	 * Stops at -1, the open state, so extra calls cannot push the counter lower.
	 */
	public void decrementPlayCount() {

		if (this.playCount >= 0) {

			--this.playCount;

		}

	}

	/**
	 * Resetting the counter to -1 lets the first following play of the new name through.
	 */
	public void setCurrentSound(String currentSound) {

		this.currentSound = currentSound;
		this.playCount = -1;

	}

}
