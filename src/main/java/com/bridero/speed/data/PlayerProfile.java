/*
 * Reads the player name from the private "profile" preferences on every call, giving an empty
 * string when none is stored; the singleton itself holds no state.
 */
package com.bridero.speed.data;

import android.content.Context;

import com.bridero.speed.util.Utils;

/**
 * The player's profile; the name is empty until one is saved under "playerName".
 */
public final class PlayerProfile {

	private static PlayerProfile instance = null;

	public static PlayerProfile getInstance() {

		if (instance == null) {

			instance = new PlayerProfile();

		}

		return instance;

	}

	public String getPlayerName() {

		return Utils.getAppContext().getSharedPreferences("profile", Context.MODE_PRIVATE)
				.getString("playerName", "");

	}

}
