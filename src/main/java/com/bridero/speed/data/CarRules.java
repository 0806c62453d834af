package com.bridero.speed.data;

import com.bridero.speed.util.Utils;

import java.util.ArrayList;

/**
 * Prices and draws. Numbers read through Utils.xorSeedB are held encoded.
 */
public final class CarRules {

	private static CarRules instance = null;

	/** Gold given by priced goods: 0 the bounty extension. */
	public static final int[] priceTable = { Utils.xorSeedA(500000) };

	/** Billing code of each priced good: 0 the bounty extension. */
	public static final int[] rewardTable = { 11 };

	/** Gold of each charge level, 0 to 3. */
	public static final int[] chargeTable = { Utils.xorSeedA(200000), Utils.xorSeedA(500000),
			Utils.xorSeedA(1000000), Utils.xorSeedA(2000000) };

	/** One entry a car, 0 to 6. */
	public final ArrayList shopItems = new ArrayList();

	private CarRules() {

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
	public static int[] randomCarPick() {

		int type = Utils.pickWeightedIndex(new float[] { 0.4F, 0.2F, 0.2F, 0.2F }) + 1;

		if (type == 1) {

			return new int[] { 1, Utils.randomInt(1, 6) * 10000 };

		}

		return new int[] { type, Utils.randomInt(1, 4) };

	}

	/**
	 * The smallest charge level whose gold covers the shortfall; 3 when none does.
	 */
	public static int getChargeLevel(int shortfall) {

		for (int i = 0; i < chargeTable.length; ++i) {

			if (Utils.xorSeedB(chargeTable[i]) >= shortfall) {

				return i;

			}

		}

		return chargeTable.length - 1;

	}

}
