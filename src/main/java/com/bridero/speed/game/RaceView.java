/*
 * Simulates and draws a top-down race on a main-thread Handler loop that repeats about every 33
 * ms. The phase moves NEW to READY on the first frame, READY to COUNTDOWN in resumeGame, COUNTDOWN
 * to RUNNING when the screen calls setCountingDown(false), and RUNNING to ENDED at the finish.
 * step runs only while RUNNING and not paused. Each step moves the player and rivals, resolves
 * bumps and recounts the rank, then applies the story or bounty rules, which write the results
 * into GameData. Screen calls such as steer, requestPurchase and continueRace change the same
 * fields between frames on the main thread.
 */
package com.bridero.speed.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bridero.speed.data.ControlSettings;
import com.bridero.speed.data.GameConfig;
import com.bridero.speed.data.GameData;
import com.bridero.speed.data.RaceInfo;
import com.bridero.speed.data.RaceState;
import com.bridero.speed.util.SoundManager;
import com.bridero.speed.util.Utils;
import com.raldador.race_ct.app.GameScreen;

import java.util.ArrayList;

/**
 * The race, run for real and drawn plainly in 2D from above: the player's car and the rivals
 * drive up a straight road, the player steers across it and uses items, and the race ends after
 * its laps (story, game mode 0) or when its time runs out (bounty, game mode 1, with gold lying
 * on the road). The view drives its screen only through the screen's messages: commands with
 * data 10 countdown (Integer), 11 level goal and 16 the level's story first (RaceInfo), 12 the
 * result (RaceInfo), 13 a lost race (String), 14 a guide step (Integer); commands 1 the bounty
 * time is up, 2 the item shop; sounds by name; the music ("bgm", "none"); the reset of a restart.
 */
public final class RaceView extends View {

	/**
	 * One frame's length and also the fixed time step, so game time follows the frame count, not
	 * wall time.
	 */
	private static final int FRAME_MS = 33;
	private static final int NEW = 0;
	private static final int READY = 1;
	private static final int COUNTDOWN = 2;
	private static final int RUNNING = 3;
	private static final int ENDED = 4;
	/**
	 * A story race is LAPS * LAP_LENGTH = 2000 metres.
	 */
	private static final int LAPS = 2;
	private static final float LAP_LENGTH = 1000;
	/**
	 * Also the gap that collide enforces and the length used to draw a car.
	 */
	private static final float CAR_LENGTH = 5;
	private static final int BOUNTY_MS = 60000;
	private static final int EXTENSION_MS = 30000;
	/**
	 * Lane centres used by rivals and gold; the road spans -1 to 1.
	 */
	private static final float[] LANES = { -0.6F, 0, 0.6F };
	private static final int[] RIVAL_COLORS = { 0xFFC0392B, 0xFFF39C12, 0xFF16A085, 0xFF8E44AD,
			0xFF7F8C8D };

	private final GameScreen screen;
	private final int gameMode;
	private final Hud hud = new Hud();
	private final Handler frames = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RaceState state;
	private Car player;
	private Car[] rivals;
	private final ArrayList gold = new ArrayList();
	/**
	 * Distance of the next coin to place; coins lie at multiples of 60 metres.
	 */
	private float nextGold;
	private int phase = NEW;
	private boolean paused;
	/**
	 * Once set, the frame runnable returns without posting itself again.
	 */
	private boolean stopped;
	/**
	 * -1 hides the countdown text, and 0 shows GO!
	 */
	private int countdown = -1;
	private int viewMode;
	/**
	 * -1 is left, 1 is right and 0 is none; step only tests it for non-zero, and the steering rate
	 * comes from the screen.
	 */
	private int steerDir;
	private int boostMs;
	/**
	 * Whether the player was held behind a rival last frame, so the warning plays once per
	 * contact.
	 */
	private boolean bumping;
	/**
	 * Places gained over the race; it feeds the score and picks the warning voice.
	 */
	private int overtakes;
	private int lap;

	private final Runnable frame = new Runnable() {

		@Override
		public void run() {

			// Returning here ends the loop for good, since this path does not repost the runnable.
			if (stopped) {

				return;

			}

			if (phase == NEW) {

				// begin runs only once, because it moves the phase to READY.
				begin();

			} else if (phase == RUNNING && !paused) {

				step();

			}

			invalidate();
			// The next frame is posted after this frame's work, so the period is 33 ms plus the
			// time the work takes.
			frames.postDelayed(this, FRAME_MS);

		}

	};

	/**
	 * A car on the road: metres driven, place across the road, speed and top speed in metres a
	 * second; a slowed car drives at 0.3 of its top speed.
	 */
	private static final class Car {

		final int color;
		float distance;
		float lane;
		float targetLane;
		float speed;
		final float top;
		/**
		 * Milliseconds of slowdown left, counted down each step.
		 */
		int slowMs;

		Car(int color, float distance, float lane, float top) {

			this.color = color;
			this.distance = distance;
			this.lane = lane;
			this.targetLane = lane;
			this.top = top;

		}

	}

	public RaceView(Context context, int gameMode) {

		super(context);
		// The context must be a GameScreen; any other context throws ClassCastException.
		screen = (GameScreen) context;
		this.gameMode = gameMode;
		ControlSettings settings = ControlSettings.getInstance();
		viewMode = settings.getSteerView();
		hud.cameraMode = settings.getCameraView();
		hud.controlMode = settings.getMode();
		// The game mode becomes the HUD's steer mode, so the view button shows near and far in the
		// bounty race and the camera choices in story races.
		hud.steerMode = gameMode;
		hud.refreshItems();
		setup();
		// Posted instead of run directly, so begin happens on a later main-loop pass.
		frames.post(frame);

	}

	/**
	 * The grid: the rivals ahead of the player, faster from level to level; the player's top
	 * speed comes from the car and its upgrade.
	 */
	private void setup() {

		GameData gd = GameData.getInstance();
		// The bounty race always uses difficulty 5.
		int level = gameMode == 1 ? 5 : gd.levelIndex;
		// Example: car 3 with its upgrade gets 50 + 9 + 3 = 62 metres a second.
		player = new Car(0xFF2F5FB3, 0, 0, 50 + 3 * gd.selectedCar
				+ (gd.cars[gd.selectedCar].upgraded ? 3 : 0));
		rivals = new Car[gameMode == 1 ? 3 : 5];

		for (int i = 0; i < rivals.length; ++i) {

			// Rivals start 10, 20, ... metres ahead on alternating sides. Rival i's top speed is
			// 42 + 0.8 * level + 2.5 * i, so at level 10 rival 0 gets 50 and rival 4 gets 60.
			rivals[i] = new Car(RIVAL_COLORS[i], 10 * (i + 1), i % 2 == 0 ? -0.5F : 0.5F,
					42 + level * 0.8F + i * 2.5F);

		}

		state = new RaceState();
		// The draw may offer car 2 only while that car is still locked.
		state.rewardMode = gd.cars[2].locked ? 0 : 1;
		// The player starts behind every rival, in last place.
		state.rank = rivals.length + 1;
		state.timeLeft = BOUNTY_MS;
		gold.clear();
		// The first coin lies at 60 metres.
		nextGold = 60;
		boostMs = 0;
		overtakes = 0;
		lap = 1;
		// Cleared so that a restart does not keep showing an old countdown.
		countdown = -1;
		// the overtake voice is held back for two seconds after it plays
		SoundManager.getInstance().setCurrentSound("game_overtake_npc");

	}

	/**
	 * First frame: the story of a story level not yet won or started by the story button, or else
	 * the goal.
	 */
	private void begin() {

		phase = READY;
		GameData gd = GameData.getInstance();
		RaceInfo info = new RaceInfo();

		if (gameMode == 1) {

			info.goal = String.format("%d秒内收集尽量多的金币", BOUNTY_MS / 1000);

		} else {

			info.goal = String.format("第%d关，%d圈内跑进前%d名", gd.levelIndex + 1, LAPS,
					GameConfig.levelRanks[gd.levelIndex]);

		}

		// A levelIndex equal to levelProgress is the highest open level, not yet won, so it shows
		// the story.
		boolean story = gd.levelIndex >= gd.levelProgress
				|| "story".equals(screen.getIntent().getStringExtra("next_screen_param"));
		// The bounty race always gets goal command 11.
		screen.postCommandWithData(gameMode == 0 && story ? 16 : 11, info, 0);

	}

	private void sound(String name) {

		screen.postSound(name, 0, 0);

	}

	/**
	 * One frame of the race.
	 */
	private void step() {

		float dt = FRAME_MS / 1000.0F;
		state.raceTime += FRAME_MS;

		// True once per second: raceTime grows by 33, and its remainder dips below 33 once every
		// 1000 ms, first at 1023 after 31 frames.
		if (state.raceTime % 1000 < FRAME_MS) {

			SoundManager.getInstance().decrementPlayCount();

		}

		boostMs = Math.max(0, boostMs - FRAME_MS);
		// A boost multiplies the top speed by 1.5, and driving beyond 0.9 toward an edge
		// multiplies it by 0.6. A top speed of 56, boosted on the edge, gives 50.4.
		float top = player.top * (boostMs > 0 ? 1.5F : 1) * (Math.abs(player.lane) > 0.9F ? 0.6F : 1);
		// Speed changes by up to 12 m/s each second, or 36 while boosted, so about 0.4 or 1.2 per
		// frame.
		player.speed = approach(player.speed, top, (boostMs > 0 ? 36 : 12) * dt);

		if (steerDir != 0) {

			// the screen's steer speed is positive to the left
			player.lane = Utils.clampFloat(-1, 1, player.lane - screen.getSteerSpeed() * 120 * dt);

		}

		player.distance += player.speed * dt;

		for (int i = 0; i < rivals.length; ++i) {

			Car r = rivals[i];
			// Rival i moves to the next lane every 4 + i seconds, starting from offset i in LANES,
			// so rivals change lanes at different times.
			int period = (4 + i) * 1000;
			r.targetLane = LANES[(state.raceTime / period + i) % LANES.length];
			// Rivals move across at 0.6 road units a second.
			r.lane = approach(r.lane, r.targetLane, 0.6F * dt);
			// A slowed rival heads for 0.3 of its top speed, changing speed by up to 10 m/s each
			// second.
			r.speed = approach(r.speed, r.top * (r.slowMs > 0 ? 0.3F : 1), 10 * dt);
			r.slowMs = Math.max(0, r.slowMs - FRAME_MS);
			r.distance += r.speed * dt;

		}

		// Bumps are resolved before ranking, so a car held behind is ranked behind.
		collide();
		int rank = 1;

		// Rank counts only rivals strictly ahead, so a tie goes to the player.
		for (int i = 0; i < rivals.length; ++i) {

			if (rivals[i].distance > player.distance) {

				++rank;

			}

		}

		// Only gains count; losing places takes nothing from overtakes, and passing two rivals in
		// one frame adds 2.
		if (rank < state.rank) {

			overtakes += state.rank - rank;
			sound("game_overtake_npc");

		}

		state.rank = rank;
		state.lane = player.lane;
		state.distance = player.distance;

		if (gameMode == 1) {

			stepBounty();

		} else {

			stepStory();

		}

	}

	/**
	 * Moves toward the target by at most delta and never overshoots it.
	 */
	private static float approach(float value, float target, float delta) {

		return value < target ? Math.min(target, value + delta) : Math.max(target, value - delta);

	}

	/**
	 * A car that runs into the one in front of it on its part of the road is held behind it.
	 */
	private void collide() {

		boolean bump = false;

		for (int i = 0; i < rivals.length; ++i) {

			Car r = rivals[i];
			float gap = r.distance - player.distance;

			// Contact means less than one car length apart along the road and less than 0.3 across
			// it.
			if (Math.abs(gap) < CAR_LENGTH && Math.abs(r.lane - player.lane) < 0.3F) {

				Car back = gap > 0 ? player : r;
				Car front = gap > 0 ? r : player;
				// The car behind is set exactly one length back, and its speed is capped at 90% of
				// the front car's.
				back.distance = front.distance - CAR_LENGTH;
				back.speed = Math.min(back.speed, front.speed * 0.9F);
				// Only contacts where the player is the car behind count as a bump.
				bump |= back == player;

			}

		}

		if (bump && !bumping) {

			// Plays only on the first frame of contact; the voice variant 1 to 3 is overtakes mod
			// 3, plus one.
			sound("game_be_careful_" + (1 + overtakes % 3));

		}

		bumping = bump;

	}

	private void stepStory() {

		GameData gd = GameData.getInstance();
		// The lap is clamped to LAPS: 1500 metres gives lap 2, and so does 2400.
		int newLap = Math.min(LAPS, (int) (player.distance / LAP_LENGTH) + 1);

		if (newLap != lap) {

			lap = newLap;
			// With two laps, the only change is into the last lap.
			sound("game_last_round");

		}

		// On level index 0, guides fire at 250, 500 and 750 metres for steps not yet shown. The
		// race pauses and the screen gets step 1 to 3. raceGuideStep is not raised here, so the
		// check fires again after resume until something raises it.
		if (gd.levelIndex == 0 && gd.raceGuideStep < 3 && player.distance > 250 * (gd.raceGuideStep + 1)) {

			paused = true;
			screen.postCommandWithData(14, Integer.valueOf(gd.raceGuideStep + 1), 0);

		}

		if (player.distance < LAPS * LAP_LENGTH) {

			return;

		}

		phase = ENDED;
		int level = gd.levelIndex;
		RaceInfo info = result();
		// Won when the place is at least as good as the level requires; level 5, for example,
		// needs 2nd or better.
		state.won = state.rank <= GameConfig.levelRanks[level];
		screen.postMusic("none");

		if (!state.won) {

			sound("game_failed");
			screen.postCommandWithData(13, String.format("第%d名，没有跑进前%d名！", state.rank,
					GameConfig.levelRanks[level]), 1.0F);
			return;

		}

		sound("game_win");
		// Example: with 5 rivals, 1st place and score 3000, the reward is 6 * 500 + 300 = 3300,
		// and four times that for VIP level 2 or above.
		info.coinReward = ((rivals.length + 2 - state.rank) * 500 + info.score / 10)
				* (gd.getVipLevel() >= 2 ? 4 : 1);
		// Requires an average of at least 55 metres a second, about 36364 ms for 2000 metres.
		info.timeStar = state.raceTime <= LAPS * LAP_LENGTH / 55 * 1000;
		info.rankStar = state.rank == 1;
		info.itemStar = state.hits > 0;
		// A first finish sets a record but is not reported as a new one.
		info.newRecord = gd.records[level] > 0 && state.raceTime < gd.records[level];

		if (gd.records[level] == 0 || state.raceTime < gd.records[level]) {

			gd.records[level] = state.raceTime;

		}

		// a win that opens a new level takes the player up the global list
		state.rankUp = level + 1 > gd.levelProgress && level < gd.maxLevel
				&& gd.rankIndex < GameConfig.rankValues.length - 1;

		// Checked before openLevel, so levelProgress still holds the old value; rankIndex stops at
		// 7, the last rankValues index.
		if (state.rankUp) {

			++gd.rankIndex;

		}

		// Records, rank, progress and coins are all set before save, so one commit stores them
		// together.
		gd.openLevel(level + 1);
		gd.addCoins(info.coinReward);
		gd.save();
		screen.postCommandWithData(12, info, 1.0F);

	}

	/**
	 * Gold lies every 60 metres across the road; the clock runs down.
	 */
	private void stepBounty() {

		// Keeps coins laid up to 300 metres ahead; each coin's lane comes from its 60-metre index,
		// cycling through LANES.
		while (nextGold < player.distance + 300) {

			gold.add(new float[] { nextGold, LANES[(int) (nextGold / 60) % LANES.length] });
			nextGold += 60;

		}

		// Coins are taken in order as the player reaches them, and only those within 0.35 of the
		// player's lane are collected.
		while (!gold.isEmpty() && ((float[]) gold.get(0))[0] <= player.distance) {

			float[] g = (float[]) gold.remove(0);

			if (Math.abs(g[1] - player.lane) < 0.35F) {

				state.gold += 1000;
				sound("game_item_gold");

			}

		}

		// Fires once, on the frame where the clock crosses 10 seconds.
		if (state.timeLeft > 10000 && state.timeLeft - FRAME_MS <= 10000) {

			sound("game_survival_last");

		}

		state.timeLeft -= FRAME_MS;

		// Time-up only pauses the race instead of ending it; the screen then calls continueRace or
		// endRace.
		if (state.timeLeft <= 0) {

			state.timeLeft = 0;
			paused = true;
			screen.postCommand(1, 0);

		}

	}

	private RaceInfo result() {

		RaceInfo info = new RaceInfo();
		info.rank = state.rank;
		info.raceTime = state.raceTime;
		// Example: 3 overtakes, 1 hit, 2nd of 6 and 5000 gold give 300 + 200 + 2000 + 500 = 3000.
		info.score = overtakes * 100 + state.hits * 200 + (rivals.length + 1 - state.rank) * 500
				+ state.gold / 10;
		return info;

	}

	/**
	 * The bounty race ends when its time is up and not extended: the gold picked up is kept.
	 */
	public void endRace() {

		phase = ENDED;
		RaceInfo info = result();
		// The bounty pays exactly the gold picked up, with no VIP multiplier.
		info.coinReward = state.gold;
		info.rankStar = state.rank == 1;
		info.itemStar = state.hits > 0;
		GameData gd = GameData.getInstance();
		gd.addCoins(state.gold);
		// Only the coin group is saved.
		gd.saveCoins(null);
		screen.postMusic("none");
		sound("game_win");
		screen.postCommandWithData(12, info, 0);

	}

	/**
	 * The bounty race goes on with more time.
	 */
	public void continueRace() {

		// Adds 30 seconds to what is left, which is 0 after time-up.
		state.timeLeft += EXTENSION_MS;
		paused = false;

	}

	/**
	 * Back to the grid; the screen is told to clear its panel and start again.
	 */
	public void restartRace() {

		// setup builds new cars and a new RaceState, so any RaceState taken earlier from
		// getRaceState no longer changes.
		setup();
		// Set to READY rather than NEW, so begin does not run again and the next resumeGame starts
		// the countdown.
		phase = READY;
		paused = false;
		screen.postReset();

	}

	/**
	 * Goes on after a pause; before the start, counts down 3, 2, 1, go.
	 */
	public void resumeGame() {

		paused = false;
		// the pause menu let only its buttons sound
		SoundManager.getInstance().allowSound(null);
		SoundManager.getInstance().setRestricted(false);

		// Only the first resume before the start counts down; later resumes just unpause.
		if (phase == READY) {

			phase = COUNTDOWN;
			sound("game_engine_start");

			for (int i = 0; i <= 4; ++i) {

				// Posts the values 3, 2, 1, 0 and -1 with the loop index as the last argument.
				// setCountdown plays a voice for 3 to 1 and GO for 0, and -1 hides the text.
				screen.postCommandWithData(10, Integer.valueOf(3 - i), i);

			}

		}

	}

	public void setCountdown(int count) {

		countdown = count;

		if (count > 0) {

			sound("game_start_" + count);

		} else if (count == 0) {

			sound("game_start_go");

		}

	}

	public void setCountingDown(boolean countingDown) {

		if (countingDown) {

			phase = COUNTDOWN;

		} else if (phase == COUNTDOWN) {

			// Only leaving COUNTDOWN starts the run and the music; a false in any other phase does
			// nothing.
			phase = RUNNING;
			screen.postMusic("bgm");

		}

	}

	/**
	 * Uses an item the player holds (1 boost, 2 missile, 3 thunder); without the activation it
	 * asks the screen for the item shop instead.
	 */
	public void requestPurchase(int item, boolean activate) {

		// When set, the call pauses and opens the shop instead of using an item.
		if (activate) {

			paused = true;
			screen.postCommand(2, 0);
			return;

		}

		GameData gd = GameData.getInstance();

		// No count is checked here, so the caller must make sure the player holds the item.
		if (item == 1) {

			gd.addBoost(-1);
			// A boost lasts 3 seconds.
			boostMs = 3000;
			sound("game_item_acc");

		} else if (item == 2) {

			gd.addMissiles(-1);
			sound("game_item_missile");
			Car target = null;

			for (int i = 0; i < rivals.length; ++i) {

				float gap = rivals[i].distance - player.distance;

				// Picks the nearest rival ahead within 200 metres.
				if (gap > 0 && gap < 200 && (target == null || rivals[i].distance < target.distance)) {

					target = rivals[i];

				}

			}

			if (target != null) {

				target.slowMs = 2500;
				++state.hits;
				sound("game_hit_missile");

			}

		} else {

			gd.addThunder(-1);
			sound("game_item_lightning");

			for (int i = 0; i < rivals.length; ++i) {

				// Every rival ahead is slowed for 2 seconds and counts as a hit, even when none is
				// near.
				if (rivals[i].distance > player.distance) {

					rivals[i].slowMs = 2000;
					++state.hits;

				}

			}

		}

		// Saves only the item counts, then refreshes the HUD counts.
		gd.saveItems(null);
		hud.refreshItems();

	}

	public void steer(boolean left) {

		steerDir = left ? -1 : 1;

	}

	public void clearSteer() {

		steerDir = 0;

	}

	public void setViewMode(int mode) {

		viewMode = mode;

	}

	/**
	 * The HUD button under a touch while the race runs, 1100 the road; 0 otherwise.
	 */
	public int hitTest(int x, int y) {

		return phase == RUNNING && !paused ? hud.hitTest(x, y) : 0;

	}

	public boolean isRunning() {

		return phase == RUNNING;

	}

	public boolean isEnded() {

		return phase == ENDED;

	}

	public boolean isPaused() {

		return paused;

	}

	public void pauseGame() {

		paused = true;

	}

	/**
	 * Stops the frames for good; the screen is leaving.
	 */
	public void pauseRace() {

		stopped = true;
		frames.removeCallbacks(frame);

	}

	public void clearRace() {

		// An empty array rather than null keeps the loops in step and onDraw valid.
		rivals = new Car[0];
		gold.clear();

	}

	public void destroy() {

		pauseRace();
		clearRace();

	}

	public RaceState getRaceState() {

		return state;

	}

	public Hud getCameraHud() {

		return hud;

	}

	public Hud getSteerHud() {

		return hud;

	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The near view (steer view 1) draws 6 pixels per metre, and the far view 3.5.
		float scale = viewMode == 2 ? 3.5F : 6;
		// The driver's-seat camera moves the player's line down to y 520.
		float baseY = hud.cameraMode == 1 ? 520 : 380;
		canvas.drawColor(0xFF3A7D44);
		paint.setColor(0xFF555555);
		canvas.drawRect(230, 0, 570, 480, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawRect(226, 0, 232, 480, paint);
		canvas.drawRect(568, 0, 574, 480, paint);

		// Dashes every 10 metres are shifted by distance mod 10 so they scroll; starting at -20
		// also covers the marks just behind the player.
		for (float d = -(player.distance % 10) - 20; d < 500 / scale; d += 10) {

			float y = baseY - d * scale;
			canvas.drawRect(340, y - 3 * scale, 346, y, paint);
			canvas.drawRect(454, y - 3 * scale, 460, y, paint);

		}

		if (gameMode == 0) {

			for (int k = 1; k <= LAPS; ++k) {

				// Lap lines lie at 1000 and 2000 metres, the last one drawn white.
				float y = baseY - (k * LAP_LENGTH - player.distance) * scale;
				paint.setColor(k == LAPS ? 0xFFFFFFFF : 0xFFF1C40F);
				canvas.drawRect(230, y - 6, 570, y, paint);

			}

		}

		paint.setColor(0xFFF0B429);

		for (int i = 0; i < gold.size(); ++i) {

			float[] g = (float[]) gold.get(i);
			// Lanes -1 to 1 map to x 230 to 570, centred at 400.
			canvas.drawCircle(400 + g[1] * 170, baseY - (g[0] - player.distance) * scale, 12, paint);

		}

		for (int i = 0; i < rivals.length; ++i) {

			drawCar(canvas, rivals[i], baseY - (rivals[i].distance - player.distance) * scale,
					scale, 0);

		}

		// In the driver's seat, a hood shape at the bottom replaces the player's car.
		if (hud.cameraMode == 1) {

			paint.setColor(player.color);
			canvas.drawRoundRect(290, 430, 510, 520, 40, 40, paint);

		} else {

			// The car leans 8 degrees toward the steering side.
			drawCar(canvas, player, baseY, scale, steerDir * 8);

		}

		hud.draw(canvas);

		if (countdown >= 0) {

			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(120);
			paint.setColor(countdown == 0 ? 0xFF2E8B3D : 0xFFE08A1E);
			canvas.drawText(countdown == 0 ? "GO!" : Integer.toString(countdown), 400, 280, paint);
			paint.setTextAlign(Paint.Align.LEFT);

		}

	}

	/**
	 * A car as a rounded box at its place across the road; a slowed one with a yellow ring,
	 * a boosted one with its flame.
	 */
	private void drawCar(Canvas canvas, Car car, float y, float scale, float lean) {

		// Cars off screen are skipped.
		if (y < -60 || y > 540) {

			return;

		}

		float x = 400 + car.lane * 170;
		float half = CAR_LENGTH * scale / 2;
		canvas.save();
		canvas.rotate(lean, x, y);

		if (car == player && boostMs > 0) {

			paint.setColor(0xFFFF7F2A);
			canvas.drawRect(x - 10, y + half, x + 10, y + half + 20, paint);

		}

		if (car.slowMs > 0) {

			paint.setColor(0xFFFFE600);
			canvas.drawRoundRect(x - 24, y - half - 6, x + 24, y + half + 6, 10, 10, paint);

		}

		paint.setColor(car.color);
		canvas.drawRoundRect(x - 18, y - half, x + 18, y + half, 8, 8, paint);
		canvas.restore();

	}

	/**
	 * The HUD: race figures, the item buttons with their counts, pause, view and control
	 * buttons; it answers hitTest with their ids.
	 */
	public final class Hud {

		/**
		 * Parallel to ids; each Rect holds x, y, width and height as hitTest reads them.
		 */
		private final Rect[] rects = { new Rect(24, 150, 86, 88), new Rect(24, 239, 86, 88),
				new Rect(730, 10, 60, 50), new Rect(670, 217, 105, 111), new Rect(660, 10, 60, 50),
				new Rect(590, 10, 60, 50) };
		/**
		 * In order: thunder, missile, pause, boost, view, control, matching the labels in draw.
		 */
		private final int[] ids = { 1105, 1106, 1107, 1108, 1109, 1110 };
		/**
		 * Index 0 is unused, and 1 to 3 follow the item codes.
		 */
		private final int[] counts = new int[4];
		private int cameraMode;
		private int controlMode;
		private int steerMode;

		public void setCameraMode(int mode) {

			cameraMode = mode;

		}

		public void refreshItems() {

			GameData gd = GameData.getInstance();
			counts[1] = gd.getBoostCount();
			counts[2] = gd.getExplosiveCount();
			counts[3] = gd.getThunderCount();

		}

		public void setControlMode(int mode) {

			controlMode = mode;

		}

		/**
		 * The game mode whose view the view button switches: camera (0) or near and far (1).
		 */
		public void setSteerMode(int mode) {

			steerMode = mode;

		}

		int hitTest(int x, int y) {

			// The first matching rect wins, and a touch on no button returns 1100.
			for (int i = 0; i < rects.length; ++i) {

				Rect r = rects[i];

				if (Utils.inRect(x, y, r.x, r.y, r.width, r.height)) {

					return ids[i];

				}

			}

			return 1100;

		}

		void draw(Canvas canvas) {

			String view = steerMode == 1 ? (viewMode == 1 ? "近景" : "远景")
					: (cameraMode == 0 ? "车尾" : "驾驶");
			String[] labels = { "雷霆x" + counts[3], "飞弹x" + counts[2], "暂停",
					"极速x" + counts[1], view, controlMode == 2 ? "重力" : "按键" };
			int[] colors = { counts[3] > 0 ? 0xFF8E44AD : 0xFF7A7A7A,
					counts[2] > 0 ? 0xFFD2561E : 0xFF7A7A7A, 0xFF2F5FB3,
					counts[1] > 0 ? 0xFF2E8B3D : 0xFF7A7A7A, 0xFF2F5FB3, 0xFF2F5FB3 };
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(20);

			for (int i = 0; i < rects.length; ++i) {

				Rect r = rects[i];
				paint.setColor(colors[i]);
				canvas.drawRoundRect(r.x, r.y, r.x + r.width, r.y + r.height, 12, 12, paint);
				paint.setColor(0xFFFFFFFF);
				canvas.drawText(labels[i], r.x + r.width / 2, r.y + r.height / 2 + 7, paint);

			}

			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(24);
			String[] lines;

			if (gameMode == 1) {

				// Seconds left are rounded up, so 10001 ms shows 11.
				lines = new String[] { String.format("剩余时间 %d秒", (state.timeLeft + 999) / 1000),
						"金币 " + state.gold, String.format("名次 %d/%d", state.rank, rivals.length + 1) };

			} else {

				// The time shows tenths, so 36364 ms appears as 36.3.
				lines = new String[] { String.format("第%d圈/共%d圈", lap, LAPS),
						String.format("名次 %d/%d", state.rank, rivals.length + 1),
						String.format("时间 %d.%d秒", state.raceTime / 1000, state.raceTime % 1000 / 100) };

			}

			for (int i = 0; i < lines.length; ++i) {

				// The black copy is drawn 2 pixels lower right first, as a shadow under the white
				// text.
				paint.setColor(0xFF000000);
				canvas.drawText(lines[i], 22, 42 + i * 32, paint);
				paint.setColor(0xFFFFFFFF);
				canvas.drawText(lines[i], 20, 40 + i * 32, paint);

			}

		}

	}

}
