/*
 * Builds a scene2d button whose background and centred icon switch between two drawable pairs
 * according to an active flag that the owner sets. The constructor fixes the two backgrounds, and
 * the icons come later through setIcons. Both setIcons and setActive reapply the flag, so the
 * shown images always match it. Every click also plays a click sound, which is preloaded when the
 * button is made.
 */
package ui;

import com.oblanix.bubbles.Assets;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Scaling;

/**
 * Tab button: a background with a centred icon, each with an active and an inactive image. A click
 * fires a ChangeEvent like any Button; the owner decides which tab is active through setActive.
 */
public class TabButton extends Button {

	private final Image icon = new Image();
	private final Drawable activeBg;
	private final Drawable inactiveBg;
	private Drawable activeIcon;
	private Drawable inactiveIcon;
	private boolean active;

	private TabButton(Drawable activeBg, Drawable inactiveBg, boolean active) {
		super(new ButtonStyle());
		this.activeBg = activeBg;
		this.inactiveBg = inactiveBg;

		icon.setScaling(Scaling.fit);
		add(icon);

		// Until setIcons is called, both icon drawables are null, so the icon draws nothing.
		setActive(active);
		// The preferred size depends on the background set just above, so sizing must come after
		// setActive.
		setSize(getPrefWidth(), getPrefHeight());

		Assets.preloadSound("button_click.wav");
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Assets.playSound("button_click.wav");
			}
		});
	}

	public static TabButton create(String activeBgPath, String inactiveBgPath, boolean active) {
		return new TabButton(loadDrawable(activeBgPath), loadDrawable(inactiveBgPath), active);
	}

	public void setIcons(String activeIconPath, String inactiveIconPath) {
		activeIcon = loadDrawable(activeIconPath);
		inactiveIcon = loadDrawable(inactiveIconPath);
		// Reapplies the current state so the new icons show at once.
		setActive(active);
	}

	public void setActive(boolean active) {
		this.active = active;
		// The style's up image is the only background, so pressing or checking does not change it.
		getStyle().up = active ? activeBg : inactiveBg;
		setBackground(getStyle().up);
		icon.setDrawable(active ? activeIcon : inactiveIcon);
		// The new drawables may change the preferred size, so the layout is recomputed up the
		// tree.
		invalidateHierarchy();
	}

	private static Drawable loadDrawable(String path) {
		Texture texture = Assets.loadTexture(path);
		// Linear filtering keeps the backgrounds and the fit-scaled icon smooth when they are
		// drawn at other than their native size.
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		return new SpriteDrawable(new Sprite(texture));
	}
}
