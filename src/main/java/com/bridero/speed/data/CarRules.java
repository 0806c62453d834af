/*
 * Holds the fixed car tables (names, stats, paints, prices) and the gold amounts for charges and
 * the bounty extension, plus a singleton whose list holds one ShopItem per car. Gold amounts are
 * stored through Utils.xorSeedA and must be read back through Utils.xorSeedB before they are
 * compared or added, as getChargeLevel does. stat pairs a car's base value with its upgraded value
 * and the cap. luckyDraw and getChargeLevel are static and need no instance.
 */
package com.bridero.speed.data;

import com.bridero.speed.util.Utils;

import java.util.ArrayList;

/**
 * Prices and draws. Numbers read through Utils.xorSeedB are held encoded.
 */
public final class CarRules {

	/**
	 * Built by the first getInstance call and kept from then on.
	 */
	private static CarRules instance = null;

	/** Gold given by priced goods: 0 the bounty extension. */
	public static final int[] priceTable = { Utils.xorSeedA(500000) };

	/** Billing code of each priced good: 0 the bounty extension. */
	public static final int[] rewardTable = { 11 };

	/** Gold of each charge level, 0 to 3. */
	public static final int[] chargeTable = { Utils.xorSeedA(200000), Utils.xorSeedA(500000),
			Utils.xorSeedA(1000000), Utils.xorSeedA(2000000) };

	/** The cars of the show-room, 0 to 6. */
	public static final String[] carNames = { "福特－野马", "日产－疾风", "玛莎拉蒂－朱雀", "奥迪－玄武",
			"保时捷－青龙", "兰博基尼－白虎", "黑色恶魔-蝙蝠" };

	/** Gold that unlocks each car; car 0 is open from the start. */
	public static final int[] carPrices = { Utils.xorSeedA(0), Utils.xorSeedA(200000),
			Utils.xorSeedA(500000), Utils.xorSeedA(800000), Utils.xorSeedA(1200000),
			Utils.xorSeedA(1800000), Utils.xorSeedA(3000000) };

	/** Gold of each car's upgrade. */
	public static final int[] upgradePrices = { Utils.xorSeedA(50000), Utils.xorSeedA(100000),
			Utils.xorSeedA(150000), Utils.xorSeedA(200000), Utils.xorSeedA(300000),
			Utils.xorSeedA(400000), Utils.xorSeedA(600000) };

	/** How each car is had, as the show-room tells it. */
	public static final String[] conditions = { "初始赛车", "金币购买", "金币购买，比赛抽奖也有机会获得",
			"金币购买", "金币购买，或购买超值礼包", "金币购买，或购买超值礼包", "金币购买，或购买超值礼包" };

	/** Names of the four stats; each car's values; what the upgrade adds; the highest value. */
	public static final String[] statNames = { "最高时速", "百里加速", "操控指数", "氮气增压" };
	/**
	 * Rows are cars 0 to 6 and columns follow statNames, so carStats[6][0] is car 6's top speed,
	 * 350.
	 */
	public static final int[][] carStats = { { 220, 50, 60, 40 }, { 240, 55, 62, 45 },
			{ 260, 60, 65, 50 }, { 280, 66, 68, 55 }, { 300, 72, 72, 62 }, { 320, 78, 76, 70 },
			{ 350, 86, 82, 80 } };
	/**
	 * Added per column by an upgrade: car 6's upgraded top speed is 350 + 30 = 380, still under
	 * the statMax of 400.
	 */
	public static final int[] upgradeBonus = { 30, 10, 8, 12 };
	public static final int[] statMax = { 400, 100, 100, 100 };

	/** Each car's own colour, and the paints of the skin view (0 the car's own, 4 the VIP car's). */
	public static final int[] carPaints = { 0xFF2F5FB3, 0xFF2E8B3D, 0xFFC0392B, 0xFF16A085,
			0xFF3D7EA6, 0xFFE8E8E8, 0xFF111111 };
	/**
	 * Index 0 holds 0 and stands for the car's own colour from carPaints; VIP_PAINT picks the last
	 * entry.
	 */
	public static final int[] paints = { 0, 0xFFD62828, 0xFFF5F5F5, 0xFF222222, 0xFFE0B020 };
	public static final String[] paintNames = { "原厂", "红色", "白色", "黑色", "VIP金" };
	public static final int VIP_PAINT = 4;

	/**
	 * A stat of a car as {current, upgraded, highest}.
	 */
	public static float[] stat(int car, int stat) {

		// Example: stat(0, 0) gives {220, 250, 400}. There is no range check, so a car outside
		// 0..6 or a stat outside 0..3 throws ArrayIndexOutOfBoundsException.
		return new float[] { carStats[car][stat], carStats[car][stat] + upgradeBonus[stat],
				statMax[stat] };

	}

	/** One entry a car, 0 to 6. */
	public final ArrayList shopItems = new ArrayList();

	private CarRules() {

		// The bound 7 matches the length of carNames, and each item's type is its car index.
		for (int i = 0; i < 7; ++i) {

			shopItems.add(new ShopItem(i));

		}

	}

	public static CarRules getInstance() {

		if (instance == null) {

			instance = new CarRules();

		}

		return instance;

	}

	/**
	 * The lucky draw: {type, amount}, type 1 gold, 2 missiles, 3 thunders, 4 boosts.
	 */
	public static int[] luckyDraw() {

		// The weights give gold 0.4 and each item 0.2; adding one to the returned index turns it
		// into the type code 1 to 4.
		int type = Utils.pickWeightedIndex(new float[] { 0.4F, 0.2F, 0.2F, 0.2F }) + 1;

		if (type == 1) {

			// Gold comes in steps of 10000, so a draw of 3 gives 30000.
			return new int[] { 1, Utils.randomInt(1, 6) * 10000 };

		}

		return new int[] { type, Utils.randomInt(1, 4) };

	}

	/**
	 * The smallest charge level whose gold covers the shortfall; 3 when none does.
	 */
	public static int getChargeLevel(int shortfall) {

		// Scans from the cheapest level, so the first level whose decoded gold covers the
		// shortfall wins. A shortfall of 600000 skips 200000 and 500000 and returns 2; a shortfall
		// of zero or less returns 0.
		for (int i = 0; i < chargeTable.length; ++i) {

			if (Utils.xorSeedB(chargeTable[i]) >= shortfall) {

				return i;

			}

		}

		// A shortfall above the largest charge falls back to the top level, even though that level
		// does not cover it.
		return chargeTable.length - 1;

	}

}
