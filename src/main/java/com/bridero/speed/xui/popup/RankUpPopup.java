/*
 * Plays a timed rank-up celebration over a dark, 85% opaque backdrop. setup builds every node
 * hidden and reads the player's rank data to fill two rank cards and a beat counter. It then calls
 * advanceStage for the first step. Each later step is started from update, which polls effectTimer
 * and, once it expires, clears it and passes its name through playEffect back into advanceStage.
 * Because each stage arms the next timer, stages 1 to 7 run strictly in order and stop once the OK
 * button appears, while a separate particleTimer, first armed in stage 4, re-arms itself every
 * second for particle bursts.
 */
package com.bridero.speed.xui.popup;

import com.bridero.speed.data.GameConfig;
import com.bridero.speed.data.GameData;
import com.bridero.speed.data.PlayerProfile;
import com.bridero.speed.util.Utils;
import com.bridero.speed.util.SoundManager;
import com.bridero.speed.xui.core.ModalLayer;
import com.bridero.speed.xui.core.TimedEvent;

import engine.scene.Action;
import engine.scene.AnimatedSprite;
import engine.scene.ColorLayer;
import engine.scene.CurveMoveAction;
import engine.scene.DelayAction;
import engine.scene.EaseOut;
import engine.scene.VisibleAction;
import engine.scene.Node;
import engine.scene.NumberSprite;
import engine.scene.ParticleEmitter;
import engine.scene.FadeTo;
import engine.scene.ResetAction;
import engine.scene.ScaleTo;
import engine.scene.Sequence;
import engine.scene.Sprite;
import engine.ui.Button;
import engine.ui.ButtonGroup;
import engine.ui.ButtonListener;
import engine.ui.Graphics;
import engine.ui.ScreenSize;
import engine.ui.TouchEvent;

public final class RankUpPopup extends ModalLayer {
	private RankCard myRankCard;
	private RankCard nextRankCard;
	/**
	 * Set by the neighbour scan in setup; they stay null and 0 when no neighbour row is flagged.
	 */
	private String nextRankName;
	private int nextRankValue;
	
	/**
	 * Rank values for the previous and the current rank index; at rank index 0 both come from
	 * entry 0.
	 */
	private int previousValue;
	private int currentValue;
	private int myRankValue;
	private String playerName;
	
	private Node rootNode;
	private AnimatedSprite rankBg;
	private Sprite tipImage;
	private Node beatGroup;
	private Sprite beatStart;
	private Sprite beatEnd;
	private NumberSprite beatCount;
	
	private Button okButton;
	private ButtonGroup buttonGroup;
	private ButtonListener listener;
	
	private ColorLayer background;
	private ParticleEmitter particle; 
	
	/**
	 * The stage advanceStage will run next; each branch increments it before acting, so once it
	 * reaches 8 further calls do nothing.
	 */
	int stage = 1;
	private TimedEvent effectTimer;
	private TimedEvent particleTimer;
	
	public RankUpPopup(ButtonListener listener) {
		super(true);
		this.listener = listener;
		
		setup();
	}
	
	/**
	 * Dispatches a fired timer by its name: "showEffect" advances the stage chain, and
	 * "showParticle" fires one burst and re-arms its own timer, so bursts repeat every 1000 ms
	 * while update keeps running. Any other name is ignored.
	 */
	private void playEffect(String effect) {
		if (effect == "showEffect") {
			advanceStage();
		} else if (effect == "showParticle") {
			// 播放一次粒子
            float x = Utils.randomInt(-150, 150);
            float y = Utils.randomInt(-100, 100);
            // The random offsets move the emitter around the screen centre before each burst; for
            // example, offsets 40 and -20 put it at width/2+40, height/2-20.
            particle.setX(ScreenSize.width/2 + x);
            particle.setY(ScreenSize.height/2 + y);
            particle.start();
            
            particleTimer = new TimedEvent("showParticle", 1000);
		}	
	}
	
	/**
	 * Each call runs exactly one stage and schedules the next through effectTimer, giving gaps of
	 * 300, 1200, 300, 1200, 250 and 450 ms after stages 1 to 6. Stage 7 arms no timer, which ends
	 * the chain.
	 */
	private void advanceStage() {
		if (stage == 1) {
			stage++;
			// Stage 1 reveals the root hidden in setup and grows it from a fifth of full size to
			// full size.
			rootNode.setVisible(true);
			rootNode.setScale(0.2f);
			rootNode.runAction(new ScaleTo(0.2f, 1.0f));
			
			effectTimer = new TimedEvent("showEffect", 300);
		} else if (stage == 2) {
			stage++;
			myRankCard.show();
			
			// 音效
			SoundManager.getInstance().playOneShot("game_global_rank_up");
			
			effectTimer = new TimedEvent("showEffect", 1200);
		} else if (stage == 3) {
			stage++;
			// Stage 3 sends the two cards along curves whose arguments differ only in sign, so the
			// cards move as mirror images.
			myRankCard.runAction(new CurveMoveAction(-100, -30, -200, -60, -100, -180));
			nextRankCard.runAction(new CurveMoveAction(100, 30, 200, 60, 100, 180));
			
			effectTimer = new TimedEvent("showEffect", 300);
		} else if (stage == 4) {
			stage++;
			rankBg.setVisible(true);
			tipImage.setVisible(true);
			tipImage.setScale(0.1f);
			// The tip pops in: it starts at scale 0.1, overshoots to 1.2, then settles at 1.0.
			tipImage.runAction(new Sequence(
					new Action[] {
							new ScaleTo(0.3f, 1.2f),
							new ScaleTo(0.1f, 1.0f)
					}
			));
			
			rootNode.runAction(new ResetAction((byte) 0));
			
			// Starts the self-repeating particle bursts; apart from playEffect, this is the only
			// place that arms particleTimer.
			particleTimer = new TimedEvent("showParticle", 300);
			effectTimer = new TimedEvent("showEffect", 1200);
		} else if (stage == 5) {
			stage++;
			beatGroup.setVisible(true);
			// Starts large and transparent so the scale and fade actions bring it in.
			beatGroup.setScale(3.0f);
			beatGroup.setAlpha(0.0f);
			// Scale and fade run side by side on the group, both easing out toward full size and
			// full opacity.
			beatGroup.runAction(new EaseOut(new ScaleTo(0.3f, 1.0f), 2.0f));
			beatGroup.runAction(new EaseOut(new FadeTo(0.3f, 1.0f), 1.0f));
			
			effectTimer = new TimedEvent("showEffect", 250);
		} else if (stage == 6) {
			stage++;
			rootNode.runAction(new ResetAction((byte) 0));
			
			effectTimer = new TimedEvent("showEffect", 450);
		} else if (stage == 7) {
			stage++;
			// Only index 0 is visited, which is the OK button, the single button added to the
			// group in setup; it is hidden and then shown again after DelayAction(0.3f).
			for (int i = 0; i <= 0; i++) {
				Button button = buttonGroup.get(i);
				button.setVisible(false);
				
				button.runAction(new Sequence(
						new Action[] {
							new DelayAction(0.3f), 
							new VisibleAction()
						}
				));
			}
		}
	}
	
	@Override
	public void setup() {
		super.setup();
		
		// 半透明的背景
		background = new ColorLayer(ScreenSize.width, ScreenSize.height, 0xFF000000);
		background.setAlpha(0.85f);
		addChild(background);
		
		// 主节点
		rootNode = new Node();
		rootNode.setup();
		addChild(rootNode);
		rootNode.setX(ScreenSize.width/2);
		rootNode.setY(ScreenSize.height/2);
		rootNode.setVisible(false);
		
		// 动画节点
		rankBg = new AnimatedSprite("PopupRankAnim/rankBg", 3, 3, 2);
		rootNode.addChild(rankBg);
		rankBg.setVisible(false);
		
		// 玩家原来的排名/排分
		int rank = GameData.getInstance().rankIndex;
		// Clamps the lookup so that rank 0 reads entry 0 for both values; for example, rankIndex 3
		// takes previousValue from entry 2 and currentValue from entry 3. The entries are strings,
		// so a non-numeric one throws NumberFormatException.
		previousValue = Integer.parseInt(GameConfig.rankValues[rank - 1 < 0 ? 0 : rank - 1]);
		currentValue = Integer.parseInt(GameConfig.rankValues[rank]);
		
		// 玩家名称
		if (PlayerProfile.getInstance().getPlayerName().length() > 0) {
			playerName = PlayerProfile.getInstance().getPlayerName();
		} else {
			playerName = "我自己";
		}
		
		myRankValue = GameConfig.rankScores[rank];
		
		// 下一级的排名
		for (int i = 0; i < GameConfig.rankNeighbours[rank].length; i++) {
			if (Boolean.parseBoolean(GameConfig.rankNeighbours[rank][i][3])) {
				nextRankName = GameConfig.rankNeighbours[rank][i + 1][1];
				nextRankValue = myRankValue + Integer.parseInt(GameConfig.rankNeighbours[rank][i + 1][2]);
			}
		}
		
		// 排名和排分
		nextRankCard = new RankCard(false, currentValue + 1, 0, nextRankName, nextRankValue);
		// The next card starts at (-50, -90) and my card at (50, 90), mirror points about the root
		// centre.
		nextRankCard.setX(-50);
		nextRankCard.setY(-90);
		rootNode.addChild(nextRankCard);
		
		myRankCard = new RankCard(true, previousValue, currentValue, playerName, myRankValue);
		myRankCard.setX(50);
		myRankCard.setY(90);
		rootNode.addChild(myRankCard);
		
		tipImage = new Sprite("PopupRankAnim/rankTip.png");
		rootNode.addChild(tipImage);
		tipImage.setVisible(false);
		
		beatGroup = new Node();
		beatGroup.setup();
		rootNode.addChild(beatGroup);
		beatGroup.setX(180);
		beatGroup.setY(-100);
		beatGroup.setRotation(20);
		beatGroup.setVisible(false);
		
		// Sums the three piece widths so the row can be centred on the group origin. With widths
		// 40, 60 and 50, x is 150, so the start sprite goes at -75, the count at -35 and the end
		// sprite at 25.
		int x = 0;
		
		beatStart = new Sprite("PopupRankAnim/beat_start.png");
		beatGroup.addChild(beatStart);
		x += beatStart.getWidth();
		
		beatCount = new NumberSprite(Integer.parseInt(GameConfig.beatCounts[rank]), Graphics.loadBitmap("PopupRankAnim/beat_count.png"));
		beatCount.setAlign((byte) 1);
		beatGroup.addChild(beatCount);
		x += beatCount.getWidth();
		
		beatEnd = new Sprite("PopupRankAnim/beat_end.png");
		beatGroup.addChild(beatEnd);
		x += beatEnd.getWidth();
		
		beatStart.setAnchor(0.0f, 0.5f);
		beatStart.setX(-x/2);
		beatStart.setY(0);
		
		beatCount.setX(beatStart.getX() + beatStart.getWidth());
		beatCount.setY(-10);
		
		beatEnd.setAnchor(0.0f, 0.5f);
		beatEnd.setX(beatCount.getX() + beatCount.getWidth());
		beatEnd.setY(6);
		
		// 按钮
		buttonGroup = new ButtonGroup();
		
		okButton = Button.create("PopupMessageBox/btnOk.png");
		okButton.setup();
		// Added to the popup rather than to rootNode, so it ignores the root's scaling and sits
		// 195 below the screen centre; the listener identifies it by id 3601.
		okButton.setPosition(ScreenSize.width/2, ScreenSize.height/2 + 195);
		okButton.setId(3601);
		okButton.setListener(listener);
		okButton.setVisible(false);
		buttonGroup.add(okButton);
		addChild(okButton);
		
		// 粒子效果
		particle = new ParticleEmitter("Particle/wuxing.png", (byte) 0);
		// Placed at the centre here, but playEffect moves it to a random spot before every burst.
		particle.configure();
		particle.setLooping();
		particle.setBlend();
		particle.setRandomRotation();
		particle.setX(ScreenSize.width/2);
		particle.setY(ScreenSize.height/2);
		addChild(particle);		
		particle.setVisible(true);
		
		// Runs stage 1 at once, so the animation starts as soon as the popup is constructed.
		advanceStage();
	}
	
	@Override
	public boolean onTouch(TouchEvent event) {
		// Returns true for every event, reporting each touch as handled even when it misses the
		// button.
		buttonGroup.onTouch(event);
		
		return true;
	}
	
	@Override
	public void update() {
		// Steps the animated background, the buttons, both cards and the emitter every frame, then
		// checks the two timers.
		rankBg.update();
		buttonGroup.update();
		
		if (myRankCard != null)
			myRankCard.update();
		
		if (nextRankCard != null)
			nextRankCard.update();
		
		if (particle != null)
			particle.update();
		
		// The timer field is cleared before playEffect runs, because playEffect may arm a new
		// timer in the same field and clearing it afterwards would wipe that timer.
		if (effectTimer != null) {
			if (System.currentTimeMillis() - effectTimer.startTime > effectTimer.duration) {
				String event = effectTimer.name;
				effectTimer = null;
				
				playEffect(event);
			}
		}
		
		if (particleTimer != null) {
			if (System.currentTimeMillis() - particleTimer.startTime > particleTimer.duration) {
				String event = particleTimer.name;
				particleTimer = null;
				
				playEffect(event);
			}				
		}
	}
}
