/*
 * Builds a modal shop over a half-dimmed screen in one of two layouts chosen by shopType. Type 1
 * shows four gold pack buttons with value labels and present images; outside the gold version it
 * also shows doubled-value badges and a pulsing gift. Type 2 shows three item buttons. Every
 * button reports to the caller's listener by id, and touches and updates go only through the
 * button group. refreshGoldValues later swaps the badges for plain value labels.
 */
package com.bridero.speed.xui.popup;

import com.bridero.speed.data.GameData;
import com.bridero.speed.xui.core.ModalLayer;

import engine.scene.Action;
import engine.scene.ColorLayer;
import engine.scene.RepeatForever;
import engine.scene.ScaleTo;
import engine.scene.Sequence;
import engine.scene.Node;
import engine.scene.Sprite;
import engine.ui.Button;
import engine.ui.ButtonGroup;
import engine.ui.ButtonListener;
import engine.ui.ScreenSize;
import engine.ui.TouchEvent;

public final class ShopPopup extends ModalLayer {
	private ColorLayer background;
	private Node rootNode;
	
	private Sprite bgImage;
	private Sprite titleImage;
	
	private ButtonGroup buttonGroup;
	private Button closeButton;
	private Button[] goldButtons;
	private Sprite[] goldValues;
	private Sprite[] goldDoubles;
	private Sprite giftImage;
	
	private ButtonListener listener;
	private int shopType;
	
	/**
	 * Screen positions of the gold value labels: label i sits at x = 194 + 136*i and y = 294,
	 * giving x values of 194, 330, 466 and 602.
	 */
	private int valueStartX = 194;
	private int valueY = 294;
	private int valueSpacing = 136;
	
	public ShopPopup(ButtonListener listener, int shopType) {
		super(true);
		this.listener = listener;
		this.shopType = shopType;
		
		setup();
	}
	
	@Override
	public void setup() {
		super.setup();
		
		// 半透明的背景
		background = new ColorLayer(ScreenSize.width, ScreenSize.height, 0xFF000000);
		background.setAlpha(0.5f);
		addChild(background);
		
		// 主节点
		rootNode = new Node();
		rootNode.setup();
		addChild(rootNode);
		rootNode.setX(ScreenSize.width/2);
		rootNode.setY(ScreenSize.height/2);
		
		// 背景和标题
		bgImage = new Sprite("PopupShop/bg.png");
		bgImage.setX(0);
		bgImage.setY(0);
		rootNode.addChild(bgImage);
		
		// Any shopType other than 1 gets the item title.
		titleImage = new Sprite(shopType == 1? "PopupShop/title_gold.png" : "PopupShop/title_item.png");
		titleImage.setX(0);
		titleImage.setY(-162);
		rootNode.addChild(titleImage);
		
		// 按钮
		buttonGroup = new ButtonGroup();
		
		closeButton = Button.create("PopupShop/btn_close.png");
		closeButton.setup();
		closeButton.setId(2601);
		closeButton.setListener(listener);
		buttonGroup.add(closeButton);
		addChild(closeButton);
		// Placed directly on the popup, 150 below the screen centre, with id 2601.
		closeButton.setPosition(ScreenSize.width/2, ScreenSize.height/2 + 150);
		
		// Layout 1 uses button ids 2602 to 2605. The offset (i*2-3)*68 gives -204, -68, 68 and 204
		// from the centre, so neighbouring buttons are 136 apart, the same as valueSpacing.
		if (shopType == 1) {
			goldButtons = new Button[4];
			goldValues = new Sprite[4];
			goldDoubles = new Sprite[4];
			
			for (int i = 0; i < 4; i++) {
		    	Button button = Button.create("PopupShop/gold_" + (i + 1) + ".png");
		    	button.setup();
		    	button.setListener(listener);
		    	button.setId(2602 + i);
		    	button.setPosition(ScreenSize.width / 2 + (i * 2 - 3) * 68, ScreenSize.height / 2 - 12);
		    	addChild(button);
				buttonGroup.add(button);
				
				goldButtons[i] = button;
				
				// In the gold version only goldValues is filled and every goldDoubles entry stays
				// null; otherwise only goldDoubles is filled.
				if (GameData.getInstance().isGoldVersion()) {
					Sprite image = new Sprite("PopupShop/gold_value_" + (i + 1) + ".png");
					image.setX(valueStartX + valueSpacing * i);
					image.setY(valueY);
					addChild(image);
					
					goldValues[i] = image;
				} else {
					// The group is created as a Sprite so it can be stored in goldDoubles. It
					// holds the value image at 70% scale, shifted left, with the double badge to
					// its right.
					Node node = new Sprite();
					node.setX(valueStartX + valueSpacing * i);
					node.setY(valueY);
					
					Sprite image = new Sprite("PopupShop/gold_value_" + (i + 1) + ".png");
					node.addChild(image);
			        image.setScale(0.7f);
					image.setX(-21);
					image.setY(3);
					
					image = new Sprite("PopupShop/gold_double.png");
					node.addChild(image);
					image.setX(33);
					image.setY(1);
					
					addChild(node);
					
					goldDoubles[i] = (Sprite) node;
				}
			}
			
			// Only the first three packs get a present image, set 34 to the right of and 75 above
			// the button's position.
			for (int i = 0; i < 3; i++) {
				Sprite image = new Sprite("PopupShop/present_" + (i + 1) + ".png");
				image.setX(goldButtons[i].getX() + 34);
				image.setY(goldButtons[i].getY() - 75);
				addChild(image);
			}
			
			if (!GameData.getInstance().isGoldVersion()) {
				giftImage = new Sprite("PopupShop/gift.png");
				giftImage.setX(656);
				giftImage.setY(102);
				addChild(giftImage);
				
				// Pulses the gift between scale 1.0 and 1.2 with no end.
				giftImage.runAction(new RepeatForever(
						new Sequence(
							new Action[] {
								new ScaleTo(0.5f, 1.2f),
								new ScaleTo(0.5f, 1.0f)
							}
						)
					) 
				);
			}
		} else if (shopType == 2) {
			// Layout 2 uses ids 2606 to 2608 at offsets -170, 0 and 170 from the centre; any other
			// shopType gets only the close button.
			for (int i = 0; i < 3; i++) {
		    	Button button = Button.create("PopupShop/item_" + (i + 1) + ".png");
		    	button.setup();
		    	button.setListener(listener);
		    	button.setId(2606 + i);
		    	button.setPosition(ScreenSize.width / 2 + (i - 1) * 170, ScreenSize.height / 2 - 12);
		    	addChild(button);
				buttonGroup.add(button);
			}
		}
	}
	
	@Override
	public boolean onTouch(TouchEvent event) {
		buttonGroup.onTouch(event);
		
		return true;
	}
	
	@Override
	public void update() {
		buttonGroup.update();
	}
	
	/**
	 * Turns the non-gold layout into the gold one in place: it hides each badge group and adds a
	 * plain value image at the same spot. It expects a popup built with shopType 1 outside the
	 * gold version, because it uses giftImage and every goldDoubles entry, and only that case sets
	 * them.
	 */
	public void refreshGoldValues() {
		giftImage.setVisible(false);
		
		for (int i = 0; i < goldDoubles.length; i++) {
			goldDoubles[i].setVisible(false);
			
			Sprite image = new Sprite("PopupShop/gold_value_" + (i + 1) + ".png");
			image.setX(valueStartX + valueSpacing * i);
			image.setY(valueY);
			addChild(image);
			
			goldValues[i] = image;
		}
	}
}
