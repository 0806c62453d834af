/*
 * Holds the player's whole state as one singleton, built and loaded from the private "game_data"
 * preferences on first use. load reads every key with a default, leaving only car 0 unlocked. It
 * then compares today's yyyyMMdd number with the stored dates to reset the daily tickets, the VIP
 * reward and the sign-in flags, saving at once when the day has changed. Mutators such as addCoins
 * and openLevel change memory only; nothing reaches disk until a save method runs. save(editor)
 * chains every group saver onto one editor, so a full save is a single commit.
 */
package com.bridero.speed.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridero.speed.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The player's state, kept in SharedPreferences. Levels run 0..19: levelIndex is the level being
 * raced and levelProgress the highest level open. Each save* call writes its own group of values;
 * with a null editor it commits at once, otherwise the caller commits the editor.
 */
public final class GameData {

	private static GameData instance = null;

	// A debug switch for the splash logos; this build leaves it off.
	private static boolean logoSkipped = false;

	/**
	 * Null when load had no context; isAvailable reports this, and a save without an editor needs
	 * it non-null because begin calls prefs.edit().
	 */
	private SharedPreferences prefs;

	public boolean soundOn = true;
	public boolean musicOn = true;
	/**
	 * Indexed like the CarRules tables; the constructor and load leave only car 0 unlocked.
	 */
	public ItemState[] cars = new ItemState[7];
	public int selectedCar;
	public int levelIndex;
	public int levelProgress;
	/**
	 * Caps levelProgress in openLevel.
	 */
	public int maxLevel = 19;
	/** Best race time of each story level in milliseconds; 0 while it has none. */
	public int[] records = new int[20];
	public int rankIndex;
	public int careerNewFlag;
	public int goldNewFlag;
	public int globalNewFlag;
	public int loginAwardFlag;
	public int guideStep;
	/** The race's guides of level 1 (boost, missile, thunder) shown so far. */
	public int raceGuideStep;
	public int signInDays;
	public boolean signedInToday;
	public long lastSignInDate;
	public int signInVipState;
	public int vipStreakPending;
	public boolean vipRewardClaimed;
	public int tickets;
	public int vipCarState;
	/**
	 * Cleared only by reset.
	 */
	public int stateFlags;
	public boolean touchEnabled = true;
	public boolean goldPackBought;
	/** Paint of each car: 0 its own colour, else an index of CarRules.paints. */
	public int[] carColors = new int[7];

	private int coins;
	private int boosts;
	private int missiles;
	private int thunders;
	private int vipLevel;
	private boolean activated;
	/**
	 * The yyyyMMdd day of the last daily refill, compared with today() in load.
	 */
	private long ticketDate;

	private GameData() {

		for (int i = 0; i < cars.length; ++i) {

			// i != 0 locks every car except the first.
			cars[i] = new ItemState(i != 0);

		}

	}

	public static GameData getInstance() {

		if (instance == null) {

			instance = new GameData();
			instance.load(Utils.getAppContext());

		}

		return instance;

	}

	private void load(Context context) {

		// Without a context nothing is read, and the field and constructor defaults stay in place.
		if (context == null) {

			return;

		}

		prefs = context.getSharedPreferences("game_data", Context.MODE_PRIVATE);
		soundOn = prefs.getBoolean("soundOn", true);
		musicOn = prefs.getBoolean("musicOn", true);

		for (int i = 0; i < cars.length; ++i) {

			// Keys take the form "car<i>_locked" and must match those written by saveCars.
			cars[i].locked = prefs.getBoolean("car" + i + "_locked", i != 0);
			cars[i].upgraded = prefs.getBoolean("car" + i + "_upgraded", false);
			carColors[i] = prefs.getInt("car" + i + "_color", 0);

		}

		selectedCar = prefs.getInt("selectedCar", 0);
		levelIndex = prefs.getInt("levelIndex", 0);
		levelProgress = prefs.getInt("levelProgress", 0);

		for (int i = 0; i < records.length; ++i) {

			records[i] = prefs.getInt("record" + i, 0);

		}

		rankIndex = prefs.getInt("rankIndex", 0);
		careerNewFlag = prefs.getInt("careerNewFlag", 0);
		goldNewFlag = prefs.getInt("goldNewFlag", 0);
		globalNewFlag = prefs.getInt("globalNewFlag", 0);
		guideStep = prefs.getInt("guideStep", 0);
		raceGuideStep = prefs.getInt("raceGuideStep", 0);
		signInDays = prefs.getInt("signInDays", 0);
		lastSignInDate = prefs.getLong("lastSignInDate", 0);
		signInVipState = prefs.getInt("signInVipState", 0);
		vipStreakPending = prefs.getInt("vipStreakPending", 0);
		vipRewardClaimed = prefs.getBoolean("vipRewardClaimed", false);
		tickets = prefs.getInt("tickets", 0);
		ticketDate = prefs.getLong("ticketDate", 0);
		vipCarState = prefs.getInt("vipCarState", 0);
		stateFlags = prefs.getInt("stateFlags", 0);
		goldPackBought = prefs.getBoolean("goldPackBought", false);
		coins = prefs.getInt("coins", 0);
		boosts = prefs.getInt("boosts", 0);
		missiles = prefs.getInt("missiles", 0);
		thunders = prefs.getInt("thunders", 0);
		vipLevel = prefs.getInt("vipLevel", 0);
		activated = prefs.getBoolean("activated", false);

		// A new day brings back the login award, the VIP bonus and the two free bounty tickets.
		long today = today();
		// Both values are yyyyMMdd numbers produced by today(), so they are equal only on the same
		// calendar day.
		signedInToday = lastSignInDate == today;
		// A value of 1 means the day's login award is still to be claimed.
		loginAwardFlag = signedInToday ? 0 : 1;

		if (ticketDate != today) {

			ticketDate = today;
			// Tops tickets up to 2 without taking any away: 0 becomes 2 and 5 stays 5.
			tickets = Math.max(tickets, 2);
			vipRewardClaimed = false;

			// Same rule as setVipLevel: a VIP of level 2 or more who has not yet signed in today
			// gets signInVipState 1.
			if (vipLevel >= 2 && !signedInToday) {

				signInVipState = 1;

			}

			// Saves at once so that ticketDate equals today, and a restart on the same day does
			// not refill again.
			save();

		}

	}

	private static long today() {

		// Formats with the default time zone, so the day number changes at local midnight.
		return Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(Calendar
				.getInstance().getTime()));

	}

	public boolean isAvailable() {

		return prefs != null;

	}

	public static boolean isLogoSkipped() {

		return logoSkipped;

	}

	/**
	 * Free mode would let purchases through without payment; nothing in this build turns it on.
	 */
	public static boolean isFreeMode() {

		return false;

	}

	/**
	 * True only after a paid activation.
	 */
	public static boolean isFullVersion() {

		// Goes through getInstance, so it loads the data if nothing has loaded it yet.
		return getInstance().activated;

	}

	public boolean hasTicket() {

		return activated;

	}

	public boolean isLevelOneCleared() {

		return levelProgress >= 1;

	}

	public boolean isBeforeFirstLevel() {

		return levelProgress < 1;

	}

	public boolean isGoldLocked() {

		return levelProgress < 1;

	}

	public boolean isLevelTwoCleared() {

		return levelProgress >= 2;

	}

	public boolean hasCarParcels() {

		return isLevelTwoCleared();

	}

	public boolean isGoldVersion() {

		return goldPackBought;

	}

	/**
	 * Opens a level after a win. The first level won also opens the bounty, career and global
	 * modes, which are then flagged as new.
	 */
	public void openLevel(int level) {

		// Only raises progress; a level at or below the current progress changes nothing. The
		// three new-mode flags are set only when progress leaves 0: winning level 0 calls
		// openLevel(1), which moves progress from 0 to 1 and sets all three.
		if (level > levelProgress) {

			if (levelProgress == 0) {

				goldNewFlag = 1;
				careerNewFlag = 1;
				globalNewFlag = 1;

			}

			// Capped at maxLevel, so openLevel(20) after level 19 leaves progress at 19.
			levelProgress = Math.min(level, maxLevel);

		}

	}

	public int getMoney() {

		return coins;

	}

	public void addCoins(int amount) {

		// No bound check is made; negative amounts subtract.
		coins += amount;

	}

	public int getBoostCount() {

		return boosts;

	}

	/**
	 * Callers spend items by passing -1, as RaceView does.
	 */
	public void addBoost(int count) {

		boosts += count;

	}

	public int getExplosiveCount() {

		return missiles;

	}

	public void addMissiles(int count) {

		missiles += count;

	}

	public int getThunderCount() {

		return thunders;

	}

	public void addThunder(int count) {

		thunders += count;

	}

	public void addTicket(int count) {

		tickets += count;

	}

	// The sign-in coupons are item vouchers: a coupon is a boost, a mini coupon a thunder.
	public void addCoupon(int count) {

		boosts += count;

	}

	public void addMiniCoupon(int count) {

		thunders += count;

	}

	public int getVipLevel() {

		return vipLevel;

	}

	public void setVipLevel(int level) {

		vipLevel = level;

		// Reaching level 2 before today's sign-in marks the VIP sign-in state, the same check that
		// load makes on a new day.
		if (level >= 2 && !signedInToday) {

			signInVipState = 1;

		}

	}

	/**
	 * The VIP level 2 daily bonus: two of each item, once a day.
	 */
	public void claimVipDailyReward() {

		// save runs right away, so the claimed flag and the six items are stored in one commit.
		vipRewardClaimed = true;
		addMissiles(2);
		addThunder(2);
		addBoost(2);
		save();

	}

	/**
	 * The paid activation and the bonus that comes with it, car 1 among it.
	 */
	public void grantTickets() {

		// Nothing here saves; the caller must call save to keep the activation and its bonus.
		activated = true;
		cars[1].locked = false;
		// The bonus gold is stored encoded, so it is decoded with xorSeedB before it is added; the
		// item counts in bonusTable are plain.
		addCoins(Utils.xorSeedB(GameConfig.bonusTable[0]));
		addBoost(GameConfig.bonusTable[1]);
		addMissiles(GameConfig.bonusTable[2]);
		addThunder(GameConfig.bonusTable[3]);

	}

	public void grantVipCar(int state) {

		vipCarState = state;

	}

	/**
	 * True while some car wears a paint other than its own colour.
	 */
	public boolean needsColorRefresh() {

		for (int color : carColors) {

			if (color != 0) {

				return true;

			}

		}

		return false;

	}

	/**
	 * Clears the pending dialog flags.
	 */
	public void reset() {

		stateFlags = 0;

	}

	private SharedPreferences.Editor begin(SharedPreferences.Editor editor) {

		// With no editor, a fresh one is opened and end commits it; with a passed editor, the
		// caller owns the commit.
		return editor != null ? editor : prefs.edit();

	}

	private void end(SharedPreferences.Editor editor, SharedPreferences.Editor e) {

		if (editor == null) {

			e.commit();

		}

	}

	public void save() {

		save(null);

	}

	public void save(SharedPreferences.Editor editor) {

		// All group savers share this one editor, so a full save is a single commit.
		SharedPreferences.Editor e = begin(editor);
		saveSettings(e);
		saveCars(e);
		saveCoins(e);
		saveItems(e);
		saveProgress(e);
		saveGuide(e);
		saveVipCars(e);
		// Recomputed in memory only; this flag is never written and is derived again from
		// signedInToday on every load.
		loginAwardFlag = signedInToday ? 0 : 1;
		e.putInt("rankIndex", rankIndex);
		e.putInt("careerNewFlag", careerNewFlag);
		e.putInt("goldNewFlag", goldNewFlag);
		e.putInt("globalNewFlag", globalNewFlag);
		e.putInt("signInDays", signInDays);
		e.putLong("lastSignInDate", lastSignInDate);
		e.putInt("signInVipState", signInVipState);
		e.putInt("vipStreakPending", vipStreakPending);
		e.putBoolean("vipRewardClaimed", vipRewardClaimed);
		e.putInt("tickets", tickets);
		e.putLong("ticketDate", ticketDate);
		e.putInt("stateFlags", stateFlags);
		e.putInt("vipLevel", vipLevel);
		e.putBoolean("activated", activated);
		// Commits only when this call opened the editor itself.
		end(editor, e);

	}

	public void saveSettings(SharedPreferences.Editor editor) {

		SharedPreferences.Editor e = begin(editor);
		e.putBoolean("soundOn", soundOn);
		e.putBoolean("musicOn", musicOn);
		end(editor, e);

	}

	public void saveCars(SharedPreferences.Editor editor) {

		SharedPreferences.Editor e = begin(editor);

		for (int i = 0; i < cars.length; ++i) {

			e.putBoolean("car" + i + "_locked", cars[i].locked);
			e.putBoolean("car" + i + "_upgraded", cars[i].upgraded);
			// Keys must match those read in load.
			e.putInt("car" + i + "_color", carColors[i]);

		}

		// Passes its own editor down, so the selected car goes into the same commit.
		saveSelectedCar(e);
		end(editor, e);

	}

	public void saveSelectedCar(SharedPreferences.Editor editor) {

		SharedPreferences.Editor e = begin(editor);
		e.putInt("selectedCar", selectedCar);
		end(editor, e);

	}

	public void saveCoins(SharedPreferences.Editor editor) {

		SharedPreferences.Editor e = begin(editor);
		e.putInt("coins", coins);
		e.putBoolean("goldPackBought", goldPackBought);
		end(editor, e);

	}

	public void saveItems(SharedPreferences.Editor editor) {

		SharedPreferences.Editor e = begin(editor);
		e.putInt("boosts", boosts);
		e.putInt("missiles", missiles);
		e.putInt("thunders", thunders);
		end(editor, e);

	}

	public void saveProgress(SharedPreferences.Editor editor) {

		SharedPreferences.Editor e = begin(editor);
		e.putInt("levelIndex", levelIndex);
		e.putInt("levelProgress", levelProgress);

		for (int i = 0; i < records.length; ++i) {

			e.putInt("record" + i, records[i]);

		}

		end(editor, e);

	}

	public void saveGuide(SharedPreferences.Editor editor) {

		SharedPreferences.Editor e = begin(editor);
		e.putInt("guideStep", guideStep);
		e.putInt("raceGuideStep", raceGuideStep);
		end(editor, e);

	}

	public void saveVipCars(SharedPreferences.Editor editor) {

		SharedPreferences.Editor e = begin(editor);
		e.putInt("vipCarState", vipCarState);
		end(editor, e);

	}

}
