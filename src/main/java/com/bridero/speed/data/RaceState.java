package com.bridero.speed.data;

/**
 * State of the race being run that outlives its result.
 */
public final class RaceState {

	/** 0 while the race's lucky draw may offer the car, 1 once it gives plain rewards. */
	public int rewardMode;

}
