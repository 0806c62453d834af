/*
 * Routes main-menu messages to screen actions. handleMessage treats code 9999 as a request to run
 * MainMenuTask. Otherwise it tests category bits in a fixed order (dialog, one-shot sound, music,
 * click, completion) and subtracts the matched bit to get an id that picks the action. Most
 * actions read or change the shared GameData singleton, drive the MenuDialogPanel taken from the
 * screen's overlay layer, or call static helpers on MainMenuScreen with the held screen. Since a
 * Handler runs handleMessage on its looper's thread, these changes happen there, in the order
 * messages arrive.
 */
package com.raldador.race_ct.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.bridero.speed.data.GameConfig;
import com.bridero.speed.data.GameData;
import com.bridero.speed.util.BgmController;
import com.bridero.speed.util.SoundManager;
import com.bridero.speed.util.StatsManager;
import com.bridero.speed.util.Utils;
import com.bridero.speed.xui.menu.MenuDialogPanel;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 主菜单消息处理器
 */
final class MainMenuHandler extends Handler {
    /**
     * 主菜单屏幕
     */
    final MainMenuScreen menuScreen;

    /**
     * 构造函数
     *
     * @param screen 主菜单屏幕
     */
    MainMenuHandler(MainMenuScreen screen) {
        // The screen is held for the handler's whole life, and every branch reaches its overlay,
        // flags and static helpers through it.
        menuScreen = screen;
    }


    /**
     * 响应处理函数 handleMessage
     *
     * @param msg 消息
     */
    @Override
    public final void handleMessage(Message msg) {
        // 9999 is tested before any bit mask, so it never falls into a category branch.
        if (msg.what == 9999) {
            new MainMenuTask(menuScreen).execute();
        } else if ((msg.what & 0x01000000) == 0x01000000) {
            // 弹界面
            switch (msg.what - 0x01000000) {
                // Only dialog id 7 is handled; any other id in this category does nothing.
                case 7:
                    // msg.obj must hold an Integer here, because the cast and unboxing throw for
                    // null or for another type.
                    int index = (Integer) msg.obj;
                    ((MenuDialogPanel) menuScreen.overlayView.getLayer().getDialog()).showSellPrompt(index);
                    break;
            }
        } else if ((msg.what & 0x02000000) == 0x02000000) {
            // 播放一次
            String name = (String) msg.obj;
            // For one-shot sounds, msg.obj carries the sound name as a String.
            SoundManager.getInstance().playOneShot(name);
        } else if ((msg.what & 0x04000000) == 0x04000000) {
            // 声音
            String name = (String) msg.obj;
            // Only the name none, in any letter case, has an effect: it stops the background
            // music, and every other name is ignored.
            if (name.equalsIgnoreCase("none")) {
                // 静音
                BgmController.stop();
            }
        } else if ((msg.what & 0x08000000) == 0x08000000) {
            // Because the masks are tested in order, a code that also has a higher flag bit lands
            // here, and that bit stays in the id after this subtraction.
            int clickId = msg.what - 0x08000000;
            // Every click in this category plays the button sound except 1506, the end of the
            // splash, which starts the loading.
            if (clickId != 1506) {
                SoundManager.getInstance().playButton();
            }

            if (clickId == 1501) {
                ((MenuDialogPanel) menuScreen.overlayView.getLayer().getDialog()).playEnterAnimation();
            } else if (clickId == 1510) {
                // Players who have cleared level one go to car selection in show mode, and others
                // start the story.
                if (GameData.getInstance().isLevelOneCleared()) {
                    MainMenuScreen.openSelectCar(menuScreen, "show");
                } else {
                    MainMenuScreen.startStory(menuScreen);
                }
            } else if (clickId == 1511) {
                GameData gd = GameData.getInstance();
                // Before the first level, the bounty entry is blocked with a toast saying it opens
                // after level 1.
                if (gd.isBeforeFirstLevel()) {
                    Utils.showMessage("第1关后开启");
                } else {
                    // 显示门票数量框
                    MenuDialogPanel mpd = (MenuDialogPanel) menuScreen.overlayView.getLayer().getDialog();
                    // With tickets left, the box shows the count and passes 2216, the id that is
                    // handled below to enter the race.
                    if (gd.tickets > 0) {
                        mpd.showMessageBox(String.format("主人每日可获赠2张门票，你现在还有%d张赏金门票。", gd.tickets), 2216);
                    } else {
                        // With no tickets, players who have not cleared level two only get the
                        // notice, while others also get a second button with id 2217.
                        if (!gd.isLevelTwoCleared()) {
                            mpd.showMessageBox("主人你今天的门票已经用光了，正版激活后可以获得额外的赏金门票哦。", 2216);
                        } else {
                            mpd.showMessageBoxWithButtons("主人每日可获赠2张门票，你今天的门票已经用光了，需要购买门票吗？价格超值哦！", 2216, 2217);
                        }
                    }
                }
            } else if (clickId == 2216) {
                // 2216 checks the tickets again. With some left it enters the bounty race;
                // otherwise it opens activation before level two is cleared, or the gold entry
                // after.
                if (GameData.getInstance().tickets > 0) {
                    MainMenuScreen.enterBountyRace(menuScreen);
                } else {
                    if (!GameData.getInstance().isLevelTwoCleared()) {
                        ((MenuDialogPanel) menuScreen.overlayView.getLayer().getDialog()).openActivation();
                    } else {
                        ((MenuDialogPanel) menuScreen.overlayView.getLayer().getDialog()).openGoldEnter();
                    }
                }
            } else if (clickId == 2218) {
                // 2218 enters the bounty race without checking tickets.
                MainMenuScreen.enterBountyRace(menuScreen);
            } else if (clickId == 1512) {
                // A levelProgress of zero or below means no level is finished yet, so career here
                // and global rank below both stay locked.
                if (GameData.getInstance().levelProgress <= 0) {
                    Utils.showMessage("第1关后开启");
                } else {
                    MainMenuScreen.showCareer(menuScreen);
                }
            } else if (clickId == 1514) {
                if (GameData.getInstance().levelProgress <= 0) {
                    Utils.showMessage("第1关后开启");
                } else {
                    MainMenuScreen.showGlobalRank(menuScreen);
                }
            } else if (clickId == 1502) {
                MainMenuScreen.showExitOffer(menuScreen);
            } else if (clickId == 1503) {
                // 关闭音乐音效
                GameData.getInstance().musicOn = false;
                GameData.getInstance().soundOn = false;
                GameData.getInstance().saveSettings(null);

                if (menuScreen.bgmPlaying) {
                    BgmController.stop();
                }
            } else if (clickId == 1504) {
                // 音乐开关打开
                GameData.getInstance().musicOn = true;
                GameData.getInstance().soundOn = true;
                GameData.getInstance().saveSettings(null);

                BgmController.play();
            } else if (clickId == 1505) {
                if (GameData.getInstance().isLevelOneCleared()) {
                    MainMenuScreen.startStory(menuScreen);
                } else {
                    Utils.showMessage("第1关后开启");
                }
            } else if (clickId == 2101) {
                /* 签到 */
                GameData gd = GameData.getInstance();
                // The date is kept as the digits of year, month and day in that order, so each
                // later day gives a larger number.
                gd.lastSignInDate = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(
                        Calendar.getInstance().getTime()));
                int gold;
                int coupon;
                int ticket;
                int miniCoupon;

                // 计算礼物内容
                if (gd.signInDays < GameConfig.signInRewards.length - 1) {
                    // Table entries are floats and are rounded to whole amounts.
                    gold = Math.round(GameConfig.signInRewards[gd.signInDays][0]);
                    coupon = Math.round(GameConfig.signInRewards[gd.signInDays][1]);
                    ticket = Math.round(GameConfig.signInRewards[gd.signInDays][2]);
                    miniCoupon = Math.round(GameConfig.signInRewards[gd.signInDays][3]);
                } else {
                    // In the last row, columns 1 to 3 act as the weights for a coupon, a ticket
                    // and a mini coupon, and the chosen item is given as one unit.
                    gold = Math.round(GameConfig.signInRewards[GameConfig.signInRewards.length - 1][0]);
                    // 按权重随机选一种奖励
                    int itemType = Utils.pickWeightedIndex(new float[]{
                            GameConfig.signInRewards[GameConfig.signInRewards.length - 1][1],
                            GameConfig.signInRewards[GameConfig.signInRewards.length - 1][2],
                            GameConfig.signInRewards[GameConfig.signInRewards.length - 1][3]});
                    // Index 0 gives a coupon, 1 gives a ticket, and any other value gives a mini
                    // coupon.
                    if (itemType == 0) {
                        coupon = 1;
                        ticket = 0;
                        miniCoupon = 0;
                    } else if (itemType == 1) {
                        coupon = 0;
                        ticket = 1;
                        miniCoupon = 0;
                    } else {
                        coupon = 0;
                        ticket = 0;
                        miniCoupon = 1;
                    }
                }

                // 更新
                gd.signInDays = gd.signInDays + 1;
                // signInDays was incremented just above, after the rewards were chosen, so the
                // next sign-in reads the next row.
                gd.signedInToday = true;
                gd.addCoins(gold);
                gd.addCoupon(coupon);
                gd.addTicket(ticket);
                gd.addMiniCoupon(miniCoupon);

                // A VIP sign-in state of 1 moves to 2 and marks a streak award as pending; 2211
                // and 2223 check this flag later.
                if (gd.signInVipState == 1) {
                    gd.signInVipState = 2;
                    gd.vipStreakPending = 1;
                }
                // One save covers the date, the counter, the rewards and the VIP flags.
                gd.save();

                SoundManager.getInstance().playOneShot("purchase_success");

                MenuDialogPanel mpd = (MenuDialogPanel) menuScreen.overlayView.getLayer().getDialog();
                // The sign-in panel is closed before the award panel opens.
                mpd.closeLoginAward();

                // 奖励
                int[][] reward = new int[4][2];
                // Each row is {type, amount}: 1 gold, 5 ticket, 3 mini coupon, 4 coupon. Rows with
                // an amount of zero are still passed.
                reward[0] = new int[]{1, gold};
                reward[1] = new int[]{5, ticket};
                reward[2] = new int[]{3, miniCoupon};
                reward[3] = new int[]{4, coupon};

                String title;
                // Players below VIP level 2 are invited to reach it, and those at level 2 or above
                // get the plain daily reminder.
                if (GameData.getInstance().getVipLevel() >= 2) {
                    title = "主人，每天登陆游戏都可以领取奖励哦～！";
                } else {
                    title = "主人，开启2级VIP每天可以领取额外奖励哦～！";
                }

                // The award passes 2211 as its follow-up id, and that id is handled below for the
                // VIP extra reward.
                mpd.showAward(reward, 2211, title);
                // Stats receive the day count after the increment.
                StatsManager.getInstance().onSignIn(gd.signInDays);
            } else if (clickId == 3301) {
                // In free mode the game continues at once; otherwise a payment request with code
                // 10 is made.
                if (GameData.isFreeMode()) {
                    menuScreen.continueGame();
                } else {
                    MainMenuScreen.requestPayment(menuScreen, 10);
                }
            } else if (clickId == 3302) {
                MainMenuScreen.closeGoldEnter(menuScreen);
            } else if (clickId == 1506) {
                menuScreen.startLoading();
            } else if (clickId == 1509) {
                Uri uri = Uri.parse("http://www.play.cn");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // startActivity hands the URI to an app that can view it.
                menuScreen.startActivity(intent);
            } else if (clickId == 1516) {
                // Stats are told of the exit before the game exits.
                StatsManager.getInstance().onExit();
                MainMenuScreen.exitGame(menuScreen);
            } else if (clickId == 1517) {
                MainMenuScreen.openSelectCar(menuScreen, "guideSaleCar7");
            } else if (clickId == 2211) {
                // 2级VIP额外奖励
                GameData gd = GameData.getInstance();
                // Only VIP level 2 or above, with vipRewardClaimed false, gets the extra reward.
                // It is shown with 2223 as its follow-up, so a pending streak award comes after
                // it; otherwise a pending streak award is given at once.
                if (gd.getVipLevel() >= 2 && !gd.vipRewardClaimed){
                    gd.claimVipDailyReward();
                    SoundManager.getInstance().playOneShot("purchase_success");
                    MenuDialogPanel mpd = (MenuDialogPanel) menuScreen.overlayView.getLayer().getDialog();
                    mpd.closeLoginAward();
                    // Each row is {type, amount}, giving two of each of types 2, 3 and 4.
                    int[][] rewards = new int[3][2];
                    rewards[0] = new int[]{2, 2};
                    rewards[1] = new int[]{3, 2};
                    rewards[2] = new int[]{4, 2};
                    mpd.showAward(rewards,2223,"主人，请领取当日2级VIP额外奖励！");
                } else if (GameData.getInstance().vipStreakPending == 1) {
                    MainMenuScreen.giveVipStreakAward(menuScreen);
                }
            } else if (clickId == 2223) {
                // This is reached after the VIP extra panel, and it gives the streak award only if
                // one is still pending.
                if (GameData.getInstance().vipStreakPending == 1) {
                    MainMenuScreen.giveVipStreakAward(menuScreen);
                }
            } else if (clickId == 2203) {
                // 升级VIP弹框
                ((MenuDialogPanel) menuScreen.overlayView.getLayer().getDialog()).showVipUpgrade(2);
            } else if (clickId == 2503) {
                // This uses the same free-mode test as 3301, but it continues after being shot
                // down, or else requests payment with code 0.
                if (GameData.isFreeMode()) {
                    menuScreen.continueAfterShotDown();
                } else {
                    MainMenuScreen.requestPayment(menuScreen, 0);
                }
            } else if (clickId == 2501) {
                menuScreen.resumeGame();
            } else if (clickId == 2207) {
                ((MenuDialogPanel) menuScreen.overlayView.getLayer().getDialog()).showVipTip();
            }
        } else if ((msg.what & 0x10000000) == 0x10000000) {
            int clickId = msg.what - 0x10000000;
            // Id 1000 ends loading: keys are enabled again before the screen runs its post-load
            // step.
            if (clickId == 1000) {
                menuScreen.overlayView.setKeyEnabled(true);
                MainMenuScreen.onLoadingDone(menuScreen);
            }
        }
    }
}
