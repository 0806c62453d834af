/*
 * Holds one car's lock and upgrade flags; GameData keeps seven of these and stores both flags for
 * each car.
 */
package com.bridero.speed.data;

/**
 * State of one car. locked stays true until the car is granted or bought.
 */
public final class ItemState {

	public boolean locked;
	public boolean upgraded;

	public ItemState(boolean locked) {

		this.locked = locked;

	}

}
