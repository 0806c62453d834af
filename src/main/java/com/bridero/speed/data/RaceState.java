/*
 * A mutable record that RaceView builds anew in setup and updates every frame, readable through
 * getRaceState. Times are milliseconds, advanced one frame of 33 ms at a time.
 */
package com.bridero.speed.data;

/**
 * State of the race being run that outlives its result.
 */
public final class RaceState {

	/** 0 while the race's lucky draw may offer the car, 1 once it gives plain rewards. */
	public int rewardMode;

	/** The player's place across the road, -1 left edge to 1 right edge. */
	public float lane;

	/** Metres driven by the player. */
	public float distance;

	/** The player's place in the field, 1 first. */
	public int rank;

	/** Milliseconds since the start; in the bounty race, the milliseconds left too. */
	public int raceTime;
	/**
	 * Starts at the bounty length and drops one frame per step; continueRace adds to it.
	 */
	public int timeLeft;

	/** Rivals hit by the player's items, and the gold picked up on the road. */
	public int hits;
	public int gold;

	/** Set at the end: the story level was won, and the win raised the global rank. */
	public boolean won;
	public boolean rankUp;

}
