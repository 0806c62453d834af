/*
 * Turns select-car screen messages into changes to the panel, the car scene and GameData.
 * handleMessage tests three category bits in order, 0x10000000 for screen events, 0x01000000 for
 * dialog results and 0x08000000 for clicks, and subtracts the matched bit to get an id. Car
 * browsing keeps the SelectCarPanel from the overlay layer in step with the car scene, reading the
 * panel's selected car back as the current index. Purchases share state on the screen:
 * pendingCarIndex names the car being bought, and waitingForPurchase, requiredMoney and
 * currentMoney link a gold top-up to the later purchase.
 */
package com.raldador.race_ct.app;

import android.os.Handler;
import android.os.Message;

import com.bridero.speed.data.CarRules;
import com.bridero.speed.data.GameData;
import com.bridero.speed.util.SoundManager;
import com.bridero.speed.util.Utils;
import com.bridero.speed.xui.menu.SelectCarPanel;

/**
 * 选车事件响应处理器
 */
final class SelectCarEventHandler extends Handler {

    /**
     * 选车屏幕
     */
    final SelectCarScreen carScreen;

    /**
     * 构造函数
     *
     * @param screen 选车屏幕
     */
    SelectCarEventHandler(SelectCarScreen screen) {
        carScreen = screen;
    }

    /**
     * 响应处理函数 handleMessage
     *
     * @param msg 消息
     */
    @Override
    public final void handleMessage(Message msg) {

        // The bits are tested in this order, so a code with several flag bits set takes the first
        // branch that matches.
        if ((msg.what & 0x10000000) == 0x10000000) {
            int clickId = msg.what - 0x10000000;
            // 1223 shows the buff offer. When exactly six counted cars are unlocked and car 6 is
            // still locked, it also shows a tip that passes 2224, the id handled below that jumps
            // to car 6.
            if (clickId == 1223) {
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                scp.setBuyBuffVisible(true);
                int count = 0;
                // The loop stops before the last array entry, so the last car is never counted.
                for (int i = 0; i < GameData.getInstance().cars.length - 1; i++) {
                    if (!GameData.getInstance().cars[i].locked) {
                        count++;
                    }
                }

                if (count == 6 && GameData.getInstance().cars[6].locked) {
                    scp.showTip("主人，黑色恶魔-蝙蝠已经解锁，快去体验吧！", 2224, false);
                }

                // 刷新车的颜色
                if (GameData.getInstance().needsColorRefresh()) {
                    scp.refreshCarColor();
                }
            }
        } else if ((msg.what & 0x01000000) == 0x01000000) {
            // 弹界面
            int clickId = msg.what - 0x01000000;
            // 31 closes the skin view: the scene stops taking touches and keys are enabled again,
            // undoing 1226.
            if (clickId == 31) {
                carScreen.carScene.setTouchEnabled(false);
                carScreen.overlayView.setKeyEnabled(true);
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                scp.setSkinVisible(false);
                SoundManager.getInstance().playButton();
            } else if (clickId == 32) {
                // 32 returns to the main menu.
                SelectCarScreen.backToMainMenu(carScreen);
            }
        } else if ((msg.what & 0x08000000) == 0x08000000) {
            // The button sound plays before the id is checked, so an unknown click id still makes
            // the sound.
            SoundManager.getInstance().playButton();
            int clickId = msg.what - 0x08000000;
            // 菜单点击事件
            if (clickId == 1233) {
                // 1233 stores and saves the panel's selected car, then opens level select.
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                int index = scp.getSelectedCar();
                // 刷新选车数据
                GameData.getInstance().selectedCar = index;
                GameData.getInstance().saveSelectedCar(null);
                carScreen.openLevelSelect();
            } else if (clickId == 1234) {
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                int index = scp.getSelectedCar();
                // 刷新选车数据
                GameData.getInstance().selectedCar = index;
                GameData.getInstance().saveSelectedCar(null);
                // Before level two is cleared, any car starts directly. After that, a locked car
                // is routed through 1211 to be unlocked first.
                if (!GameData.getInstance().isLevelTwoCleared()) {
                    SelectCarScreen.startWithSelectedCar(carScreen);
                } else {
                    if (GameData.getInstance().cars[index].locked) {
                        // The screen is handed id 1211 rather than starting the race.
                        carScreen.sendClick(1211);
                    } else {
                        SelectCarScreen.startWithSelectedCar(carScreen);
                    }
                }
            } else if (clickId == 1211) {
                // Unlocking waits for level two, with a toast saying it opens at level 2.
                if (!GameData.getInstance().isLevelTwoCleared()) {
                    Utils.showMessage("第2关开启");
                } else {
                    SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                    int prevCar = scp.getSelectedCar();
                    // Car 6 has its own purchase dialog, and pendingCarIndex records it for 3501;
                    // any other car goes to selectCar.
                    if (prevCar == 6) {
                        carScreen.pendingCarIndex = 6;
                        scp.showCarPurchase(carScreen.pendingCarIndex);
                    } else {
                        carScreen.selectCar(prevCar);
                    }
                }
            } else if (clickId == 1212) {
                if (!GameData.getInstance().isLevelTwoCleared()) {
                    Utils.showMessage("第2关开启");
                } else {
                    GameData gd = GameData.getInstance();
                    // Guide step 1 moves to 2 on the first visit and is saved at once; other steps
                    // are left as they are.
                    if (gd.guideStep == 1) {
                        gd.guideStep = 2;
                        gd.saveGuide(null);
                    }

                    // The station is shown in both the scene and the panel while the car info is
                    // hidden, and 1215 reverses this.
                    carScreen.carScene.setStationVisible(true);
                    SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                    scp.setCarInfoVisible(false);
                    scp.showStation();
                }
            } else if (clickId == 1226) {
                // 开启皮肤界面
                carScreen.carScene.setTouchEnabled(true);
                // 不可接收键盘
                carScreen.overlayView.setKeyEnabled(false);
                // 1226 gives touch to the scene and takes keys away, so that only the skin view
                // handles input.
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                scp.setSkinVisible(true);
            } else if (clickId == 1215) {
                // 1215 hides the buffs and the station, then brings back the car info with the
                // default button colours.
                carScreen.carScene.setBuffVisible(false);
                carScreen.carScene.setStationVisible(false);
                // 初始化按钮颜色
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                scp.setCarInfoVisible(true);
                scp.resetButtonColors();
            } else if (clickId == 1220) {
                if (!GameData.getInstance().isLevelTwoCleared()) {
                    Utils.showMessage("第2关开启");
                } else {
                    SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                    scp.setDetailVisible(true);
                }
            } else if (clickId == 1209) {
                // 左按钮
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                int prevCar = scp.getSelectedCar();
                // Left moves one car down, and only when the current car is above 0. The light
                // goes off before the swap and on after it.
                if (prevCar > 0) {
                    // 关灯
                    scp.setLight(false);
                    // 刷新车
                    scp.showCar(prevCar - 1);
                    // 刷新选车数据
                    carScreen.carScene.setCar(prevCar - 1);
                    // 开灯
                    scp.setLight(true);
                    // 刷新属性
                    scp.refreshAttributes();
                    scp.refreshPrice(true);
                    scp.refreshConditionLeft();
                    // 刷新按钮
                    int current_car = scp.getSelectedCar();
                    // The index is read back from the panel after showCar, so the button states
                    // follow what the panel now shows. For example, going from car 6 to 5 turns
                    // next back on, and reaching 0 turns prev off.
                    if (current_car == 0) {
                        scp.setPrevEnabled(false);
                    }

                    if (current_car == 5) {
                        scp.setNextEnabled(true);
                    }
                }

            } else if (clickId == 1210) {
                // 右按钮
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                int prevCar = scp.getSelectedCar();
                // Right mirrors left: going from car 0 to 1 turns prev on, and reaching 6 turns
                // next off.
                if (prevCar < 6) {
                    // 关灯
                    scp.setLight(false);
                    // 刷新车
                    scp.showCar(prevCar + 1);
                    // 刷新选车数据
                    carScreen.carScene.setCar(prevCar + 1);
                    // 开灯
                    scp.setLight(true);
                    // 刷新属性
                    scp.refreshAttributes();
                    scp.refreshPrice(true);
                    scp.refreshConditionRight();
                    // 刷新按钮
                    int currCar = scp.getSelectedCar();
                    if (currCar == 1) {
                        scp.setPrevEnabled(true);
                    }

                    if (currCar == 6) {
                        scp.setNextEnabled(false);
                    }
                }
            } else if (clickId >= 1200 && clickId <= 1206) {
                // Ids 1200 to 1206 pick cars 0 to 6 directly. For example, 1203 hides all seven
                // selection frames, then shows car 3 with its frame and both buttons enabled.
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                // The loop covers all seven cars, so the old frame is cleared whichever car it
                // belonged to.
                for (int i = 0; i < 7; i++) {
                    // 选择框隐藏
                    scp.setSelectionVisible(i, false);
                    if (clickId == (i + 1200)) {
                        // 刷新选车数据
                        carScreen.carScene.setCar(i);
                        // 刷新车
                        scp.showCar(i);
                        // 选择框可见
                        scp.setSelectionVisible(i, true);
                        scp.refreshPrice(true);
                        // 刷新属性
                        scp.refreshAttributes();
                        // 刷新按钮
                        if (i == 0) {
                            scp.setPrevEnabled(false);
                        } else {
                            scp.setPrevEnabled(true);
                        }

                        if (i == 6) {
                            scp.setNextEnabled(false);
                        } else {
                            scp.setNextEnabled(true);
                        }
                    }
                }
            } else if (clickId == 2602) {
                // Ids 2602 to 2605 request gold packs 3 down to 0.
                SelectCarScreen.requestGoldPack(carScreen, 3);
            } else if (clickId == 2603) {
                SelectCarScreen.requestGoldPack(carScreen, 2);
            } else if (clickId == 2604) {
                SelectCarScreen.requestGoldPack(carScreen, 1);
            } else if (clickId == 2605) {
                SelectCarScreen.requestGoldPack(carScreen, 0);
            } else if (clickId == 1218) {
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                scp.setUpgradePanelVisible(false);
            } else if (clickId == 1219) {
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                int index = scp.getSelectedCar();
                // 1219 and 3001 both upgrade the selected car, passing true and false
                // respectively.
                SelectCarScreen.upgradeCar(carScreen, index, true);
            } else if (clickId == 3001) {
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                int index = scp.getSelectedCar();
                SelectCarScreen.upgradeCar(carScreen, index, false);
            } else if (clickId == 3002) {
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                scp.openRecharge();
            } else if (clickId == 1222) {
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                scp.setBuyBuffVisible(false);
            } else if (clickId == 1224) {
                SelectCarScreen.requestBuffs(carScreen);
            } else if (clickId == 2601) {
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                scp.setDetailVisible(false);
            } else if (clickId == 3501) {
                // Outside free mode, pending cars 4, 5 and 6 map to payment codes 12, 13 and 14,
                // and any other pending index does nothing. In free mode the pending car is bought
                // directly.
                if (!GameData.isFreeMode()) {
                    if (carScreen.pendingCarIndex == 4) {
                        carScreen.requestPayment(12);
                    } else if (carScreen.pendingCarIndex == 5) {
                        carScreen.requestPayment(13);
                    } else if (carScreen.pendingCarIndex == 6) {
                        carScreen.requestPayment(14);
                    }
                } else {
                    carScreen.buyCar(carScreen.pendingCarIndex);
                }
            } else if (clickId == 3502) {
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                scp.openCarRecharge();
            } else if (clickId == 1227) {
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                int index = scp.getSelectedCar();
                // 刷新选车数据
                GameData.getInstance().selectedCar = index;
                GameData.getInstance().saveSelectedCar(null);
                // 1227 saves the selected car before asking whether to start.
                SelectCarScreen.askToStart(carScreen);
            } else if (clickId == 2220) {
                // 2220 completes a top-up started by 1235. The car is bought only while
                // waitingForPurchase is set and the money now covers requiredMoney, and only then
                // is the flag cleared.
                int currentCarResult =  GameData.getInstance().getMoney();
                if (carScreen.waitingForPurchase && currentCarResult >= carScreen.requiredMoney) {
                    SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                    int index = scp.getSelectedCar();
                    scp.setDetailVisible(false);
                    SelectCarScreen.buyCarWithGold(carScreen, index);
                    carScreen.waitingForPurchase = false;
                }
            } else if (clickId == 2221) {
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                scp.refreshCarList();
                scp.refreshCarInfo();
            } else if (clickId == 1235) {
                // The shortfall picks the pack level. For example, requiredMoney 5000 with
                // currentMoney 3000 asks CarRules for the level that covers 2000, and setting
                // waitingForPurchase lets 2220 finish the purchase.
                int target = carScreen.requiredMoney - carScreen.currentMoney;
                CarRules.getInstance();
                int lv = CarRules.getChargeLevel(target);
                SelectCarScreen.requestGoldPack(carScreen, lv);
                carScreen.waitingForPurchase = true;
            } else if (clickId == 1236) {
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                // 1236 unlocks the selected car in the panel, then charges gold for that same car.
                scp.unlockSelectedCar();
                int clickCar = scp.getSelectedCar();
                SelectCarScreen.buyCarWithGold(carScreen, clickCar);
            } else if (clickId == 2503) {
                // 2503 and 2501 follow the same continue-or-pay and resume pattern as the main
                // menu handler.
                if (GameData.isFreeMode()) {
                    carScreen.continueGame();
                } else {
                    carScreen.requestPayment(0);
                }
            } else if (clickId == 2501) {
                carScreen.resumeGame();
            } else if (clickId == 2208) {
                // Paint is applied only while vipCarState is 1.
                if (GameData.getInstance().vipCarState == 1) {
                    carScreen.applyVipPaint();
                }
            } else if (clickId == 2209) {
                GameData gd = GameData.getInstance();
                // 2209 grants VIP car 1 and saves it before showing a one-row reward of type 12.
                // The reward passes 2210, which asks about paint.
                gd.grantVipCar(1);
                gd.saveVipCars(null);

                int[][] reward = new int[1][2];
                reward[0] = new int[]{12, 1};
                SelectCarPanel cp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                cp.showRewards(reward, 2210);
                SoundManager.getInstance().playOneShot("purchase_success");
            } else if (clickId == 2210) {
                SelectCarScreen.askVipPaint(carScreen);
            } else if (clickId == 2204) {
                carScreen.openLevelSelect();
            } else if (clickId == 1237) {
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                // 1237, 1238 and 1239 set pendingCarIndex to 4, 5 and 6 and open that car's
                // purchase dialog; 3501 later reads the index to choose the payment.
                carScreen.pendingCarIndex = 4;
                scp.showCarPurchase(carScreen.pendingCarIndex);
            } else if (clickId == 1238) {
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                carScreen.pendingCarIndex = 5;
                scp.showCarPurchase(carScreen.pendingCarIndex);
            } else if (clickId == 1239) {
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                carScreen.pendingCarIndex = 6;
                scp.showCarPurchase(carScreen.pendingCarIndex);
            } else if (clickId == 2224) {
                // 刷新选车数据
                carScreen.carScene.setCar(6);
                // 刷新车
                SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
                // 关灯
                scp.setLight(false);
                // 2224 jumps straight to car 6 from any car, so left is enabled and right disabled.
                scp.showCar(6);
                // 开灯
                scp.setLight(true);
                // 刷新属性
                scp.refreshAttributes();
                scp.refreshPrice(true);
                // 刷新按钮
                int clickCar = scp.getSelectedCar();
                // These checks read the panel back after showCar(6), so at car 6 prev turns on and
                // next turns off.
                if (clickCar > 0) {
                    scp.setPrevEnabled(true);
                }

                if (clickCar == 6) {
                    scp.setNextEnabled(false);
                }

                // The seventh-car offer comes only after car 6 is on screen.
                SelectCarScreen.offerSeventhCar(carScreen);
            }
        }
    }
}
