/*
 * Holds fixed tables: tips, sign-in rewards, the activation bonus, level goals, item names and cue
 * icons, and the global rank ladder. The rank arrays run in parallel and are indexed by
 * GameData.rankIndex, 0 to 7. cueTexts starts empty and is filled only by refreshRewards. It reads
 * the player's current counts from GameData, so it must run before the cue texts are shown and
 * again after counts change.
 */
package com.bridero.speed.data;

import com.bridero.speed.util.Utils;

/**
 * Fixed game tables. Numbers that the code reads through Utils.xorSeedB are held encoded.
 */
public final class GameConfig {

	public static final String[] tips = {
			"小提示：在弯道前松开方向，可以更稳地过弯。",
			"小提示：雷霆万击能让前方的对手减速。",
			"小提示：爆裂飞弹会追击你前面最近的对手。",
			"小提示：极速飞驰可以让你在短时间内全速冲刺。",
			"小提示：每天登录都可以领取奖励哦～",
			"小提示：赏金赛车每天赠送2张门票。" };

	/**
	 * One row a sign-in day: gold, coupon, ticket, mini coupon. From the last row on, the gold
	 * is given with one of the other three, picked by the row's weights.
	 */
	public static final float[][] signInRewards = {
			{ 1000, 0, 0, 1 },
			{ 2000, 1, 0, 0 },
			{ 3000, 0, 1, 0 },
			{ 4000, 1, 0, 1 },
			{ 5000, 0, 1, 1 },
			{ 6000, 1, 1, 1 },
			{ 8000, 0.2F, 0.5F, 0.3F } };

	/** The activation bonus: gold (encoded), boosts, missiles, thunders. */
	public static final int[] bonusTable = { Utils.xorSeedA(200000), 6, 6, 6 };

	/** The place a story level must finish in to be won, levels 0 to 19. */
	public static final int[] levelRanks = { 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1,
			1, 1, 1 };

	/** Index 1 boost, 2 missile, 3 thunder; 0 is gold. */
	public static final String[] itemNames = { "金币", "极速飞驰", "爆裂飞弹", "雷霆万击" };

	/**
	 * Same order as itemNames and cueTexts: 0 gold, 1 boost, 2 missile, 3 thunder.
	 */
	public static final String[] cueIcons = { "game/cue_gold.png", "game/cue_boost.png",
			"game/cue_missile.png", "game/cue_thunder.png" };

	/**
	 * Every entry stays null until refreshRewards runs.
	 */
	public static final String[] cueTexts = new String[4];

	/** Global rank positions, from the start rank up. */
	public static final String[] rankValues = { "9999", "6000", "3000", "1500", "800", "300",
			"100", "10" };

	/** The player's rank score at each rank. */
	public static final int[] rankScores = { 1000, 2500, 4200, 6000, 8200, 11000, 15000, 20000 };

	/** How many players each rank has beaten. */
	public static final String[] beatCounts = { "0", "3999", "6999", "8499", "9199", "9699",
			"9899", "9989" };

	/**
	 * The neighbours on the global list at each rank: position, name, score beside the player's,
	 * and "true" on the player's own row. The row after the player's is the one just passed.
	 */
	public static final String[][][] rankNeighbours = {
			{ { "9998", "飞车小王", "40", "false" }, { "9999", "", "0", "true" }, { "10000", "路人甲", "-30", "false" } },
			{ { "5999", "赤焰", "50", "false" }, { "6000", "", "0", "true" }, { "6001", "疾风", "-20", "false" } },
			{ { "2999", "银狐", "60", "false" }, { "3000", "", "0", "true" }, { "3001", "夜行者", "-40", "false" } },
			{ { "1499", "雷鸣", "80", "false" }, { "1500", "", "0", "true" }, { "1501", "闪电侠", "-50", "false" } },
			{ { "799", "黑鹰", "90", "false" }, { "800", "", "0", "true" }, { "801", "追风少年", "-60", "false" } },
			{ { "299", "狂野", "100", "false" }, { "300", "", "0", "true" }, { "301", "极光", "-70", "false" } },
			{ { "99", "车神", "150", "false" }, { "100", "", "0", "true" }, { "101", "漂移王", "-80", "false" } },
			{ { "9", "传奇", "300", "false" }, { "10", "", "0", "true" }, { "11", "风暴", "-90", "false" } } };

	/**
	 * Writes the item cues with the counts the player holds now.
	 */
	public static void refreshRewards() {

		GameData gd = GameData.getInstance();
		// The counts follow the itemNames order, so index 0 pairs gold with the plain coin total
		// rather than an encoded value.
		int[] counts = { gd.getMoney(), gd.getBoostCount(), gd.getExplosiveCount(),
				gd.getThunderCount() };

		for (int i = 0; i < cueTexts.length; ++i) {

			// Example: 1200 coins gives the gold name followed by "x1200".
			cueTexts[i] = itemNames[i] + "x" + counts[i];

		}

	}

}
