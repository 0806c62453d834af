/*
 * Routes the race screen's messages by the flag bits in msg.what. The first matching test wins,
 * with the reset value checked before the others, and the low bits give the id. Panel clicks go to
 * click, data commands to command, and race commands open the shop or the extension offer; sound
 * and music flags go straight to the sound classes. Most click branches end in resume, which
 * restarts the race only once the dialog has no popup left. A story level's goal is kept from
 * command 16 until the story's end clicks.
 */
package com.raldador.race_ct.app;

import android.os.Handler;
import android.os.Message;

import com.bridero.speed.data.GameConfig;
import com.bridero.speed.data.GameData;
import com.bridero.speed.data.RaceInfo;
import com.bridero.speed.util.BgmController;
import com.bridero.speed.util.SoundManager;
import com.bridero.speed.xui.menu.GameDialog;

/**
 * The race screen's messages: the panel's clicks (0x08000000 | id), the race's commands
 * (0x10000000 | id) and commands with data (0x01000000 | id), sounds (0x02000000, obj the name),
 * the music (0x04000000, obj "none" stops it) and the reset after a restart (0x20000000). Each
 * becomes the GameScreen method that acts on it.
 */
final class MainHandler extends Handler {
	final GameScreen screen;

	/** The goal of the level, shown once its story is over. */
	private RaceInfo goal;

	MainHandler(GameScreen screen) {
		this.screen = screen;
	}

	private GameDialog dialog() {
		// The dialog layer's dialog is cast to GameDialog; any other dialog type makes this cast
		// throw.
		return (GameDialog) screen.overlayView.getLayer().getDialog();
	}

	/**
	 * With no popup left, the panel goes away and the race goes on (or counts down to its start).
	 */
	private void resume() {
		// Closing one popup of several keeps the race paused until the last one is gone.
		if (!dialog().isOpen()) {
			screen.overlayView.setDialogVisible(false);
			screen.gameView.resumeGame();
		}
	}

	/**
	 * The panel waits hidden while billing asks; onPurchaseResult brings it back.
	 */
	private void pay(int purchaseId) {
		// Hidden before the purchase call, so the panel stays off screen while the payment runs.
		screen.overlayView.setDialogVisible(false);
		GameScreen.startPurchase(screen, purchaseId);
	}

	/**
	 * Another bounty race takes a ticket.
	 */
	private void playAgain() {
		GameData gd = GameData.getInstance();
		// At zero tickets no race starts; the message's button sends 3402, which leaves for the
		// main menu.
		if (gd.tickets > 0) {
			// The spent ticket is saved before the restart begins.
			gd.tickets--;
			gd.save();
			screen.gameView.restartRace();
		} else {
			dialog().showMessage("主人你今天的门票已经用光了，正版激活后可以获得额外的赏金门票哦。", 3402, false);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// The reset after a restart closes the dialog, hides the panel and resumes, all in one
		// step.
		if (msg.what == 0x20000000) {
			screen.closeDialog();
			screen.overlayView.setDialogVisible(false);
			screen.gameView.resumeGame();
		} else if ((msg.what & 0x01000000) == 0x01000000) {
			// Subtracting the flag leaves the id: 0x01000000 | 12 gives 12. A value with several
			// flag bits set goes to the first branch that tests one of them.
			command(msg.what - 0x01000000, msg.obj);
		} else if ((msg.what & 0x02000000) == 0x02000000) {
			SoundManager.getInstance().playOneShot((String) msg.obj);
		} else if ((msg.what & 0x04000000) == 0x04000000) {
			// Any name other than none starts the music, and only when music is switched on.
			if (((String) msg.obj).equalsIgnoreCase("none")) {
				BgmController.stop();
			} else if (GameData.getInstance().musicOn) {
				BgmController.play();
				GameScreen.markNeedsResume(screen);
			}
		} else if ((msg.what & 0x08000000) == 0x08000000) {
			SoundManager.getInstance().playButton();
			click(msg.what - 0x08000000);
		} else if ((msg.what & 0x10000000) == 0x10000000) {
			// The layer is cleared first, so the shop or the offer is the only popup.
			screen.overlayView.getLayer().clear();
			screen.overlayView.setDialogVisible(true);
			// Id 1 opens the extension offer; every other id opens the shop.
			if (msg.what - 0x10000000 == 1) {
				dialog().showExtensionOffer();
			} else {
				dialog().showShop();
			}
		}
	}

	private void command(int id, Object data) {
		if (id == 10) {
			GameScreen.showCountdown(screen, ((Integer) data).intValue());
		} else if (id == 11) {
			GameScreen.showLevelGoal(screen, (RaceInfo) data);
		} else if (id == 12) {
			GameScreen.showRaceResult(screen, (RaceInfo) data);
			// Rank-up is shown after the result, so it sits on top of it.
			if (screen.gameView.getRaceState().rankUp) {
				dialog().showRankUp();
			}
		} else if (id == 13) {
			screen.overlayView.getLayer().clear();
			dialog().showLose((String) data);
			screen.overlayView.setDialogVisible(true);
		} else if (id == 14) {
			GameScreen.showGuide(screen, ((Integer) data).intValue());
		} else if (id == 15) {
			GameScreen.showPendingNotice(screen);
		} else if (id == 16) {
			goal = (RaceInfo) data;
			screen.overlayView.setDialogVisible(true);
			// levelIndex counts from 0, so the story asked for is levelIndex + 1. When showStory
			// returns false the goal shows at once; otherwise it waits for click 2803 or 2804.
			if (!dialog().showStory(GameData.getInstance().levelIndex + 1)) {
				GameScreen.showLevelGoal(screen, goal);
			}
		}
	}

	private void click(int id) {
		GameData gd = GameData.getInstance();
		switch (id) {
		case 2201: // the goal: the race starts
			dialog().closeAll();
			resume();
			break;
		// These close only the top popup; resume then restarts the race if no popup is left.
		case 3803: // pause: continue
		case 2326: // keep the control mode
		case 2331: // no refill
		case 2207: // not now
		case 3502: // no car offer
		case 3601: // rank up seen
		case 2214: // VIP message
		case 3701: // activation reward
			dialog().closeTop();
			resume();
			break;
		case 2221: // car reward: to car select, where the car now is
			GameScreen.exitToSelectCar(screen, "show");
			break;
		case 2213: // items bought: the reward and the offer that asked
			dialog().clearRewards();
			resume();
			break;
		case 2601:
			dialog().closeShop();
			resume();
			break;
		case 2325:
			GameScreen.toggleControlMode(screen);
			dialog().closeTop();
			resume();
			break;
		case 3802: // pause: restart
			screen.gameView.restartRace();
			break;
		case 3801: // pause: quit
		case 3402: // bounty: leave
		case 2327: // the bounty mode is open: to the main menu
		case 2205: // the daily award waits in the main menu
			GameScreen.exitToMainMenu(screen);
			break;
		case 2301: // replay
		case 3401: // bounty: once again
			// Mode 1, the one enterBountyRace starts with, costs a ticket for every replay.
			if (screen.gameMode == 1) {
				playAgain();
			} else {
				screen.gameView.restartRace();
			}
			break;
		case 2302: // continue after the race
			// Checked in order: bounty mode, a lost race, the first level's bonus-mode notice, the
			// daily award, and only then the next level.
			if (screen.gameMode == 1) {
				dialog().showOnceAgain();
			} else if (!screen.gameView.getRaceState().won) {
				GameScreen.returnToCarSelect(screen);
			} else if (gd.levelIndex == 0 && gd.goldNewFlag == 1) {
				GameScreen.showBonusModeMessage(screen);
			} else if (gd.loginAwardFlag == 1) {
				GameScreen.showDailyRewardMessage(screen);
			} else {
				GameScreen.advanceLevel(screen);
			}
			break;
		case 2332: // the lost race's car offers: cars 4 and 5
		case 2333:
			// 2332 gives 4 and 2333 gives 5; the index is kept for click 3501.
			screen.modeIndex = id - 2328;
			dialog().showCarOffer(screen.modeIndex);
			break;
		case 3501: // buy the offered car: payments 12 to 14 for cars 4 to 6
			if (GameData.isFreeMode()) {
				GameScreen.grantCarReward(screen, screen.modeIndex);
			} else {
				// Car 4 pays with 12 and car 5 with 13.
				pay(12 + screen.modeIndex - 4);
			}
			break;
		case 2330: // the refill: the item's own payment
			pay(screen.itemType);
			break;
		case 2206: // activation
			pay(0);
			break;
		case 2203: // VIP
			pay(9);
			break;
		case 2328: // bounty extension
			pay(11);
			break;
		case 2329: // no extension: the bounty race ends
			dialog().clearTimer();
			dialog().closeTop();
			screen.gameView.endRace();
			break;
		case 2215: // extension bought: the race goes on
			dialog().clearRewards();
			GameScreen.continueAfterExtension(screen);
			resume();
			break;
		case 2702: // guide steps 1 to 3
		case 2703:
		case 2704:
			// 2702 becomes step 1 and 2704 step 3.
			gd.raceGuideStep = id - 2701;
			gd.saveGuide(null);
			dialog().closeTop();
			resume();
			break;
		case 2803: // the story is over or skipped: the goal
		case 2804:
			dialog().closeTop();
			// Shows the goal stored by command 16.
			GameScreen.showLevelGoal(screen, goal);
			break;
		case 2606: // the shop's items: boost, missile, thunder
		case 2607:
		case 2608: {
			// 2606 gives type 1, and the array is read at type - 1, so type 1 passes 6, type 2
			// passes 10 and type 3 passes 8.
			int type = id - 2605;
			GameScreen.requestRefill(screen, GameConfig.itemNames[type], type,
					new int[] { 6, 10, 8 }[type - 1]);
			break;
		}
		default:
			break;
		}
	}
}
