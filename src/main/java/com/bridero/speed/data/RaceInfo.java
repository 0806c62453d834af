/*
 * Plain fields filled by RaceView: the goal before the race, then the rank, time, score, reward
 * and star flags at its end.
 */
package com.bridero.speed.data;

/**
 * A race's goal before the start, and its result at the end.
 */
public final class RaceInfo {

	public String goal;
	public int rank;
	public int raceTime;
	public int score;
	public int coinReward;
	public boolean newRecord;
	public boolean timeStar;
	public boolean rankStar;
	public boolean itemStar;

}
