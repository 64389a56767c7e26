/*
 * Shows one animal as a carousel button, with its icon at the bottom and a status label above it,
 * plus a row of cost icons in some states. The static factory loads the coloured and grey icons
 * and builds the style. The constructor then picks one of four looks: locked by completed levels
 * (disabled), free and ready (label plus check mark), free but needing healing (label plus heart
 * icon), or priced (label plus one icon and count per requirement). getPrefWidth, getPrefHeight
 * and layout all derive sizes from padding, spacing and these actors. setChecked, setSelected and
 * updateImage change visibility and drawables as the state changes.
 */
package com.oblanix.bubbles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.utils.Scaling;

public class AnimalButton extends ButtonCarousel.CarouselButton {

	/**
	 * Passing nulls to the superclass leaves Button's own backgrounds empty, and the up and down
	 * fields here hide the ones inherited from ButtonStyle, so all drawing goes through the
	 * background and icon images.
	 */
	private static class AnimalButtonStyle extends Button.ButtonStyle {

		Drawable up;
		Drawable down;
		Drawable checkedIcon;
		Drawable icon;
		Drawable disabledIcon;

		AnimalButtonStyle(Drawable up, Drawable down, Drawable check,
				Drawable icon, Drawable disabled) {
			super(null, null, null);
			this.up = up;
			this.down = down;
			this.checkedIcon = check;
			this.icon = icon;
			this.disabledIcon = disabled;
		}

	}

    /**
     * The three background arguments land in up, down and checkedIcon in that order, so checkedBg
     * is shown while pressed and selectedBg while selected; both icon textures get linear
     * filtering so they scale smoothly.
     */
    public static AnimalButton create(Animal animal, Drawable bg, Drawable checkedBg, Drawable selectedBg, int counter) {
        Texture frame = Assets.loadTexture(animal.getMenuIconPath());
        frame.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        Drawable icon = new SpriteDrawable(new Sprite(frame));

        frame = Assets.loadTexture(animal.getGreyIconPath());
        frame.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        Drawable disabledIcon = new SpriteDrawable(new Sprite(frame));

        AnimalButtonStyle style = new AnimalButtonStyle(bg, checkedBg,
                selectedBg, icon, disabledIcon);

        return new AnimalButton(style, animal, counter);
    }
	
	private final Animal animal;
	private final Image background = new Image();
	private final Image icon = new Image();
	/**
	 * Created only by rebuild, so it is null for locked, priced and healing buttons, and
	 * setChecked then leaves visibility alone.
	 */
	private Image checkMark;
	private Label label;
    private Table costTable;
	private boolean checked;
	private boolean selected;
	/**
	 * Derived once from the up drawable's minimum height: a height of 120 gives padding 20 and
	 * spacing 4.
	 */
	private final float padding;
	private final float spacing;
	/**
	 * True while a free animal is not yet fully owned; refresh clears it and swaps the heal row
	 * for the ready state.
	 */
	private boolean healing;

	/**
	 * Shows the "ready" label and the check mark.
	 */
	private void rebuild() {
		BitmapFont font = Fonts.getFont();
		Label.LabelStyle lbs = new Label.LabelStyle(font, Color.WHITE);
		String text = Assets.mapTextBundle().get("animal_btn_ready");
		label = new Label(text, lbs);
		// Label and check mark are mutually exclusive, and the current checked flag decides which
		// one starts visible.
		label.setVisible(!checked);
		addActor(label);
		Texture tx = Assets.loadTexture("interface/controls/check_mark.png");
		tx.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		checkMark = new Image();
		checkMark.setVisible(checked);
		checkMark.setDrawable(new SpriteDrawable(new Sprite(tx)));
		checkMark.setSize(checkMark.getPrefWidth(), checkMark.getPrefHeight());
		addActor(checkMark);
	}

	/**
	 * Buttons can only be bought when enabled and if they have no requirements. 
	 */
	public boolean canBuy() {
		// A locked (disabled) button, or one with any requirement, cannot be bought; a null
		// requirement list counts as none.
		return !isDisabled() && (animal.getRequirements() == null || animal.getRequirements().size == 0);
	}
	
	public Animal getAnimal() {
		return animal;
	}
	
	/**
	 * Switches the background of this button to the selected one.
	 * @param selected
	 */
	public void setSelected(boolean selected) {
		// Equal values are skipped so the drawables are not swapped needlessly.
		if (this.selected != selected) {
			this.selected = selected;
			updateImage();
		}
	}
	
	public void refresh() {
        // Fires only for a button built in the healing state, once ownership equals the price; the
        // heal label and heart row are removed and nulled before rebuild adds the ready label and
        // check mark, so getPrefHeight and layout stop reserving room for a cost row.
        if (healing && animal.getOwned() == animal.getPrice()) {
            healing = false;
            removeActor(label);
            label = null;
            removeActor(costTable);
            costTable = null;
            rebuild();
        }
	}
	
	/**
	 * @param animal figure to be placed on this button. 
	 * @param counter completed levels counter
	 */
	private AnimalButton(AnimalButtonStyle style, Animal animal, int counter) {
		super();
		
        this.animal = animal;
		setLayoutEnabled(true);

        padding = style.up.getMinHeight() / 6f;
        spacing = (padding / 5f);
        add(background);
        addActor(icon);
        // Four looks, tested in order: not enough completed levels, free and fully owned, free but
        // not fully owned, and priced. For example, an unlock cost of 5 with counter 3 takes the
        // first branch.
        int requiredLevels = animal.getUnlockCost();
        if (requiredLevels > counter) {
            String text = Assets.mapTextBundle().get("animal_btn_complete_levels");
            text = String.format(text, requiredLevels);
            Label.LabelStyle lbs = new Label.LabelStyle(Fonts.getFont(), Color.WHITE);
            label = new Label(text, lbs);
            // centered
            label.setAlignment(1);
            addActor(label);
            // Disabling here makes canBuy false and makes updateImage pick the grey icon.
            setDisabled(true);
        } else if (animal.isFree()) {
            if (animal.getOwned() >= animal.getPrice()) {
                rebuild();
            } else {
                healing = true;
                BitmapFont font = Fonts.getFont();
                Label.LabelStyle lbs = new Label.LabelStyle(font, Color.WHITE);
                String text = Assets.mapTextBundle().get("animal_btn_heal");
                label = new Label(text, lbs);
                addActor(label);
                costTable = new Table();
                Texture tx = Assets.loadTexture("main/icon_heart_cross.png");
                tx.setFilter(TextureFilter.Linear, TextureFilter.Linear);
                Image icon = new Image(tx);
                icon.setScaling(Scaling.stretch);
                // The heart is scaled to the label's height, keeping its aspect ratio; size(h, w)
                // takes width first, so a 64x32 texture next to a 30-high label gets width 60 and
                // height 30.
                float w = label.getPrefHeight();
                float h = w * icon.getPrefWidth() / icon.getPrefHeight();
                costTable.add(icon).size(h, w);
                addActor(costTable);
            }
        } else {
            String text = Assets.mapTextBundle().get("animal_btn_buy_for");
            BitmapFont font = Fonts.getFont();
            Label.LabelStyle lbs = new Label.LabelStyle(font, Color.WHITE);
            label = new Label(text, lbs);
            addActor(label);

            costTable = new Table();
            Texture tex;
            // Each requirement adds an icon cell followed by its count cell, so a two-item price
            // yields four cells in one row, with each icon sized to its count label's height as
            // the heart is above.
            for (CostItem ci : animal.getRequirements()) {
                text = String.valueOf(ci.getCount());
                font = Fonts.getFont();
                lbs = new Label.LabelStyle(font, Color.WHITE);
                Label count = new Label(text, lbs);
                tex = ci.getImage();
                Image icon = new Image(tex);
                icon.setScaling(Scaling.stretch);
                float w = count.getPrefHeight();
                float h = w * icon.getPrefWidth() / icon.getPrefHeight();
                costTable.add(icon).size(h, w);
                costTable.add(count);
            }
            addActor(costTable);
        }

		// updateImage reads this.style as an AnimalButtonStyle, so the style set here must be of
		// that type.
		setStyle(style);
	}

	@Override
	public float getPrefHeight() {
		// Stacks the icon, both paddings, the spacing, the label and any cost row: an icon of 100,
		// padding 20, spacing 4 and a 30-high label give 174. Every constructor branch sets label,
		// so it is not null here.
		float h = icon.getPrefHeight();
		h = h + padding * 2 + spacing;
		h += label.getPrefHeight();
        if (costTable != null) {
            h += costTable.getPrefHeight();
        }
		return h;
	}

	@Override
	public float getPrefWidth() {
		// Takes the widest of the icon, label and cost row, then adds padding on both sides.
		float w = 0;
		if (icon != null) {
			w = Math.max(0, icon.getPrefWidth());
		}
		if (label != null) {
            w = Math.max(w, label.getPrefWidth());
        }
        if (costTable != null) {
            w = Math.max(w, costTable.getPrefWidth());
        }
		w += padding * 2;
		return w;
	}

	@Override
	public void layout() {
		float w = getWidth();
		float h = getHeight();
		
		// Scene2d measures y upward, so the icon sits at the bottom one padding above the edge,
		// and the text area is the space above it.
		background.setBounds(0, 0, w, h);
		background.validate();
		
		float sw = icon.getPrefWidth();
		float sh = icon.getPrefHeight();
		icon.setBounds((w - sw) / 2, padding, sw, sh);
		icon.validate();
		
		// free is the height left above the icon after the spacing and a top padding; with height
		// 174, icon 100, padding 20 and spacing 4 this gives y = 124 and free = 30.
		float free = h - (sh + padding + spacing) - padding;
		float y = sh + padding + spacing;
		sw = label.getPrefWidth();
		sh = label.getPrefHeight();
		float labelY;
        if (costTable != null) {
            // w and h are reused for the cost row here, which is why the x positions below use
            // getWidth().
            w = costTable.getPrefWidth();
            h = costTable.getPrefHeight();
            // With a cost row, the label's bottom edge sits at the middle of the free area and the
            // row hangs directly beneath it; without one, the label itself is centred.
            labelY = y + free / 2;
            costTable.setBounds((getWidth() - w) / 2, labelY - h, w, h);
            costTable.validate();
            label.setBounds((getWidth() - sw) / 2, labelY, sw, sh);
        } else {
		    labelY = y + (free - sh) / 2;
            label.setBounds((getWidth() - sw) / 2, labelY, sw, sh);
        }
		label.validate();

		if (checkMark != null) {
			// positioned by its center
			checkMark.setPosition(getWidth() / 2, y + free / 2, 1);
			checkMark.validate();
		}
	}
	
	/* Changes the state of the check mark to checked instead of text indicating availability.
	 */
	@Override
	public void setChecked(boolean checked) {
        // A button that cannot be bought ignores the call entirely and keeps its checked flag and
        // background.
        if (canBuy()) {
            this.checked = checked;
            // Visibility toggles only once rebuild has created the check mark; the cost row, when
            // present, hides and shows together with the label.
            if (checkMark != null) {
                if (checked) {
                    label.setVisible(false);
                    checkMark.setVisible(true);
                    if (costTable != null) {
                        costTable.setVisible(false);
                    }
                } else {
                    label.setVisible(true);
                    checkMark.setVisible(false);
                    if (costTable != null) {
                        costTable.setVisible(true);
                    }
                }
            }
            updateImage();
        }
	}

	@Override
	protected void updateImage() {
		AnimalButtonStyle style = (AnimalButtonStyle) this.style;
		// Pressed takes priority over selected, which takes priority over the plain up background.
		Drawable bg = style.up;
		if (isPressed()) {
			bg = style.down;
		} else if (selected) {
			bg = style.checkedIcon;
		}
		background.setDrawable(bg);

		Drawable ico = style.icon;
		// The icon follows only the disabled state, whatever background was chosen.
		if (isDisabled()) {
			ico = style.disabledIcon;
		}
		icon.setDrawable(ico);
	}

}
