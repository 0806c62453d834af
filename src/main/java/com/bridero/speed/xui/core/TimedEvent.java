/*
 * An immutable record of a name, a length in milliseconds and the wall-clock time at construction.
 * It never fires by itself.
 */
package com.bridero.speed.xui.core;

/**
 * A named timer: its owner polls it and acts once duration milliseconds have passed since
 * startTime.
 */
public final class TimedEvent {

	public final String name;
	public final long duration;
	public final long startTime;

	public TimedEvent(String name, long duration) {

		this.name = name;
		this.duration = duration;
		this.startTime = System.currentTimeMillis();

	}

}
