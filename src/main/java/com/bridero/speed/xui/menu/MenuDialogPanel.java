/*
 * Builds and drives an animated main-menu screen on one scene-graph root: init creates every
 * sprite and button hidden, then either starts a timed splash on first show or reveals the menu at
 * once, possibly opening a guide or login-award popup. The logoStep and effectStep counters
 * advance on TimedEvents polled in update. The start animation's end callbacks feed further steps,
 * so splash, loading, intro effect and the looping start button run as one chain. Button presses
 * arrive in onEvent, which forwards ids to the DialogListener and opens or closes popups; the
 * public show/open/close methods let the owner add popups to the root. Touches reach visible modal
 * layers first, topmost first, then the shared button group.
 */
package com.bridero.speed.xui.menu;

import engine.anim.AnimationData;
import engine.anim.AnimationSet;
import engine.core.Layer;
import engine.scene.Action;
import engine.scene.ActionData;
import engine.scene.ActionEvent;
import engine.scene.ActionListener;
import engine.scene.AnimatedSprite;
import engine.scene.AnimationListener;
import engine.scene.ColorLayer;
import engine.scene.DelayAction;
import engine.scene.EaseOut;
import engine.scene.FadeTo;
import engine.scene.HideAction;
import engine.scene.Sprite;
import engine.scene.MoveTo;
import engine.scene.Node;
import engine.scene.RepeatForever;
import engine.scene.RotateTo;
import engine.scene.ScaleTo;
import engine.scene.Sequence;
import engine.scene.VisibleAction;
import engine.scene.Text;
import engine.ui.Button;
import engine.ui.ButtonEvent;
import engine.ui.ButtonGroup;
import engine.ui.ButtonListener;
import engine.ui.ScreenSize;
import engine.ui.Graphics;
import engine.ui.TouchEvent;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bridero.speed.data.CareerCollection;
import com.bridero.speed.data.GameData;
import com.bridero.speed.util.Utils;
import com.bridero.speed.xui.core.ModalLayer;
import com.bridero.speed.xui.popup.PopupLoading;
import com.bridero.speed.xui.popup.PopupLoginAward;
import com.bridero.speed.xui.popup.PopupMessageBox;
import com.raldador.race_ct.app.MainMenuScreen;

import java.util.Vector;

/**
 * Listens to its own buttons and popups (they are built with this as listener) and to both
 * animated sprites, so every id in onEvent comes back through this one object.
 */
public final class MenuDialogPanel implements Layer, ButtonListener, AnimationListener, ActionListener {
	private Node root;
	private Sprite bgImage;
	private com.bridero.speed.xui.popup.PopupHelpAbout aboutPopup;
	private com.bridero.speed.xui.popup.PopupHelpAbout helpPopup;
	private com.bridero.speed.xui.popup.GoldGameEnterPopup goldEnterPopup;
	private com.bridero.speed.xui.popup.ActivationPopup activationPopup;
	private com.bridero.speed.xui.popup.AwardPopup awardPopup;
	private PopupMessageBox messageBox;
	private com.bridero.speed.xui.popup.GuidePopup guidePopup;
	private PopupLoginAward loginAwardPopup;
	private PopupLoading loadingPopup;
	private com.bridero.speed.xui.popup.RankUpPopup rankUpPopup;
	private ColorLayer fadeLayer;
	private ButtonGroup buttonGroup;
	private Button startHitButton;
	private Button storyModeButton;
	private Button careerButton;
	private Button goldButton;
	private Button globalButton;
	private AnimatedSprite startAnim;
	private Sprite startText;
	private Button settingButton;
	private Button moreGameButton;
	private Sprite lockGoldBtn;
	private Sprite lockCareerBtn;
	private Sprite lockGlobalBtn;
	private Sprite newFeatureGoldImage;
	private Sprite newFeatureCareerImage;
	private Sprite newFeatureGlobalImage;
	
	/**
	 * Holds the career collection count; it and careerCountImage are shown or hidden only together
	 * by refreshBadge.
	 */
	private Text careerCountLabel;
	private Sprite careerCountImage;
	
	private Node helpPanel;
	private Sprite panelBg;
	private Button soundOnButton;
	private Button soundOffButton;
	private Button aboutButton;
	private Button helpButton;
	private Button storyButton;
	private Button exitButton;
	
	private Sprite logoAll;
	private Sprite logo2;
	private Sprite logo3d;
	private AnimatedSprite logoAnim;
	
	/**
	 * Set by showGuide and read when the guide confirms with 2701: 1 forwards 1511, 2 forwards
	 * 1514, and any other value forwards nothing.
	 */
	private int guideMode = 0;
	
	/**
	 * Shared by logoSequence and effectSequence, so a step scheduled by one replaces any pending
	 * step of the other; update clears it before dispatching.
	 */
	private com.bridero.speed.xui.core.TimedEvent logoTimer;
	/**
	 * Separate from logoTimer so the start-button loop pause can overlap a pending intro step
	 * without cancelling it.
	 */
	private com.bridero.speed.xui.core.TimedEvent startTimer;
	
	/**
	 * Starts at 1 and is raised by logoSequence; init jumps it to 5 when the splash is skipped, so
	 * the first call ends the splash at once.
	 */
	private int logoStep = 1;
	/**
	 * Starts at 1; steps 1 to 3 and 5 schedule the next one by timer, while step 4 waits for the
	 * start animation's action 0 to end.
	 */
	private int effectStep = 1;
	
	/**
	 * With value 2 the splash shows both logo images; with 1 it fades the first one and jumps
	 * straight to the end step.
	 */
	private int logoType = 2;
	
	private Sprite logo1Bg;
	private Sprite logo2Bg;
	
	private boolean showMoreGame = true;
	
	/**
	 * May be null; every forward in onEvent checks it first, so events are then just
	 * dropped.
	 */
	private com.bridero.speed.xui.core.DialogListener listener;
	
	public MenuDialogPanel(com.bridero.speed.xui.core.DialogListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Dispatches a fired timer by the name it was created with; an unmatched name does nothing.
	 */
	private void runTimerAction(String action) {
		if(action == "showLogo") {
			logoSequence();
		} else if(action == "showEffect") {
			effectSequence();
		} else if(action == "showStartAnimLoop") {
			// Restarts the loop after the one-second pause set in onAnimationEnd: action 1 then
			// action 2, then another pause, repeating.
			startAnim.getPlayer().paused = false;
			startAnim.getPlayer().setAction(1);
		}
	}
	
	/**
	 * Everything is created invisible here, so the later reveal paths decide what appears and
	 * when; children added later are added above earlier ones in the root.
	 */
	@Override
	public void init() {
		root = new Node();
		root.setup();
		
		bgImage = new Sprite("MainMenu/bg.jpg");
		bgImage.setX(ScreenSize.width / 2);
		bgImage.setY(ScreenSize.height / 2);
		root.addChild(bgImage);
		
		logoAll = new Sprite("MainMenu/logo_all.png");
		logoAll.setX(588);
		logoAll.setY(89);
		root.addChild(logoAll);
		logoAll.setVisible(false);
		
		logo2 = new Sprite("MainMenu/logo_2.png");
		logo2.setX(651);
		logo2.setY(147);
		root.addChild(logo2);
		logo2.setVisible(false);
		
		logo3d = new Sprite("MainMenu/logo_3d.png");
		logo3d.setX(616);
		logo3d.setY(22);
		root.addChild(logo3d);
		logo3d.setVisible(false);
		
		{
			AnimationData am = new AnimationData();
			am.load("anim/logo/logo.am");
			Bitmap textures[] = {
					Graphics.loadBitmap("anim/logo/logo.png"),
			};
			AnimationSet frameset = new AnimationSet(am, textures);
			logoAnim = new AnimatedSprite(frameset);
		}
		logoAnim.setX(588);
		logoAnim.setY(92);
		root.addChild(logoAnim);
		logoAnim.setAnimationListener(this);
		// Action 0 is loaded paused and hidden; effectSequence step 2 unpauses it, and
		// onAnimationEnd pauses it again when it finishes.
		logoAnim.getPlayer().setAction(0, false);
		logoAnim.getPlayer().paused = true;
		logoAnim.setVisible(false);
		
		buttonGroup = new ButtonGroup();
		
		// A 170 by 170 hit area with no image over the start animation; it is made visible only in
		// effectSequence step 4 and hidden again by showMenuItems and playEnterAnimation.
		startHitButton = Button.create(645, 325, 170, 170);
		startHitButton.setup();
		startHitButton.setListener(this);
		startHitButton.setId(1501);
		root.addChild(startHitButton);
		buttonGroup.add(startHitButton);
		startHitButton.setVisible(false);
		
		storyModeButton = Button.create("MainMenu/btn_story_mode.png");
		storyModeButton.setPosition(575, 169);
		storyModeButton.setListener(this);
		storyModeButton.setId(1510);
		root.addChild(storyModeButton);
		buttonGroup.add(storyModeButton);
		storyModeButton.setVisible(false);
		
		goldButton = Button.create("MainMenu/btn_gold.png");
		goldButton.setPosition(575, 244);
		goldButton.setListener(this);
		goldButton.setId(1511);
		root.addChild(goldButton);
		buttonGroup.add(goldButton);
		goldButton.setVisible(false);
		
		careerButton = Button.create("MainMenu/btn_career.png");
		careerButton.setPosition(575, 319);
		careerButton.setListener(this);
		careerButton.setId(1512);
		root.addChild(careerButton);
		buttonGroup.add(careerButton);
		careerButton.setVisible(false);
		
		globalButton = Button.create("MainMenu/btn_global.png");
		globalButton.setPosition(575, 394);
		globalButton.setListener(this);
		globalButton.setId(1514);
		root.addChild(globalButton);
		buttonGroup.add(globalButton);
		globalButton.setVisible(false);
		
		careerCountImage = new Sprite("car/career_collect_count.png");
		// Badges sit 200 to the right of their button: count and new tags 13 lower, locks 40
		// lower, so a lock and a new tag on the same button do not overlap.
		careerCountImage.setX(careerButton.getX() + 200);
		careerCountImage.setY(careerButton.getY() + 13);
		root.addChild(careerCountImage);
		careerCountImage.setVisible(false);
		
		careerCountLabel = new Text("", 20, 3);
		careerCountLabel.setColor(-1);
		careerCountLabel.setX(careerCountImage.getX());
		careerCountLabel.setY(careerCountImage.getY() - 2);
		root.addChild(careerCountLabel);
		careerCountLabel.setVisible(false);
		
		// Lock sprites exist only for locked modes; the later code null-checks them instead of
		// tracking lock state again.
		if(GameData.getInstance().isGoldLocked()) {
			lockGoldBtn = new Sprite("common/lockForBtn.png");
			root.addChild(lockGoldBtn);
			lockGoldBtn.setX(goldButton.getX() + 200);
			lockGoldBtn.setY(goldButton.getY() + 40);
			lockGoldBtn.setVisible(false);
			// The off-centre anchor plus rotation swinging between -5 and 5 makes the lock swing
			// around a point near its top.
			lockGoldBtn.setAnchor(0.25F, 0.176F);
			lockGoldBtn.setRotation(5);
			lockGoldBtn.runAction(new RepeatForever(new Sequence(new RotateTo(-5), new RotateTo(5))));
		}
		
		// With no level progress both career and global are locked together; gold has its own lock
		// flag.
		if(GameData.getInstance().levelProgress <= 0) {
			lockCareerBtn = new Sprite("common/lockForBtn.png");
			root.addChild(lockCareerBtn);
			lockCareerBtn.setX(careerButton.getX() + 200);
			lockCareerBtn.setY(careerButton.getY() + 40);
			lockCareerBtn.setVisible(false);
			lockCareerBtn.setAnchor(0.25F, 0.176F);
			lockCareerBtn.setRotation(5);
			lockCareerBtn.runAction(new RepeatForever(new Sequence(new RotateTo(-5), new RotateTo(5))));
			
			lockGlobalBtn = new Sprite("common/lockForBtn.png");
			root.addChild(lockGlobalBtn);
			lockGlobalBtn.setX(globalButton.getX() + 200);
			lockGlobalBtn.setY(globalButton.getY() + 40);
			lockGlobalBtn.setVisible(false);
			lockGlobalBtn.setAnchor(0.25F, 0.176F);
			lockGlobalBtn.setRotation(5);
			lockGlobalBtn.runAction(new RepeatForever(new Sequence(new RotateTo(-5), new RotateTo(5))));
		}
		
		if(GameData.getInstance().goldNewFlag == 1) {
			//金币赛车new标签
			newFeatureGoldImage = new Sprite("common/guide_new_feature.png");
			newFeatureGoldImage.setX(goldButton.getX() + 200);
			newFeatureGoldImage.setY(goldButton.getY() + 13);
			root.addChild(newFeatureGoldImage);
			newFeatureGoldImage.setVisible(false);
			// Pulses the tag between scale 1.1 and 1 forever, even while hidden, so it is already
			// animating when revealed.
			newFeatureGoldImage.runAction(new RepeatForever(new Sequence(new ScaleTo(0.5F, 1.1F), new ScaleTo(0.5F, 1))));
		}
		
		if(GameData.getInstance().careerNewFlag == 1) {
			newFeatureCareerImage = new Sprite("common/guide_new_feature.png");
			newFeatureCareerImage.setX(careerButton.getX() + 200);
			newFeatureCareerImage.setY(careerButton.getY() + 13);
			root.addChild(newFeatureCareerImage);
			newFeatureCareerImage.setVisible(false);
			newFeatureCareerImage.runAction(new RepeatForever(new Sequence(new ScaleTo(0.5F, 1.1F), new ScaleTo(0.5F, 1))));
		}
		
		if(GameData.getInstance().globalNewFlag == 1) {
			//环球赛车new标签
			newFeatureGlobalImage = new Sprite("common/guide_new_feature.png");
			newFeatureGlobalImage.setX(globalButton.getX() + 200);
			newFeatureGlobalImage.setY(globalButton.getY() + 13);
			root.addChild(newFeatureGlobalImage);
			newFeatureGlobalImage.setVisible(false);
			newFeatureGlobalImage.runAction(new RepeatForever(new Sequence(new ScaleTo(0.5F, 1.1F), new ScaleTo(0.5F, 1))));
		}
		
		{
			AnimationData am = new AnimationData();
			am.load("anim/start/start.am");
			Bitmap textures[] = {
					Graphics.loadBitmap("anim/start/start.png"),
			};
			AnimationSet frameset = new AnimationSet(am, textures);
			startAnim = new AnimatedSprite(frameset);
		}
		startAnim.setAnimationListener(this);
		startAnim.setScale(1);
		startAnim.setX(710);
		startAnim.setY(390);
		root.addChild(startAnim);
		// Action 0 is the intro build-up; its frame and end callbacks drive sounds, the start text
		// and the switch to the loop actions 1 and 2.
		startAnim.getPlayer().setAction(0);
		startAnim.getPlayer().paused = true;
		startAnim.setVisible(false);
		
		startText = new Sprite("MainMenu/startTxt.png");
		startText.setX(startAnim.getX());
		startText.setY(startAnim.getY());
		root.addChild(startText);
		startText.setVisible(false);
		
		settingButton = Button.create("MainMenu/btn_setting.png");
		settingButton.setListener(this);
		settingButton.setId(1515);
		settingButton.setPosition(14, 10);
		root.addChild(settingButton);
		buttonGroup.add(settingButton);
		settingButton.setVisible(false);
		
		// showMoreGame is fixed at true here, but every later use null-checks moreGameButton, so
		// turning it off only removes that button.
		if(showMoreGame) {
			moreGameButton = Button.create("MainMenu/btn_moreGame.png");
			moreGameButton.setListener(this);
			moreGameButton.setId(1509);
			moreGameButton.setPosition(79, 10);
			root.addChild(moreGameButton);
			buttonGroup.add(moreGameButton);
			moreGameButton.setVisible(false);
		}
		
		helpPanel = new Node();
		helpPanel.setup();
		helpPanel.setX(0);
		helpPanel.setY(0);
		root.addChild(helpPanel);
		helpPanel.setVisible(false);
		
		panelBg = new Sprite("MainMenu/btn_panel.png");
		panelBg.setX(72);
		panelBg.setY(195);
		helpPanel.addChild(panelBg);
		
		helpButton = Button.create("MainMenu/btn_help.png");
		helpButton.setListener(this);
		helpButton.setId(1508);
		helpButton.setPosition(14, 87);
		helpButton.setVisible(false);
		helpPanel.addChild(helpButton);
		buttonGroup.add(helpButton);
		
		aboutButton = Button.create("MainMenu/btn_about.png");
		aboutButton.setListener(this);
		aboutButton.setId(1507);
		aboutButton.setPosition(77, 87);
		aboutButton.setVisible(false);
		helpPanel.addChild(aboutButton);
		buttonGroup.add(aboutButton);
		
		storyButton = Button.create("MainMenu/btn_story.png");
		storyButton.setListener(this);
		storyButton.setId(1505);
		storyButton.setPosition(14, 164);
		storyButton.setVisible(false);
		helpPanel.addChild(storyButton);
		buttonGroup.add(storyButton);
		
		soundOnButton = Button.create("MainMenu/btn_soundOn.png");
		soundOnButton.setListener(this);
		soundOnButton.setId(1503);
		soundOnButton.setPosition(77, 164);
		soundOnButton.setVisible(false);
		helpPanel.addChild(soundOnButton);
		buttonGroup.add(soundOnButton);
		
		soundOffButton = Button.create("MainMenu/btn_soundOff.png");
		soundOffButton.setListener(this);
		soundOffButton.setId(1504);
		// Placed on the sound-on button so exactly one of the pair shows, chosen from
		// GameData.soundOn when the panel opens.
		soundOffButton.setX(soundOnButton.getX());
		soundOffButton.setY(soundOnButton.getY());
		soundOffButton.setVisible(false);
		helpPanel.addChild(soundOffButton);
		buttonGroup.add(soundOffButton);
		
		exitButton = Button.create("MainMenu/btn_exit.png");
		exitButton.setListener(this);
		exitButton.setId(1502);
		exitButton.setPosition(14, 241);
		exitButton.setVisible(false);
		root.addChild(exitButton);
		helpPanel.addChild(exitButton);
		buttonGroup.add(exitButton);
		
		// First show adds the loading popup, then the white fade layer and logo images above it,
		// so the logos cover the loading bar until logoSequence hides them.
		if(((MainMenuScreen) Utils.getActivity()).isFirstShow()) {
			{
				loadingPopup = new PopupLoading();
				root.addChild(loadingPopup);
				
				fadeLayer = new ColorLayer(ScreenSize.width, ScreenSize.height, -1);
				root.addChild(fadeLayer);
				
				logo1Bg = new Sprite("MainMenu/logo1.jpg");
				logo1Bg.setX(ScreenSize.width / 2);
				logo1Bg.setY(ScreenSize.height / 2);
				root.addChild(logo1Bg);
			
				if(logoType == 2) {
					logo2Bg = new Sprite("MainMenu/logo2.jpg");
					logo2Bg.setX(ScreenSize.width / 2);
					logo2Bg.setY(ScreenSize.height / 2);
					root.addChild(logo2Bg);
					// Starts fully transparent so logoSequence step 3 can fade it in over logo1Bg.
					logo2Bg.setAlpha(0);
				}
				
				if(GameData.isLogoSkipped()) {
					logoStep = 5;
				}
				
				logoSequence();
			}
		} else if(GameData.getInstance().goldNewFlag == 1) {
			//金币赛车新功能
			showMenuItems();
			showGuide(1);
		} else if(GameData.getInstance().loginAwardFlag == 1) {
			//今日累计登录奖励
			showMenuItems();
			if(loginAwardPopup == null) {
				loginAwardPopup = new PopupLoginAward(GameData.getInstance().signInDays, this);
				root.addChild(loginAwardPopup);
			}
		} else if(GameData.getInstance().globalNewFlag == 1) {
			//环球赛车新功能
			showMenuItems();
			showGuide(2);
		} else {
			showMenuItems();
		}
	}
	
	/**
	 * Only has an effect before finishLoading removes the loading popup; later calls are ignored.
	 */
	public void setProgress(int progress) {
		if(loadingPopup != null) {
			loadingPopup.setProgress(progress);
		}
	}
	
	/**
	 * Forwards most ids to the listener and handles local popup cleanup; when the listener is null
	 * only the local part still runs.
	 */
	@Override
	public void onEvent(ButtonEvent event) {
		int id = event.getId();
		
		if(id == 1501) {
			if(listener != null) {
				listener.postMode(1501);
			}
		} else if(id == 1510 || id == 1511 || id == 1512 || id == 1514) {
			if(listener != null) {
				listener.postMode(id);
			}
		} else if(id == 1502) {
			if(listener != null) {
				listener.postMode(1502);
			}
		} else if(id == 1503) {
			if(listener != null) {
				listener.postMode(1503);
			}
			// 1503 comes from the sound-on button, so pressing it swaps in the sound-off button,
			// and 1504 swaps back.
			soundOnButton.setVisible(false);
			soundOffButton.setVisible(true);
		} else if(id == 1504) {
			if(listener != null) {
				listener.postMode(1504);
			}
			soundOnButton.setVisible(true);	
			soundOffButton.setVisible(false);
		} else if(id == 1505) {
			if(listener != null) {
				listener.postMode(1505);
			}
		} else if(id == 2101) {
			if(listener != null) {
				listener.postMode(2101);
			}
		} else if(id == 3301 || id == 3302) {
			if(listener != null) {
				listener.postMode(id);
			}
		} else if(id == 1506) {
			if(listener != null) {
				listener.postMode(id);
			}
		} else if(id == 1507) {
			if(listener != null) {
				listener.postMode(id);
			}
			// The null check keeps repeated presses from stacking a second about popup; 3202
			// removes it and clears the field.
			if(aboutPopup == null) {
				aboutPopup = new com.bridero.speed.xui.popup.PopupHelpAbout(this, false);
				root.addChild(aboutPopup);
			}
		} else if(id == 1508) {
			if(listener != null) {
				listener.postMode(id);
			}
			if(helpPopup == null) {
				helpPopup = new com.bridero.speed.xui.popup.PopupHelpAbout(this, true);
				root.addChild(helpPopup);
			}
		} else if(id == 1509) {
			if(listener != null) {
				listener.postMode(id);
			}
		} else if(id == 3201) {
			if(listener != null) {
				listener.postMode(id);
			}
			if(helpPopup != null) {
				root.removeChild(helpPopup);
				helpPopup = null;
			}
		} else if(id == 3202) {
			if(listener != null) {
				listener.postMode(id);
			}
			if(aboutPopup != null) {
				root.removeChild(aboutPopup);
				aboutPopup = null;
			}
		} else if(id == 2701) {
			// The guide closes itself through close instead of removeChild, then the confirmed
			// guide is turned into the matching mode id.
			if(guidePopup != null) {
				guidePopup.close();
				guidePopup = null;
			}
			if(guideMode == 1) {
				if(newFeatureGoldImage != null) {
					newFeatureGoldImage.setVisible(false);
				}
				if(listener != null) {
					listener.postMode(1511);
				}
			} else if(guideMode == 2) {
				if(newFeatureGlobalImage != null) {
					newFeatureGlobalImage.setVisible(false);
				}
				if(listener != null) {
					listener.postMode(1514);
				}
			}
		} else if(id == 1517) {
			if(messageBox != null) {
				root.removeChild(messageBox);
				messageBox = null;
			}
			if(listener != null) {
				listener.postMode(id);
			}
		} else if(id == 1516) {
			if(messageBox != null) {
				root.removeChild(messageBox);
				messageBox = null;
			}
			if(listener != null) {
				listener.postMode(id);
			}
		} else if(id == 3701 || id == 2218 || id == 2208 || id == 2211 || id == 2223) {
			if(awardPopup != null) {
				root.removeChild(awardPopup);
				awardPopup = null;
			}
			if(listener != null) {
				listener.postMode(id);
			}
		} else if(id >= 2201 && id <= 2224) {
			if(messageBox != null) {
				root.removeChild(messageBox);
				messageBox = null;
			}
			if(listener != null) {
				listener.postMode(id);
			}
		} else if(id == 1515) {
			// Toggles the settings panel and sets each child button to match, since hiding the
			// panel node alone does not change the buttons' own visibility flags.
			helpPanel.setVisible(!helpPanel.isVisible());
			soundOnButton.setVisible(helpPanel.isVisible() && GameData.getInstance().soundOn);
			soundOffButton.setVisible(helpPanel.isVisible() && !GameData.getInstance().soundOn);
			storyButton.setVisible(helpPanel.isVisible());
			helpButton.setVisible(helpPanel.isVisible());
			aboutButton.setVisible(helpPanel.isVisible());
			exitButton.setVisible(helpPanel.isVisible());
	
			com.bridero.speed.util.SoundManager.getInstance().playButton();
		} else if(id == 2502) {
			// Handled locally without forwarding: the activation popup steps forward only while it
			// is open.
			if(activationPopup != null) {
				com.bridero.speed.util.SoundManager.getInstance().playButton();
				activationPopup.advance();
			}
		} else if(id == 2503 || id == 2501) {
			if(listener != null) {
				listener.postMode(id);
			}
		} else if(id == 3601) {
			// Closes the rank-up popup locally; 3601 is not forwarded to the listener.
			if(rankUpPopup != null) {
				root.removeChild(rankUpPopup);
				rankUpPopup = null;
			}
		}
	}

	/**
	 * Walks root children from the last added, the topmost, so the nearest modal layer sees the
	 * touch first.
	 */
	@Override
	public void onTouch(TouchEvent touch) {
		Vector rootNodes = root.getChildren();
		for(int i = rootNodes.size() - 1; i >= 0; i-- ) {
			Node v = (Node) rootNodes.get(i);
			if(v instanceof ModalLayer ) {
				ModalLayer modalLayer = (ModalLayer) v;
				if(v.isVisible()) {
					boolean result = modalLayer.onTouch(touch);
					// a blocking layer keeps the touch from the menu buttons
					if(modalLayer.isBlocking()) {
						return;
					}
					if(result) {
						break;
					}
				}
			}
		}
		
		buttonGroup.onTouch(touch);
	}

	@Override
	public void onAnimationEnd(AnimatedSprite animatedSprite) {
		if(animatedSprite == startAnim) {
			// Chains the start animation: end of action 0 starts loop action 1 and calls
			// effectSequence at step 5, end of 1 plays 2, end of 2 pauses and arms the one-second
			// startTimer.
			if(startAnim.getPlayer().currentAction == 0) {
				startAnim.getPlayer().setAction(1);
				
				com.bridero.speed.util.SoundManager.getInstance().playOneShot("startButton_4");
				
				effectSequence();
			} else if(startAnim.getPlayer().currentAction == 1) {
				startAnim.getPlayer().setAction(2);
			} else if(startAnim.getPlayer().currentAction == 2) {
				startAnim.getPlayer().paused = true;
				startTimer = new com.bridero.speed.xui.core.TimedEvent("showStartAnimLoop", 1000);
			}
		} else if(animatedSprite == logoAnim) {
			logoAnim.getPlayer().paused = true;
		}
	}

	@Override
	public void onAnimationFrame(AnimatedSprite animatedSprite, int frame) {
		if(animatedSprite == startAnim) {
			if(startAnim.getPlayer().currentAction == 0) {
				// Sounds are keyed to frames 1, 19 and 36 of action 0; at 36 the start text fades
				// in from zero and then pulses between full and half opacity.
				if(frame == 1) {
					com.bridero.speed.util.SoundManager.getInstance().playOneShot("startButton_1");
				} else if(frame == 19) {
					com.bridero.speed.util.SoundManager.getInstance().playOneShot("startButton_2");
				} else if(frame == 36) {
					com.bridero.speed.util.SoundManager.getInstance().playOneShot("startButton_3");
					
					startText.setAlpha(0.0F);
					startText.setVisible(true);
					startText.runAction(new RepeatForever(new Sequence(new FadeTo(1, 1), new FadeTo(1, 0.5F))));
				}
			}
		} else if(animatedSprite == logoAnim) {
			if(logoAnim.getPlayer().currentAction == 0) {
				if(frame == 8) {
					com.bridero.speed.util.SoundManager.getInstance().playOneShot("logo_1");
				} else if(frame == 30) {
					com.bridero.speed.util.SoundManager.getInstance().playOneShot("logo_2");
				}
			}
		}
	}
	
	/**
	 * Shows the count only when the career new tag is off and the collection has items; for
	 * example a count of 3 shows label 3, while 0 hides both.
	 */
	private void refreshBadge(boolean animate) {
		CareerCollection.getInstance().refresh();
		int curNum = CareerCollection.getInstance().getCount();
		if(GameData.getInstance().careerNewFlag != 1 && curNum > 0) {
			careerCountLabel.setText(Integer.toString(curNum));
			
			if(animate) {
				// The one-second delay matches playEnterAnimation, where the last menu button
				// finishes sliding at 0.99 seconds.
				Action labelActions[] = {
						new DelayAction(1.0F),
						new VisibleAction()
				};
				careerCountLabel.runAction(new Sequence(labelActions));
				careerCountImage.runAction(new Sequence(labelActions));
			} else {
				careerCountLabel.setVisible(true);
				careerCountImage.setVisible(true);
			}
		} else {
			careerCountLabel.setVisible(false);
			careerCountImage.setVisible(false);
		}
	}
	
	/**
	 * Instant reveal used when there is no intro: the start animation, start text and hit area are
	 * hidden and the menu buttons and badges shown in place.
	 */
	private void showMenuItems() {
		settingButton.setVisible(true);
		if(moreGameButton != null) {
			moreGameButton.setVisible(true);
		}
		logoAll.setVisible(true);
		startAnim.setVisible(false);
		
		startText.setVisible(false);
		startHitButton.setVisible(false);
		
		storyModeButton.setVisible(true);
		goldButton.setVisible(true);
		careerButton.setVisible(true);
		globalButton.setVisible(true);
		
		if(lockGoldBtn != null) {
			lockGoldBtn.setVisible(true);
		}
		if(lockCareerBtn != null) {
			lockCareerBtn.setVisible(true);
		}
		if(lockGlobalBtn != null) {
			lockGlobalBtn.setVisible(true);
		}
		
		if(newFeatureGoldImage != null) {
			newFeatureGoldImage.setVisible(true);
		}
		if(newFeatureCareerImage != null) {
			newFeatureCareerImage.setVisible(true);
		}
		if(newFeatureGlobalImage != null) {
			newFeatureGlobalImage.setVisible(true);
		}
		refreshBadge(false);
	}
	
	/**
	 * With logoType 2 the steps run 1 (wait 1500 ms), 2 (fade logo1Bg out, wait 500), 3 (fade
	 * logo2Bg in, wait 2000), 4 (fade it out, wait 500), 5 (finish); with logoType 1 step 1 waits
	 * 2000 and step 2 jumps to 5.
	 */
	private void logoSequence() {
		if(logoStep == 1) {
			//1级个阶段等待
			++logoStep;
			
			logoTimer = new com.bridero.speed.xui.core.TimedEvent("showLogo", logoType > 1 ? 1500 : 2000);
		} else if(logoStep == 2) {
			if(logoType == 1) {
				logoStep = 5;
			} else if(logoType == 2) {
				++logoStep;
			}
			
			logo1Bg.runAction(new FadeTo(0.3F, 0));
			
			logoTimer = new com.bridero.speed.xui.core.TimedEvent("showLogo", 500);
		} else if(logoStep == 3) {
			++logoStep;
			
			logo2Bg.runAction(new FadeTo(0.3F, 1));
			
			logoTimer = new com.bridero.speed.xui.core.TimedEvent("showLogo", 2000);
		} else if(logoStep == 4) {
			++logoStep;
			
			logo2Bg.runAction(new FadeTo(0.3F, 0));
			
			logoTimer = new com.bridero.speed.xui.core.TimedEvent("showLogo", 500);
		} else if(logoStep == 5) {
			//结束所有logo
			++logoStep;
			
			fadeLayer.setVisible(false);
			
			logo1Bg.setVisible(false);
			if(logoType == 2) {
				logo2Bg.setVisible(false);
			}
			
			// Routed through onEvent so the listener receives 1506, marking the end of the
			// splash.
			onEvent(new ButtonEvent(this, 1506));
		}
	}
	
	/**
	 * Started by finishLoading: step 1 waits 500 ms, step 2 shows the logo animation for 3000,
	 * step 3 pops the start animation in, step 4 starts its action 0, step 5 comes from
	 * onAnimationEnd, and step 6 follows 800 ms later.
	 */
	private void effectSequence() {
		if(effectStep == 1) {
			//1级个阶段等待
			++effectStep;
			
			logoTimer = new com.bridero.speed.xui.core.TimedEvent("showEffect", 500);
		} else if(effectStep == 2) {
			++effectStep;
			
			logo2.setVisible(true);
			logo3d.setVisible(true);
			logoAnim.setVisible(true);
			logoAnim.getPlayer().paused = false;

			logoTimer = new com.bridero.speed.xui.core.TimedEvent("showEffect", 3000);
		} else if(effectStep == 3) {
			++effectStep;
			
			startAnim.setVisible(true);
			startAnim.setScale(0.1F);
			// Scales from 0.1 to 1 over 0.3 seconds, ending just before step 4 fires 350 ms later.
			startAnim.runAction(new ScaleTo(0.3F, 1));
			
			logoTimer = new com.bridero.speed.xui.core.TimedEvent("showEffect", 350);
		} else if(effectStep == 4) {
			++effectStep;
			
			startAnim.setVisible(true);
			startHitButton.setVisible(true);
			startAnim.getPlayer().paused = false;
			startAnim.getPlayer().setAction(0);
		} else if(effectStep == 5) {
			++effectStep;
			
			settingButton.setVisible(true);
			if(moreGameButton != null) {
				moreGameButton.setVisible(true);
			}
			// slide the top buttons in from the left
			for(int i = 0; i < 2; i++) {
				Button item = null;
				if(i == 0) {
					item = settingButton;
				} else {
					item = moreGameButton;
				}
				if(item != null) {
					float x = item.getX();
					// Each button starts 130 to the left and eases back to its own x:
					// settingButton from -116 to 14, moreGameButton from -51 to 79.
					item.setX(x - 130);
					
					item.runAction(new EaseOut(new MoveTo(0.5F, x, item.getY())));
				}
			}
			
			logoTimer = new com.bridero.speed.xui.core.TimedEvent("showEffect", 800);
		} else if(effectStep == 6) {
			++effectStep;
			
			com.bridero.speed.util.SoundManager.getInstance().playOneShot("menu_welcome");
		}
	}

	@Override
	public void update() {	
		logoAnim.update();
		startAnim.update();
		
		if(logoTimer != null && System.currentTimeMillis() - logoTimer.startTime > logoTimer.duration) {	
			String action = logoTimer.name;
			// The field is cleared before dispatch because the dispatched step may arm a new timer
			// in the same field, which clearing afterwards would wipe out.
			logoTimer = null;
			
			runTimerAction(action);
		}
		
		if(startTimer != null && System.currentTimeMillis() - startTimer.startTime > startTimer.duration) {	
			String action = startTimer.name;
			startTimer = null;
			
			runTimerAction(action);
		}
		
		if (buttonGroup != null) {
			buttonGroup.update();
		}
		
		Vector rootNodes = root.getChildren();
		for (int i = 0; i < rootNodes.size(); i++) {
			Node v = (Node) rootNodes.get(i);
			if (v instanceof ModalLayer) {
				((ModalLayer) v).update();
			}
		}
	}

	@Override
	public void onActionEvent(ActionEvent event, ActionData data) {
	}

	@Override
	public void release() {
		root.release();
		
		buttonGroup.clear();
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		root.draw(canvas, paint);
	}
	
	/**
	 * Type 1 highlights the gold button and type 2 the global button. The guide reports 2701 when
	 * confirmed, and onEvent maps that back through guideMode.
	 */
	public void showGuide(int type) {
		// Other types leave guidePopup as it was and still pass it to root.addChild.
		guideMode = type;
		if(guideMode == 1) {
			//新功能 金币赛车
			guidePopup = new com.bridero.speed.xui.popup.GuidePopup(this, goldButton.getBoundsX(), goldButton.getBoundsY(), goldButton.getBoundsWidth(), goldButton.getBoundsHeight(), 2701);
		} else if(guideMode == 2) {
			//新功能 环球赛车
			guidePopup = new com.bridero.speed.xui.popup.GuidePopup(this, globalButton.getBoundsX(), globalButton.getBoundsY(), globalButton.getBoundsWidth(), globalButton.getBoundsHeight(), 2701);
		} 
		
		root.addChild(guidePopup);
	}
	
	/**
	 * 显示提示信息引导框
	 * @param message
	 */
	public void showMessageBox(String message, int confirmID) {
		showMessageBox(message, confirmID, 1);
	}

	/**
	 * 显示提示信息引导框
	 * @param message
	 */
	public void showMessageBox(String message, int confirmID, int type) {
		// Any open message box is replaced, so only one exists; its confirm id comes back through
		// onEvent.
		if(messageBox != null) {
			root.removeChild(messageBox);
			messageBox = null;
		}

		messageBox = new PopupMessageBox(this, message, type, false);
		messageBox.setConfirmId(confirmID);
		root.addChild(messageBox);
	}
	
	public void showMessageBoxWithButtons(String message, int confirmID, int cancelId) {
		if(messageBox != null) {
			root.removeChild(messageBox);
			messageBox = null;
		}

		// Type 2 is the two-button form; the cancel id is routed through onEvent like the confirm
		// id.
		messageBox = new PopupMessageBox(this, message, 2, false);
		messageBox.setConfirmId(confirmID);
		messageBox.setCancelId(cancelId);
		root.addChild(messageBox);
	}
	
	public void showAward(int awards[][]) {
		// 2208 is one of the ids onEvent treats as closing the award popup.
		showAward(awards, 2208, "");
	}
	
	public void showAward(int awards[][], int confirmID, String message) {
		if(awardPopup != null) {
			root.removeChild(awardPopup);
			awardPopup = null;
		}

		awardPopup = new com.bridero.speed.xui.popup.AwardPopup(this, awards, message);
		awardPopup.setConfirmId(confirmID);
		root.addChild(awardPopup);
	}
	
	/**
	 * Used instead of showMenuItems after the intro: the start animation shrinks to zero in 0.2
	 * seconds and hides, and the four mode buttons slide from x 800 to 575.
	 */
	public void playEnterAnimation() {
		if(settingButton.isVisible() == false) {
			settingButton.setVisible(true);
			if(moreGameButton != null) {
				moreGameButton.setVisible(true);
			}
		}
		startHitButton.setVisible(false);
		Action startActions[] = {
				new ScaleTo(0.2F, 0),
				new HideAction()
		};
		startAnim.runAction(new Sequence(startActions));
		startAnim.getPlayer().paused = true;
		startText.setVisible(false);
		
		Button items[] = {storyModeButton, goldButton, careerButton, globalButton};
		for(int index = 0; index < items.length; index++) {
			Button item = items[index];
			item.setVisible(true);
			item.setX(800);
			Action actions[] = {
					new DelayAction(0.4F + index * 0.13F),
					new MoveTo(0.2F, 575, item.getY())
			};
			item.runAction(new Sequence(actions));
		}
		
		// Locks and new tags appear after one second, once the buttons they sit beside have
		// arrived.
		if(lockGoldBtn != null) {
			Action actions[] = {
					new DelayAction(1),
					new VisibleAction()
			};
			lockGoldBtn.runAction(new Sequence(actions));
		}
		if(lockCareerBtn != null) {
			Action actions[] = {
					new DelayAction(1),
					new VisibleAction()
			};
			lockCareerBtn.runAction(new Sequence(actions));
		}
		if(lockGlobalBtn != null) {
			Action actions[] = {
					new DelayAction(1),
					new VisibleAction()
			};
			lockGlobalBtn.runAction(new Sequence(actions));
		}
		if(newFeatureGoldImage != null) {
			Action actions[] = {
					new DelayAction(1),
					new VisibleAction()
			};
			newFeatureGoldImage.runAction(new Sequence(actions));
		}
		if(newFeatureCareerImage != null) {
			Action actions[] = {
					new DelayAction(1),
					new VisibleAction()
			};
			newFeatureCareerImage.runAction(new Sequence(actions));
		}
		if(newFeatureGlobalImage != null) {
			Action actions[] = {
					new DelayAction(1),
					new VisibleAction()
			};
			newFeatureGlobalImage.runAction(new Sequence(actions));
		}
		refreshBadge(true);
	}
	
	public void finishLoading() {
		if(loadingPopup != null) {
			root.removeChild(loadingPopup);
			loadingPopup = null;
		}
		// Starts the intro at whatever step effectSequence has reached, step 1 on the first call.
		effectSequence();
	}
	
	public void showLoginAward(int day) {
		if(loginAwardPopup == null) {
			loginAwardPopup = new PopupLoginAward(day, this);
			root.addChild(loginAwardPopup);
		}
	}
	
	public void closeLoginAward() {
		if(loginAwardPopup != null) {
			root.removeChild(loginAwardPopup);
			loginAwardPopup = null;
		}
	}
	
	public void openGoldEnter() {
		if(goldEnterPopup == null) {
			goldEnterPopup = new com.bridero.speed.xui.popup.GoldGameEnterPopup(this);
			root.addChild(goldEnterPopup);
		}
	}
	
	public void closeGoldEnter() {
		if(goldEnterPopup != null) {
			root.removeChild(goldEnterPopup);
			goldEnterPopup = null;
		}
	}
	
	public void openActivation() {
		if(activationPopup == null) {
			activationPopup = new com.bridero.speed.xui.popup.ActivationPopup(0, this);
			root.addChild(activationPopup);
			
			// The sound plays only when the popup is newly opened, not on repeated calls while it
			// is open.
			com.bridero.speed.util.SoundManager.getInstance().playOneShot("please_activate");
		}
	}
	
	public void closeActivation() {
		if(activationPopup != null) {
			root.removeChild(activationPopup);
			activationPopup = null;
		}
	}
	
	public boolean isActivationOpen() {
		return activationPopup != null;
	}

	/**
	 * Asks before leaving the game, showing the car that is still waiting: confirm 1516 quits,
	 * cancel 1517 goes to that car.
	 */
	public void showSellPrompt(int index) {
		// The shown number is index plus one, so index 0 reads as car 1.
		showMessageBoxWithButtons(String.format("主人，真的要离开吗？第%d辆赛车还在等你哦！", index + 1), 1516, 1517);
	}
	
	public void showVipUpgrade(int level) {
		// Confirming with 2201 falls in the 2201 to 2224 range, so onEvent closes the box and
		// forwards the id.
		showMessageBox(String.format("主人，开启%d级VIP每天可以领取额外奖励哦～！", level), 2201);
	}
	
	public void showVipTip() {
		showMessageBox("主人，VIP可以在比赛中开启，享受4倍过关奖励！", 2201);
	}
	
	/**
	 * Plays the global rank at GameData.rankIndex; its button (3601) closes it.
	 */
	public void openRankUp() {
		if(rankUpPopup == null) {
			rankUpPopup = new com.bridero.speed.xui.popup.RankUpPopup(this);
			root.addChild(rankUpPopup);
		}
	}
}
