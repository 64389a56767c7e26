/*
 * Builds a framed shop panel: a nine-patch background with a column on top of it that holds a
 * second framed text area above a row of buttons. Subclasses fill it through addLabel and the two
 * button helpers, which register the panel itself as each button's listener. handle then turns
 * each ChangeEvent from those buttons into a call to onButtonSelected with that button's action
 * code.
 */
package ui;

import com.badlogic.gdx.graphics.Texture;

import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.Fonts;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

/**
 * Base class representing a platform to display shop buttons on.
 */
public abstract class ShopPanel extends Stack implements EventListener {

	/**
	 * Filled only by the protected add methods.
	 */
	private final HorizontalGroup buttonRow;
	private final VerticalGroup textColumn;

	public ShopPanel() {
		// create colored panel
		var tex1 = Assets.loadTexture("interface/shop/shop_place01.png");
		tex1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// Each border of the patch is tex1.getWidth() / 3, using integer division; e.g. 100 gives 33.
		var patch1 = new NinePatch(tex1, tex1.getWidth() / 3, tex1.getWidth() / 3,
				tex1.getWidth() / 3, tex1.getWidth() / 3);

		addActor(new Image(patch1));

		// column holding the text panel and the button row
		var contents = new VerticalGroup();
		contents.space(10);

		var wrapper = new Container<>(contents);
		// Insets the contents by two thirds of each frame border, e.g. a 33 border gives 22, so
		// the contents reach into the inner third of the border.
		wrapper.pad(patch1.getTopHeight() * 2f / 3f, patch1.getLeftWidth() * 2f / 3f, patch1.getBottomHeight() * 2f / 3f, patch1.getRightWidth() * 2f / 3f);
		addActor(wrapper);

		var tex2 = Assets.loadTexture("interface/shop/shop_place02.png");
		tex2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// panel that contains the title and description
		var panel = new Stack();

		var patch2 = new NinePatch(tex2, tex2.getWidth() / 3, tex2.getWidth() / 3,
				tex2.getWidth() / 3, tex2.getWidth() / 3);

		panel.addActor(new Image(patch2));

		textColumn = new VerticalGroup();

		var textWrapper = new Container<>(textColumn);
		// Text sits 1.5 borders in vertically and half a border in horizontally: a 33 border gives
		// 49.5 at the top and bottom and 16.5 at the sides.
		textWrapper.pad(3f / 2f * patch2.getTopHeight(), 1f / 2f * patch2.getLeftWidth(), 3f / 2f * patch2.getBottomHeight(), 1f / 2f * patch2.getRightWidth());
		panel.addActor(textWrapper);

		contents.addActor(panel);

		// panel that contains the buttons
		buttonRow = new HorizontalGroup();
		buttonRow.space(30);
		contents.addActor(buttonRow);
	}

	protected void addRedButton(int actionCode, String text) {
		// The up image is red and the pressed image cyan; the gold variant differs only in its up
		// image.
		var button = LabeledImageButton.create("interface/controls/v_button_red.png", "interface/controls/v_button_cyan.png");
		button.setActionCode(actionCode);
		button.setText(text);
		button.addListener(this);
		buttonRow.addActor(button);
	}

	protected void addGoldButton(int actionCode, String text) {
		var button = LabeledImageButton.create("interface/controls/v_button_gold.png", "interface/controls/v_button_cyan.png");
		button.setActionCode(actionCode);
		button.setText(text);
		button.addListener(this);
		buttonRow.addActor(button);
	}

	protected void addLabel(String text) {
		// text is a key that is looked up in the text bundle, so it is not shown as given.
		var label = new Label(Assets.mapTextBundle().get(text),
				new Label.LabelStyle(Fonts.defaultFont(), Color.BLACK));
		label.setAlignment(Align.center);
		// Squashes the glyphs vertically only; the width stays at full scale.
		label.setFontScaleY(0.8f);

		textColumn.addActor(label);
	}

	protected abstract void onButtonSelected(int actionCode);

	@Override
	public boolean handle(Event event) {
		if (event instanceof ChangeListener.ChangeEvent) {
			// getListenerActor is the actor the listener was added to, which is the button itself,
			// even when the event came from one of its children.
			var actor = event.getListenerActor();
			if (actor instanceof LabeledImageButton) {
				// The action code is the only thing that identifies the chosen button, so buttons in
				// one panel need distinct action codes.
				onButtonSelected(((LabeledImageButton) actor).getActionCode());
				return true;
			}
		}

		return false;
	}
}
