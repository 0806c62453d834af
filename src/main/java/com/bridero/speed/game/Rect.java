/*
 * An immutable integer rectangle: x and y give its top-left corner, and width and height give its
 * extent. Nothing checks the values.
 */
package com.bridero.speed.game;

/**
 * A rectangle by its top-left corner and size.
 */
public final class Rect {

	public final int x;
	public final int y;
	public final int width;
	public final int height;

	public Rect(int x, int y, int width, int height) {

		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;

	}

}
