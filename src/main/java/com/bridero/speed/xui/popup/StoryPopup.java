/*
 * Plays a scripted dialogue one line at a time in a box near the bottom of the screen. The first
 * character of each string picks the speaker layout, and the rest is text that TextBox animates.
 * Event 2802 marks the end of that animation: it shows the continue marker and starts a 3-second
 * auto-advance clock that update polls. A tap on the box or the clock fires 2801, which finishes a
 * running animation or else moves to the next line, sending 2803 after the last line. The skip
 * button is forwarded as 2804.
 */
package com.bridero.speed.xui.popup;

import com.bridero.speed.xui.core.ModalLayer;
import com.bridero.speed.xui.widget.TextBox;

import engine.scene.Action;
import engine.scene.ActionManager;
import engine.scene.RepeatForever;
import engine.scene.MoveXAction;
import engine.scene.Node;
import engine.scene.Sequence;
import engine.scene.Sprite;
import engine.scene.Text;
import engine.ui.Button;
import engine.ui.ButtonEvent;
import engine.ui.ButtonGroup;
import engine.ui.ButtonListener;
import engine.ui.Graphics;
import engine.ui.ScreenSize;
import engine.ui.TouchEvent;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Date;

/*
1 - 轻风(左)
2 - 青花(右)
3 - 神秘人(左)
4 - TG老板(左)
5 - 旁白
6 - 神秘女子(右)
*/

public final class StoryPopup extends ModalLayer implements ButtonListener {
    private Node root;
    private Sprite bgImage;
    private Sprite lineImage;
    private Sprite portrait;
    private Text speakerName;
    private Sprite leftPortrait;
    private Text leftSpeakerName;
    private TextBox textBox;
    private Sprite continueImage;

    private ButtonListener listener;
    private ButtonGroup buttonGroup;
    private Button nextButton;
    private Button jumpButton;

    /**
     * Script lines, each a one-character speaker code followed by its text; lineIndex is the line
     * currently on screen.
     */
    private String[] lines;
    private int lineIndex;
    /**
     * True from showNextLine until event 2802; while it is set, a tap finishes the animation
     * instead of advancing.
     */
    private boolean textAnimating;

    /**
     * Portraits loaded once in setup: image 1 for code 1, image 2 for code 2, image 3 for codes 3
     * and 4, and image 4 for code 6.
     */
    private Bitmap page1Bitmap;
    private Bitmap page2Bitmap;
    private Bitmap page3Bitmap;
    private Bitmap page4Bitmap;
    
	/**
	 * Text width for lines with a speaker; narration uses the wider value.
	 */
	private final int textWidth = 580;
	private final int wideTextWidth = 640;

    /**
     * Auto-advance clock: elapsed counts milliseconds since event 2802 and is compared with
     * autoAdvanceSeconds * 1000, which is 3000 ms. A value of 0 or less turns it off.
     */
    private float elapsed = 0;
    private float autoAdvanceSeconds = 3.0f;
    private long lastTime = 0;
    private boolean autoAdvancing = false;

    /**
     * Only stores the script and builds hidden nodes. The caller must call showNextLine to show
     * the first line, since onEvent calls it only after advancing lineIndex.
     */
    public StoryPopup(ButtonListener listener, String[] strings) {
    	super(true);

        this.listener = listener;
        lines = strings;
        lineIndex = 0;
        textAnimating = false;
        
        setup();
    }

    @Override
    public void setup() {
    	super.setup();

    	// 图片
        page1Bitmap = Graphics.loadBitmap("PopupStory/1.png");
        page2Bitmap = Graphics.loadBitmap("PopupStory/2.png");
        page3Bitmap = Graphics.loadBitmap("PopupStory/3.png");
        page4Bitmap = Graphics.loadBitmap("PopupStory/4.png");
    	
        // 主节点
        root = new Node();
        root.setup();
        addChild(root);

        // root must be positioned before nextButton is built, because the button's y is derived
        // from root.getY().
        root.setX(ScreenSize.width/2);
        root.setY(ScreenSize.height/2);
        
        // 背景
        bgImage = new Sprite("PopupStory/bg.png");
        root.addChild(bgImage);
        bgImage.setX(0);
        bgImage.setY(150);
        
        // 标线
        lineImage = new Sprite("PopupStory/line.png");
        root.addChild(lineImage);
        
        // 人物
        portrait = new Sprite();
        root.addChild(portrait);
        // With a bottom-centre anchor at y = height/2 inside root, which itself sits at height/2,
        // the portrait's bottom edge lands on the screen's bottom edge; it sits 295 right of the
        // box centre.
        portrait.setAnchor(0.5f, 1.0f);
        portrait.setX(bgImage.getX() + 295);
        portrait.setY(ScreenSize.height/2);

        // 人物姓名
        speakerName = new Text("", 22, 24);
        root.addChild(speakerName);
        speakerName.setX(bgImage.getX() + 200);
        speakerName.setY(bgImage.getY() - 46);
        speakerName.setColor(Color.rgb(0xd5, 0x8c, 0x0f));

        // 左侧人物
        leftPortrait = new Sprite();
        root.addChild(leftPortrait);
        leftPortrait.setAnchor(0.5f, 1.0f);
        // The left portrait mirrors the right one, 320 left of the box centre.
        leftPortrait.setX(bgImage.getX() - 320);
        leftPortrait.setY(ScreenSize.height/2);

        // 左侧人物姓名
        leftSpeakerName = new Text("", 22, 20);
        root.addChild(leftSpeakerName);
        leftSpeakerName.setX(bgImage.getX() - 210);
        leftSpeakerName.setY(bgImage.getY() - 46);
        leftSpeakerName.setColor(Color.rgb(0xd5, 0x8c, 0x0f));

        // 对话内容
        textBox = new TextBox("", 22);
        root.addChild(textBox);
        textBox.setWidth(textWidth);
        textBox.setLines(6);
        textBox.setAlign((byte) 1);
        // The popup listens to its own text box, and that is how event 2802 reaches onEvent.
        textBox.setListener(this);
        textBox.setup();

        // 继续按钮
        continueImage = new Sprite("PopupStory/btnContinue.png");
        root.addChild(continueImage);

        // 按钮
        buttonGroup = new ButtonGroup();

        // An imageless tap area over the dialogue box; its y comes to height/2 + 150 - 50 =
        // height/2 + 100. It uses id 2801, the same id the auto-advance clock fires.
        nextButton = Button.create(30, (int) (root.getY() + bgImage.getY() - 50), 740, 100);
        nextButton.setup();
        addChild(nextButton);
        buttonGroup.add(nextButton);
        nextButton.setListener(this);
        nextButton.setId(2801);

        jumpButton = Button.create("PopupStory/btnJump.png");
        jumpButton.setPosition(7, 10);
        jumpButton.setListener(this);
        // Sets the skip button's hit area with a negative origin and its own size, apart from the
        // image.
        jumpButton.setHitArea(-10, -8, 97, 53);
        jumpButton.setId(2804);
        
        addChild(jumpButton);
        buttonGroup.add(jumpButton);
        
        // 隐藏故事框
        setVisible(false);
    }
    
    @Override
    public void onEvent(ButtonEvent event) {
    	int id = event.getId();
    	
        if (id == 2802) {
            // 文字显示动画播放完毕
            continueImage.setVisible(true);
            // Clearing the flag makes the next 2801 advance to the following line instead of
            // finishing the text.
            textAnimating = false;
            
            // 恢复自动播放状态
            if (autoAdvanceSeconds > 0) {
	            // Restarts the clock from now, so time spent animating does not count toward the 3
	            // seconds.
	            elapsed = 0;
	            lastTime = new Date().getTime();
	            autoAdvancing = true;
            }
        } else if (id == 2801) {
        	// 播放下一句对话
            if (textAnimating) {
                // 快速结束文字显示动画
            	textBox.finish();
            } else {
                // When lineIndex reaches lines.length, 2803 is sent instead of a new line; every
                // later tap increments it again and sends 2803 again.
                lineIndex++;
                if (lineIndex < lines.length){
                    showNextLine();
                } else {
                    // 对话结束
                	listener.onEvent(new ButtonEvent(this, 2803));
                }
            }
        } else if (id == 2804) {
        	// 点击跳过按钮
        	listener.onEvent(new ButtonEvent(this, 2804));
        }
    }

    @Override
	public boolean onTouch(TouchEvent event) {
		buttonGroup.onTouch(event);
		
		return true;
	}
    
    /**
     * Time comes from wall-clock dates between frames, so a 16 ms frame adds 16 to elapsed and the
     * 3000 ms limit is reached after about 188 such frames.
     */
    @Override
	public void update() {
		buttonGroup.update();
		continueImage.update();
		
		if ((autoAdvanceSeconds > 0) && autoAdvancing){
            // 等待用户回应
            long now = new Date().getTime();
            elapsed += (now - lastTime);
            lastTime = now;
            if (elapsed >= autoAdvanceSeconds * 1000) {
                // 3秒后进入下一个动作
                autoAdvancing = false;
                onEvent(new ButtonEvent(this, 2801));
            }
        }
	}
    
    /**
     * Lets the caller remove the skip option; nothing in this class shows it again.
     */
    public void hideJumpButton() {
    	jumpButton.setVisible(false);
    }

    /**
     * Codes 1, 3 and 4 put a portrait and name on the left with text starting at -210, codes 2 and
     * 6 put them on the right with text starting at -370, and code 5 is narration. With width 580
     * the two speaker layouts mirror each other, spanning -210..370 and -370..210, while narration
     * spans -320..320. Any other first character only sets the flags and shows the popup, leaving
     * the previous layout on screen.
     */
    public void showNextLine() {
        if (lineIndex < lines.length) {
            textAnimating = true;
            autoAdvancing = false;
            setVisible(true);
            String line = lines[lineIndex];

            if (line.startsWith("1")) {
                // 轻风(左)
                String text = line.substring(1);

                lineImage.setVisible(true);
                // For left speakers the rule is anchored at its left end and flipped; right
                // speakers anchor it at its right end without a flip, so it always runs from the
                // speaker's side.
                lineImage.setAnchor(0.0f, 0.0f);
                lineImage.setX(bgImage.getX() - 220);
                lineImage.setY(bgImage.getY() - 20);
                lineImage.setFlip(-1.0f);

                portrait.setVisible(false);
                speakerName.setVisible(false);
                
                leftPortrait.setImage(page1Bitmap);
                leftPortrait.setVisible(true);
                
                leftSpeakerName.setText("轻 风");
                leftSpeakerName.setVisible(true);
                leftSpeakerName.setX(bgImage.getX() - 210);
                leftSpeakerName.setY(bgImage.getY() - 46);

                textBox.setWidth(textWidth);
                textBox.setText(text);

                textBox.setX(bgImage.getX() - 210);
                textBox.setY(bgImage.getY() - 10);
                textBox.update();

                continueImage.setX(bgImage.getX() + 335);
                continueImage.setY(bgImage.getY() + 30);
                // Registers the marker with the ActionManager and gives it an endless 10-unit
                // back-and-forth sway, then hides it until event 2802 shows it. Every branch
                // repeats these steps and changes only the position.
                ActionManager.getInstance().add(continueImage);
                continueImage.runAction(new RepeatForever(
                        new Sequence(
                            new Action[] {
                            	new MoveXAction(10),
                            	new MoveXAction(-10)
                            }
                        )
                    )
                );
                continueImage.setVisible(false);
            } else if (line.startsWith("2") || line.startsWith("6")) {
                // 青花(右) / 神秘女子(右)
            	boolean isFlower = line.startsWith("6");
                String text = line.substring(1);

                lineImage.setVisible(true);
                lineImage.setAnchor(1.0f, 0.0f);
                lineImage.setX(bgImage.getX() + 210);
                lineImage.setY(bgImage.getY() - 20);
                lineImage.setFlip(1.0f);

                portrait.setImage(isFlower ? page4Bitmap : page2Bitmap);
                portrait.setVisible(true);
                speakerName.setText(isFlower? "神秘女子" : "青 花");
                speakerName.setVisible(true);
                
                leftPortrait.setVisible(false);
                leftSpeakerName.setVisible(false);

                textBox.setWidth(textWidth);
                textBox.setText(text);

                textBox.setX(bgImage.getX() - 370);
                textBox.setY(bgImage.getY() - 10);
                textBox.update();

                continueImage.setX(bgImage.getX() + 185);
                continueImage.setY(bgImage.getY() + 30);
                ActionManager.getInstance().add(continueImage);
                continueImage.runAction(new RepeatForever(
                        new Sequence(
                            new Action[] {
                            	new MoveXAction(10),
                            	new MoveXAction(-10)
                            }
                        )
                    )
                );
                continueImage.setVisible(false);
            } else if (line.startsWith("3") || line.startsWith("4")) {
                // 神秘人(左) / TG老板(左)
        		boolean isGuy = line.startsWith("3");
                String text = line.substring(1);

                lineImage.setVisible(true);
                lineImage.setAnchor(0.0f, 0.0f);
                lineImage.setX(bgImage.getX() - 220);
                lineImage.setY(bgImage.getY() - 20);
                lineImage.setFlip(-1.0f);

                portrait.setVisible(false);
                speakerName.setVisible(false);

                leftPortrait.setImage(page3Bitmap);
                leftPortrait.setVisible(true);
                
                leftSpeakerName.setText(isGuy? "神秘人" : "TG老板");
                leftSpeakerName.setVisible(true);
                leftSpeakerName.setX(bgImage.getX() - 205);
                leftSpeakerName.setY(bgImage.getY() - 46);

                textBox.setWidth(textWidth);
                textBox.setText(text);

                textBox.setX(bgImage.getX() - 210);
                textBox.setY(bgImage.getY() - 10);
                textBox.update();

                continueImage.setX(bgImage.getX() + 335);
                continueImage.setY(bgImage.getY() + 30);
                ActionManager.getInstance().add(continueImage);
                continueImage.runAction(new RepeatForever(
                        new Sequence(
                            new Action[] {
                            	new MoveXAction(10),
                            	new MoveXAction(-10)
                            }
                        )
                    )
                );
                continueImage.setVisible(false);
            } else if (line.startsWith("5")) {
                // 旁白，没有头像姓名和横线
                String text = line.substring(1);

                lineImage.setVisible(false);
                portrait.setVisible(false);
                speakerName.setVisible(false);
                leftPortrait.setVisible(false);
                leftSpeakerName.setVisible(false);

                // Narration uses the 640 width and sits 25 higher than speaker text, at -35
                // instead of -10, since it has no name line above it.
                textBox.setWidth(wideTextWidth);
                textBox.setText(text);

                textBox.setX(bgImage.getX() - 320);
                textBox.setY(bgImage.getY() - 35);
                textBox.update();

                // The marker sits at +300 for narration, against +335 for left speakers and +185
                // for right speakers, so it stays near the end of each text area.
                continueImage.setX(bgImage.getX() + 300);
                continueImage.setY(bgImage.getY() + 30);
                ActionManager.getInstance().add(continueImage);
                continueImage.runAction(new RepeatForever(
                        new Sequence(
                            new Action[] {
                            		new MoveXAction(10),
                            		new MoveXAction(-10)
                            }
                        )
                    )
                );
                continueImage.setVisible(false);
            }
        }
    }
}
