/*
 * Counts the unlocked cars in GameData. getCount returns the value cached by the last refresh,
 * which is 0 before any refresh, so refresh must run after cars are unlocked.
 */
package com.bridero.speed.data;

/**
 * The career collection: the cars the player has collected.
 */
public final class CareerCollection {

	private static CareerCollection instance = null;
	private int count;

	public static CareerCollection getInstance() {

		if (instance == null) {

			instance = new CareerCollection();

		}

		return instance;

	}

	public void refresh() {

		count = 0;

		for (ItemState car : GameData.getInstance().cars) {

			if (!car.locked) {

				++count;

			}

		}

	}

	public int getCount() {

		return count;

	}

}
