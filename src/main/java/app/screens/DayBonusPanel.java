/*
 * Shows a daily-bonus panel: a nine-patch background with a title image over its top edge, and a
 * 3x3 grid of identical buttons in a centered vertical group. The panel listens on every grid
 * button. The first ChangeEvent from one of them swaps the grid for a text label and picks one of
 * eleven reward cases. It then shows and credits the reward, records the claim time, flushes
 * preferences and fires a pooled ClaimedEvent up the actor tree. Preferred size and layout both
 * leave half the title's height above the background.
 */
package app.screens;

import ui.MultiStateImageButton;

import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.Booster;
import com.oblanix.bubbles.CostItem;
import com.oblanix.bubbles.Fonts;
import com.oblanix.bubbles.ItemDef;
import com.oblanix.bubbles.ResourceItem;
import com.oblanix.bubbles.Prefs;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Pools;

public class DayBonusPanel extends WidgetGroup implements EventListener {
	private final NinePatch background;
	
	private final Image backgroundImage;
	private final Image titleImage;
	private final VerticalGroup content;
	private Table bonusTable;
	private Label dayBonusLabel;

	/**
	 * Set once a grid button has been pressed; nothing in this class sets it back to false.
	 */
	private boolean claimed;
	
	public DayBonusPanel() {
		Texture backTexture = Assets.loadTexture("interface/res_place.png");
		backTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// Each nine-patch border is a third of the texture width and is used for all four sides,
		// so a 96 px wide texture gives 32 px borders, even vertically.
		int borderedge = backTexture.getWidth() / 3;
		
		this.background = new NinePatch(backTexture, borderedge, borderedge, borderedge, borderedge);
		this.backgroundImage = new Image(this.background);
		this.addActor(this.backgroundImage);
		
		I18NBundle source = Assets.fileTextBundle();
		
		// The title file name comes from the file text bundle, so each locale can load its own
		// title image under interface/.
		Texture title = Assets.loadTexture("interface/" + source.get("bonus_day_title"));
		title.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		this.titleImage = new Image(title);
		this.addActor(this.titleImage);
		
		this.content = new VerticalGroup();
		this.content.space(10.0f);
		this.content.center();
		this.addActor(this.content);
		
		// Only the grid is in the content group at first; the label built next is held back until
		// a button is pressed.
		this.bonusTable = this.createIconGrid();
		this.content.addActor(this.bonusTable);	
		
		this.dayBonusLabel = new Label(Assets.mapTextBundle().get("day_bonus_text"), new Label.LabelStyle(Fonts.getBoldFont(), Color.BLACK));
		this.dayBonusLabel.setAlignment(Align.center);
	}
	
	/**
	 * Builds three rows of three buttons, all with this panel as listener, so pressing any of the
	 * nine leads to the same claim in handle. Each cell is sized to its button. Cells after the
	 * first in a row get 10 px left padding. A new row with 10 px top padding starts only after
	 * rows 0 and 1, so no empty row trails.
	 */
	private Table createIconGrid() {
		Table bonusTable = new Table();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				Actor image = MultiStateImageButton.createFromTwo("interface/controls/help_icon.png", "interface/controls/help_icon_pressed.png");
				image.addListener(this);
				Cell<Actor> cell = bonusTable.add(image).size(image.getWidth(), image.getHeight());
				if (j > 0) {
					cell.padLeft(10.0f);
				}
			}
			if (i < 2) {
				bonusTable.row().padTop(10.0f);
			}
		}
		return bonusTable;
	}
	
	/**
	 * Lays out reward icons with "+count" labels, two pairs per row. Every icon is scaled to the
	 * first item's image height, keeping its aspect ratio with integer math: a first image 64 high
	 * and an item image 128x96 give a cell of 128*64/96 = 85 by 64. An empty array yields an empty
	 * table.
	 */
	private Table createBonusTable(Array<CostItem> bonus) {
		Table bonusTable = new Table();
		if (bonus.size > 0) {
			int height = bonus.get(0).getImage().getHeight();
			int i = 0;
			for (CostItem item : bonus){
				Texture image = item.getImage();
				bonusTable.add(new Image(image)).size(image.getWidth() * height / image.getHeight(), height);
					
				Label countLabel = new Label("+" + item.getCount(), new Label.LabelStyle(Fonts.getFont(), Color.BLACK));
				// The label height uses the item's own image height, not the scaled icon height.
				bonusTable.add(countLabel).height(image.getHeight()).padRight(10.0f);
				
				// two rewards per row
				i++;
				if (i >= 2) {
					bonusTable.row().padTop(10.0f);
					i = 0;
				}
			}
		}
		return bonusTable;
	}
		
	public boolean isClaimed() {
		return this.claimed;
	}
	
	@Override
	public float getPrefHeight() {
		// Sized around the nine-button grid, the nine-patch top and bottom borders and half the
		// title, matching layout, where the title's upper half rises above the background.
		return this.background.getTopHeight() + this.background.getBottomHeight() + this.bonusTable.getMinHeight() + this.titleImage.getPrefHeight() / 2.0f;
	}
	
	@Override
	public float getPrefWidth() {
		return this.background.getLeftWidth() + this.background.getRightWidth() + this.bonusTable.getMinWidth();
	}
	
	@Override
	public boolean handle(Event event) {
		// Only change events from the grid buttons are handled; any other event returns false and
		// goes on to other listeners.
		if (event instanceof ChangeListener.ChangeEvent) {
			Actor actor = event.getListenerActor();
			if (actor instanceof MultiStateImageButton) {	
				// Removing the grid takes its buttons off the stage, so they cannot be pressed
				// again.
				this.content.removeActor(this.bonusTable);
				this.content.addActor(this.dayBonusLabel);			
				
				// The eleven cases split as 2 or 3 crystals (cases 0, 1), 15 or 10 amber (2, 3),
				// and one booster: health (4, 5), shield (6, 7), bomb (8, 9) or ozverin (10).
				switch (Fonts.rng.nextInt(11)) {
				case 0:
					{
						ItemDef gemDef = ItemDef.findById(ItemDef.RESOURCE, "crystal");
						ResourceItem crystals = new ResourceItem(gemDef, 2);
						Array<CostItem> bonus = new Array<>();
						bonus.add(crystals);
						
						Table table = this.createBonusTable(bonus);
						this.content.addActor(table);
						
						// Resource rewards are credited through Prefs. The booster cases below
						// instead show the booster's image and name and call addCount on the
						// booster.
						Prefs.addAllResources(bonus);
					}
					break;
				case 1:
					{
						ItemDef gemDef = ItemDef.findById(ItemDef.RESOURCE, "crystal");
						ResourceItem crystals = new ResourceItem(gemDef, 3);
						
						Array<CostItem> bonus = new Array<>();
						bonus.add(crystals);
						
						Table table = this.createBonusTable(bonus);
						this.content.addActor(table);
						
						Prefs.addAllResources(bonus);
					}
					break;
				case 2:
					{
						ItemDef amberDef = ItemDef.findById(ItemDef.RESOURCE, "amber");
						ResourceItem ambers = new ResourceItem(amberDef, 15);
						
						Array<CostItem> bonus = new Array<>();
						bonus.add(ambers);
						
						
						Table table = this.createBonusTable(bonus);
						this.content.addActor(table);
						
						Prefs.addAllResources(bonus);
					}
					break;
				case 3:
					{
						ItemDef amberDef = ItemDef.findById(ItemDef.RESOURCE, "amber");
						ResourceItem ambers = new ResourceItem(amberDef, 10);
						
						Array<CostItem> bonus = new Array<>();
						bonus.add(ambers);
						
						
						Table table = this.createBonusTable(bonus);
						this.content.addActor(table);
						
						Prefs.addAllResources(bonus);
					}
					break;
				case 4:
				case 5:
					{
						Booster boosterDef = Booster.findByName("health");
						
						Texture image = Assets.loadTexture(boosterDef.getInterfaceImagePath());
						image.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
						this.content.addActor(new Image(image));
						
						Label countLabel = new Label(boosterDef.getName(), new Label.LabelStyle(Fonts.getBoldFont(), Color.BLACK));
						countLabel.setAlignment(Align.center);
						countLabel.setFontScaleY(0.9f);
						this.content.addActor(countLabel);
						
						boosterDef.addCount(1, true);
					}
					break;
				case 6:
				case 7:
					{
						Booster boosterDef = Booster.findByName("shield");
						
						Texture image = Assets.loadTexture(boosterDef.getInterfaceImagePath());
						image.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
						this.content.addActor(new Image(image));
						
						Label countLabel = new Label(boosterDef.getName(), new Label.LabelStyle(Fonts.getBoldFont(), Color.BLACK));
						countLabel.setAlignment(Align.center);
						countLabel.setFontScaleY(0.9f);
						this.content.addActor(countLabel);
						
						boosterDef.addCount(1, true);
					}
					break;
				case 8:
				case 9:
					{
						Booster boosterDef = Booster.findByName("bomb");
						
						Texture image = Assets.loadTexture(boosterDef.getInterfaceImagePath());
						image.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
						this.content.addActor(new Image(image));
						
						Label countLabel = new Label(boosterDef.getName(), new Label.LabelStyle(Fonts.getBoldFont(), Color.BLACK));
						countLabel.setAlignment(Align.center);
						countLabel.setFontScaleY(0.9f);
						this.content.addActor(countLabel);
						
						boosterDef.addCount(1, true);
					}
					break;
				case 10:
					{
						Booster boosterDef = Booster.findByName("ozverin");
						
						Texture image = Assets.loadTexture(boosterDef.getInterfaceImagePath());
						image.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
						this.content.addActor(new Image(image));
						
						Label countLabel = new Label(boosterDef.getName(), new Label.LabelStyle(Fonts.getBoldFont(), Color.BLACK));
						countLabel.setAlignment(Align.center);
						countLabel.setFontScaleY(0.9f);
						this.content.addActor(countLabel);
						
						boosterDef.addCount(1, true);
					}
					break;
				}
				
				// Runs after whichever case was taken. Prefs is updated and flushed before
				// ClaimedEvent fires, so listeners run after the claim is recorded.
				this.claimed = true;
				Prefs.updateDayBonusTime();
				Prefs.flushPrefs();
				// The event comes from the libGDX pool and is freed as soon as fire returns, so
				// listeners must not keep a reference to it.
				ClaimedEvent claimedEvent = Pools.obtain(ClaimedEvent.class);
				this.fire(claimedEvent);
				Pools.free(claimedEvent);
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void layout() {
		float left = 0.0f;
		float bottom = 0.0f;
		float width = this.getWidth();
		float height = this.getHeight();
		
		// The background ends at the title's vertical middle. For example, height 500 and title
		// height 80 give an anchor of 460, a background from 0 to 460, and a title from 420 to 500
		// stretched to full width.
		float titleAnchor = height - this.titleImage.getPrefHeight() / 2.0f;
		
		this.backgroundImage.setBounds(left, bottom, width, titleAnchor - bottom);
		this.backgroundImage.validate();
		
		this.titleImage.setBounds(left, height - this.titleImage.getPrefHeight(), width, this.titleImage.getPrefHeight());
		this.titleImage.validate();
				
		// Content gets its minimum size and is centered both ways within the background area below
		// the anchor.
		this.content.setBounds((width - this.content.getMinWidth()) / 2.0f, (titleAnchor - bottom - this.content.getMinHeight()) / 2.0f, this.content.getMinWidth(), this.content.getMinHeight());
		this.content.validate();
	}
	
	/**
	 * Carries no data; listeners recognise the claim by this type alone.
	 */
	static class ClaimedEvent extends Event {
		
	}
}
