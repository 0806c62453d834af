/*
 * Wraps one car index as the type stored in the CarRules shop list.
 */
package com.bridero.speed.data;

/**
 * A car on sale. type picks its award icon.
 */
public final class ShopItem {

	public int type;

	public ShopItem(int type) {

		this.type = type;

	}

}
