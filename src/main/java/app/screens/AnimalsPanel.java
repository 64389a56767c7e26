/*
 * Shows a framed panel of the unlocked animals as buttons in a ButtonCarousel, with left and right
 * arrow buttons, a title and a close button. The constructor builds one AnimalButton per unlocked
 * animal and marks the one matching the stored current animal as checked. The panel is the
 * listener on its own arrows, carousel and close button. Arrow clicks scroll the carousel,
 * carousel scroll events show or hide the arrows, a carousel selection is re-fired as an
 * AnimalSelectedEvent, and the close button fires a CloseEvent. layout() fits the carousel between
 * the frame's side borders and places the other controls around it.
 */
package app.screens;

import com.oblanix.bubbles.Animal;
import com.oblanix.bubbles.AnimalButton;
import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.ButtonCarousel;
import com.oblanix.bubbles.ButtonCarousel.ItemSelectedEvent;
import com.oblanix.bubbles.ButtonCarousel.ScrollEvent;
import com.oblanix.bubbles.Fonts;
import com.oblanix.bubbles.Fonts.CloseEvent;
import com.oblanix.bubbles.Prefs;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import ui.MultiStateImageButton;

/**
 * handle() tells its sources apart by the listener actor, since the one instance is added as
 * listener to several children.
 */
public class AnimalsPanel extends WidgetGroup implements EventListener {

	private final NinePatch panelPatch;
	private final Image panelImage;
	protected final Label titleLabel;
	private final MultiStateImageButton leftArrow;
	private final MultiStateImageButton rightArrow;
	
	private final Array<Button> animalButtons;
	/**
	 * Holds the button for the passed animal, or for the stored current animal when none was
	 * passed; stays null if neither matches an unlocked animal.
	 */
	private AnimalButton selectedButton;
	
	private final ButtonCarousel scrollPanel;
	private final MultiStateImageButton closeButton;
	
	AnimalsPanel(Animal selectedAnimal) {
		
		Texture panelTex = Assets.loadTexture("interface/res_place.png");
		panelTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// Every border is a third of the texture height: a 30-pixel-tall texture gives 10-pixel
		// borders on all four sides. These borders also drive getPrefHeight() and the carousel
		// width in layout().
		final int margin = panelTex.getHeight() / 3;
		panelPatch = new NinePatch(panelTex, margin, margin, margin, margin);
		panelImage = new Image(new NinePatchDrawable(panelPatch));
		panelImage.setPosition(0, 0, Align.bottomLeft);
		addActor(panelImage);
		
		final LabelStyle style = new LabelStyle(Fonts.getFont(), Color.WHITE);
		titleLabel = new Label(Assets.mapTextBundle().get("animals_panel_title"), style);
		titleLabel.setAlignment(Align.center);
		titleLabel.setFontScaleY(0.9f);
		addActor(titleLabel);
		
		leftArrow = MultiStateImageButton.createFromOne("interface/controls/arrow_left.png");
		leftArrow.addListener(this);
		addActor(leftArrow);

		rightArrow = MultiStateImageButton.createFromOne("interface/controls/arrow_right.png");
		rightArrow.addListener(this);
		addActor(rightArrow);
		
		final Array<Animal> animals = Animal.getUnlocked();
		animalButtons = new Array<Button>(animals.size);
		
		final int levelCompleted = Prefs.getCompletedLevelsNum();
		final String currentAnimalName = Prefs.getCurrentAnimal();
		
		Texture entryTex = Assets.loadTexture("interface/passive_place.png");
		entryTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		final int entryMargin = entryTex.getHeight() / 3;
		final NinePatch patch = new NinePatch(entryTex, entryMargin, entryMargin, entryMargin, entryMargin);
		final Drawable animalDrawable = new NinePatchDrawable(patch);
		
		Texture entryActiveTex = Assets.loadTexture("interface/press_place.png");
		entryActiveTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		final int pressMargin = entryActiveTex.getHeight() / 3;
		final NinePatch pressPatch = new NinePatch(entryActiveTex, pressMargin, pressMargin, pressMargin, pressMargin);
		final Drawable animalDrawablePress = new NinePatchDrawable(pressPatch);
		
		Texture entryCheckTex = Assets.loadTexture("interface/active_place.png");
		entryCheckTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		final int checkMargin = entryCheckTex.getHeight() / 3;
		final NinePatch checkPatch = new NinePatch(entryCheckTex, checkMargin, checkMargin, checkMargin, checkMargin);
		final Drawable animalDrawableCheck = new NinePatchDrawable(checkPatch);
		
		
		// When an animal is passed in, the stored current animal's button is only checked and the
		// passed animal's button gets the selection. Otherwise the current animal's button is both
		// checked and selected.
		for (Animal workAnimal : animals) {
			final AnimalButton workButton = AnimalButton.create(workAnimal, animalDrawable, animalDrawablePress, animalDrawableCheck, levelCompleted);
			animalButtons.add(workButton);
			if (workAnimal.id.compareToIgnoreCase(currentAnimalName) == 0) {
				workButton.setChecked(true);
				if (selectedAnimal == null) {
					workButton.setSelected(true);
					selectedButton = workButton;
				}
			}
			// Matching is by reference, so the passed animal must be the same instance that
			// Animal.getUnlocked() returns.
			if ((selectedAnimal != null) && (workAnimal == selectedAnimal)) {
				workButton.setSelected(true);
				selectedButton = workButton;
			}
		}
		
		
		scrollPanel = new ButtonCarousel(animalButtons, false);
		scrollPanel.setupGestures();
		scrollPanel.addListener(this);
		addActor(scrollPanel);
		// The carousel gets an initial selection only when some button matched.
		if (selectedButton != null) scrollPanel.setInitialSelection(selectedButton);
		
		closeButton = MultiStateImageButton.createFromOne("interface/controls/close_icon.png");
		closeButton.addListener(this);
		addActor(closeButton);
		
		
	}
	
	/**
	 * The event comes from a pool and goes back to it right after a synchronous fire, so listeners
	 * must not keep the reference.
	 */
	private void fireAnimalSelected(AnimalButton button) {
		AnimalSelectedEvent evt = Pools.obtain(AnimalSelectedEvent.class);
		evt.animal = button.getAnimal();
		fire(evt);
		Pools.free(evt);
	}
	
	
	/**
	 * The cast holds because the constructor adds only AnimalButtons. Each button is laid out
	 * again so that refreshed content is re-measured.
	 */
	void refreshButtons() {
		for (Button workButton : animalButtons) {
			((AnimalButton)workButton).refresh();
			workButton.layout();
		}
	}
	
	
	
	
	@Override
	public float getPrefHeight() {
		// Height is the frame's top and bottom borders wrapped around the carousel's preferred
		// height; width is not overridden.
		return panelPatch.getTopHeight() + scrollPanel.getPrefHeight() + panelPatch.getBottomHeight();
	}

	
	@Override
	public boolean handle(Event event) {
		final Actor targetActor = event.getListenerActor();
		if (event instanceof ChangeEvent) {
			if (targetActor == leftArrow) {
				scrollPanel.scrollPrevious();
				return true;
			} else if (targetActor == rightArrow) {
				scrollPanel.scrollNext();
				return true;
			} else if (targetActor == closeButton) {
				CloseEvent evt = Pools.obtain(CloseEvent.class);
				fire(evt);
				Pools.free(evt);
				return true;
			}
		} else if (event instanceof ScrollEvent) {
			if (targetActor == scrollPanel) {
				final ScrollEvent evt = (ScrollEvent)event;
				// Each arrow is hidden when the carousel cannot scroll further in its direction.
				leftArrow.setVisible(evt.canScrollPrevious);
				rightArrow.setVisible(evt.canScrollNext);
				return true;
			}	
		} else if (event instanceof ItemSelectedEvent) {
			if (targetActor == scrollPanel) {
				// The item can be cast to AnimalButton because the carousel was built from
				// animalButtons.
				fireAnimalSelected((AnimalButton)((ItemSelectedEvent)event).item);
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void layout() {
		super.layout();
		
		final float w = getWidth();
		final float h = getHeight();
		final float margin = 10f;
		
		panelImage.setSize(w, h);
		
		// Both arrows are centred vertically, 10 units in from their edges. validate() applies
		// their own layout at once.
		leftArrow.setPosition(margin, h/2, Align.left);
		leftArrow.validate();
		rightArrow.setPosition(w - margin, h/2, Align.right);
		rightArrow.validate();
		
		// The carousel spans the width between the side borders and the full height, for example
		// 300 wide with 10-pixel borders gives 280.
		scrollPanel.setSize(w - panelPatch.getLeftWidth() - panelPatch.getRightWidth(), h);
		scrollPanel.setPosition(w/2, h/2, Align.center);
		scrollPanel.validate();
		
		if (titleLabel != null) {
			// The label fills a strip as tall as the top border, raised 4 units: with h=200 and a
			// 10-pixel border it runs from y=194 to y=204.
			titleLabel.setBounds(0, h - panelPatch.getTopHeight() + 4, w, panelPatch.getTopHeight()); 
			titleLabel.validate();
		}
		
		// Pins the close button flush to the top-right corner.
		closeButton.setPosition(w - closeButton.getWidth(), h - closeButton.getHeight());
		closeButton.validate();
		
	}
	
	/**
	 * Pooled event; animal is valid only while the event is being fired.
	 */
	public static class AnimalSelectedEvent extends Event {
		public Animal animal;
	}

}
