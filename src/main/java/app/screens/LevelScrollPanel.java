/*
 * Shows a vertically scrolling column of level bubbles placed along a sine-shaped path. The
 * constructor builds the level list by walking tokens from "map_01" and attaches a gesture
 * listener. Pan moves the offset directly, fling starts a decaying velocity that act() applies
 * each frame, and tap maps the touch into the given camera's space and fires LevelSelectedEvent
 * for each bubble hit. scrollOffset is the shared state: clampAndScroll and scrollY write it,
 * act() springs it back after elastic overscroll, and drawItems reads it to place the bubbles.
 * draw() is empty, so the owner must call drawItems each frame.
 */
package app.screens;

import com.oblanix.bubbles.BaseBubble;
import com.oblanix.bubbles.Bubble;
import com.oblanix.bubbles.ItemDef;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import com.badlogic.gdx.utils.Pools;

import java.util.Vector;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

public class LevelScrollPanel extends WidgetGroup {
	
	/**
	 * First open LevelBubble or first MObjectBubble met during the token walk; null if there is
	 * none.
	 */
	private Bubble selectedLevel;
	private float itemHeight;
	private float itemSpacing;
	private float contentHeight;
	/**
	 * Zero when the content fits the panel height.
	 */
	private float maxScroll;
	private float scrollOffset;
	private float flingVelocity;
	private float flingTime;
	private boolean scrollable;
	
	private Vector<Bubble> levels = new Vector<Bubble>();

	private boolean cancelTouchOnScroll = true;
	private boolean elastic = true;
	private float flingTimeScale = 1;
	/**
	 * When elastic, how far scrollOffset may run past either end before act() pulls it back.
	 */
	private float overscroll = 50;

	private final Rectangle clipArea = new Rectangle();
	private final Rectangle scissorArea = new Rectangle();
	private ActorGestureListener gestureListener;

	public LevelScrollPanel(Camera camera) {
		
		loadLevels();
		
		gestureListener = new ActorGestureListener() {
			private final Vector3 touchPoint = new Vector3();

			@Override
			public boolean handle(Event event) {
				if (super.handle(event)) {
					// A new touch clears flingTime, so touching the panel stops a fling that is
					// still running.
					if (((InputEvent)event).getType() == InputEvent.Type.touchDown) flingTime = 0;
					return true;
				}
				return false;
			}

			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				// Vertical flings of 150 or less are ignored. flingTime starts at flingTimeScale
				// and act() counts it down.
				if (Math.abs(velocityY) > 150 && scrollable) {
					flingTime = flingTimeScale;
					flingVelocity = velocityY;
					if (cancelTouchOnScroll) cancelTouchFocus();
				}
			}

			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				if (!scrollable)
					return;
				// A positive deltaY lowers the offset.
				clampAndScroll(scrollOffset - deltaY);
				if (cancelTouchOnScroll && deltaY != 0) cancelTouchFocus();
			}

			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				// Gesture coordinates go through the stage camera to the screen, then back through
				// the panel's camera. y is mirrored against the viewport height before
				// hit-testing. Every bubble hit fires its own event.
				getStage().getCamera().project(touchPoint.set(x, y, 0));
				camera.unproject(touchPoint);
				float _x = touchPoint.x;
				float _y = camera.viewportHeight - touchPoint.y;
				
				for (BaseBubble workMarker : levels) {
					if (workMarker.hitTest(_x, _y)) {
						fireLevelSelected(workMarker);
					}
				}
			}
		};
		addListener(gestureListener);
		
	}
	
	/**
	 * Elastic mode allows overscroll on both ends: with maxScroll 400 the range is [-50, 450],
	 * otherwise [0, 400].
	 */
	private void clampAndScroll (float y) {
		float amount;

		if(elastic) {
			amount = MathUtils.clamp(y, -overscroll, maxScroll + overscroll);
		} else {
			amount = MathUtils.clamp(y, 0, maxScroll);
		}
		
		scrollY(amount);
	}
	
	private void updateLimits() {
		final float itemTotal = itemHeight + itemSpacing; 
		// Snaps to the nearest item pitch: with pitch 115, an offset of 180 rounds to 2 pitches,
		// 230, before being clamped.
		scrollOffset = Math.round(scrollOffset / itemTotal) * itemTotal;
		
		scrollable = contentHeight > getHeight();
		maxScroll = scrollable ? contentHeight - getHeight() : 0;
		scrollY(MathUtils.clamp(scrollOffset, 0,maxScroll));
	}
	
	/**
	 * With itemHeight 100 and spacing 15, index 3 gives -200 + 2*115 = 30. scrollToIndex applies
	 * this value without clamping.
	 */
	private float offsetForIndex(int index) {
		final float itemTotal = itemHeight + itemSpacing; 
		return -itemHeight*2f + (index-1)*itemTotal;
	}
	
	
	
	private void loadLevels() {
		Vector<Bubble> workMarkers = new Vector<Bubble>();
		String[] tokenlist = new String[] { "map_01" };
		Bubble prevMarker = null;
		// Walks the chain of level tokens breadth-first, linking each level to the one that named it.
		do {
			for (String token : tokenlist) {
				ItemDef.ItemRef ref = ItemDef.findRef(ItemDef.LEVEL | ItemDef.MAP_OBJECT, token);
				if (ref instanceof Bubble) {
					Bubble marker = (Bubble)ref;
					levels.add(marker);
					workMarkers.add(marker);
					if (selectedLevel == null) {
						if (marker instanceof Bubble.LevelBubble) {
							Bubble.LevelBubble levMarker = (Bubble.LevelBubble)marker;
							if (levMarker.isOpen()) {selectedLevel = levMarker;}
						} else if (marker instanceof Bubble.MObjectBubble) {
							selectedLevel = marker;
						}
					}
					if (prevMarker != null) prevMarker.addChild(marker);
				}
			}
			// Dequeues markers until one has tokens. That marker becomes the parent of the next
			// batch, and the walk ends when the queue runs dry.
			tokenlist = null;
			prevMarker = null;
			while ((tokenlist == null) && (workMarkers.size() > 0)) {
				prevMarker = workMarkers.get(0);
				workMarkers.remove(0);
				tokenlist = prevMarker.getTokens();
			}
		} while (tokenlist != null);
				
		itemHeight = Bubble.getBubbleSize().y;
		itemSpacing = 15;
		// Adds four pitches to the level count, so 10 levels at pitch 115 give 14*115 = 1610.
		contentHeight = ((levels.size() + 4) * (itemHeight + itemSpacing));
	}
	
	private void fireLevelSelected(BaseBubble bubble) {
		LevelSelectedEvent evt = Pools.obtain(LevelSelectedEvent.class);
		evt.marker = bubble;
		fire(evt);
		Pools.free(evt);
	}

	/**
	 * Cancels other actors' pending touches while keeping this panel's gesture listener focused,
	 * so a scroll does not also act as a press elsewhere.
	 */
	private void cancelTouchFocus () {
		Stage stage = getStage();
		if (stage != null) stage.cancelTouchFocusExcept(gestureListener, this);
	}
	
	private void scrollY(final float y) {
		// Skipping equal values avoids needless updates; the offset is mirrored into origin X.
		if (scrollOffset == y) {return;}
		scrollOffset = y;
		setOriginX(scrollOffset);
	}
	
	/**
	 * Flushing before pushing the scissor keeps earlier sprites unclipped. Nothing is drawn if the
	 * scissor area is empty.
	 */
	public void drawItems(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, Camera camera, float topOffset) {
		if (!isVisible()) return;
		
		clipArea.set(getX(), getY(), getWidth(), getHeight());
		setCullingArea(clipArea);
		
		Stage stage = getStage();
        stage.calculateScissors(clipArea, scissorArea);
		batch.flush();
		
		if (ScissorStack.pushScissors(scissorArea)) {

	        Vector2 favoriteMarkerSize = Bubble.getBubbleSize();
				
			float spaceBetween = itemHeight + itemSpacing;			
			// Bubbles follow a sine wave around the horizontal centre of the screen.
			double angleFactor = (Math.PI * 3 ) / (camera.viewportHeight * 2);
			float surfaceMaxX = camera.viewportWidth;
			final float xOffset = camera.viewportWidth / 2;
			float markerHalfRadius = surfaceMaxX / 3 - favoriteMarkerSize.x;
			// The first bubble starts two pitches above topOffset, shifted by the scroll. Each
			// later bubble is one pitch further along, truncated to whole units.
			final int calculatedFirstBubblePos = (int)(topOffset + (spaceBetween * 2) - scrollOffset);
			int myMarkerScrollPos = 0;
			
			for (Bubble workMarker : levels) {
				workMarker.setPosition((int)(xOffset + (markerHalfRadius * Math.sin(myMarkerScrollPos * angleFactor))), calculatedFirstBubblePos + myMarkerScrollPos);
				myMarkerScrollPos = (int)(myMarkerScrollPos + spaceBetween);
			}

			// All children are drawn in a pass before any bubble sprite, so every sprite layers
			// above every child.
			for (Bubble workMarker : levels) {
				workMarker.drawChildren(batch);
			}
			
			for (Bubble workMarker : levels) {
				workMarker.drawSprite(batch);
			}

			batch.flush();
			ScissorStack.popScissors();
			
		}
				
	}
	
	public Bubble getSelectedLevel() {
		return selectedLevel;
	}
	
	public void scrollToIndex(int index) {
		scrollY(offsetForIndex(index));
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		boolean dragging = gestureListener != null && gestureListener.getGestureDetector().isPanning();
		
		boolean follow = false;
		if (flingTime > 0) {
			// alpha falls linearly from 1 to 0, so the fling slows off. At the start, velocity
			// 1000 with delta 0.016 moves the offset 16 units.
			float alpha = flingTime / flingTimeScale;
			clampAndScroll(scrollOffset - flingVelocity * alpha * delta);
			if(scrollOffset == -overscroll || scrollOffset >= maxScroll + overscroll) flingVelocity = 0;
			flingTime -= delta;
			if (flingTime <= 0) flingVelocity = 0;		
			follow = true;
		}
		
		if(!dragging && elastic && scrollable){
			if(scrollOffset < 0){
				// The pull-back is faster the deeper the overscroll: at -50 it rises at (30 + 170)
				// = 200 units per second. It snaps to 0 once it passes.
				scrollOffset += (30 - 170 * scrollOffset / overscroll) * delta;
				if(scrollOffset > 0) {
					scrollY(0);
				}
				follow = true;
			}else if(scrollOffset > maxScroll){
				scrollOffset -=(30 - 170 * (maxScroll - scrollOffset) / overscroll) * delta;
				if(scrollOffset < maxScroll) {
					scrollY(maxScroll);
				}
				follow = true;
			}
		}
		
		
		if(follow){
			Stage stage = getStage();
	        // Requests a frame only when continuous rendering is off and actions ask for
	        // rendering.
	        if(stage != null && stage.getActionsRequestRendering()){
	        	Gdx.graphics.requestRendering();
	        }
		}
		
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {}
	
	@Override
	public Actor hit (float x, float y, boolean touchable) {

		// Points outside the panel's bounds are rejected before children are tested.
		if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()) return null;

		return super.hit(x, y, touchable);
	}
	
	@Override
	public void layout() {
		super.layout();
		// Limits depend on height, so they are recomputed after layout and on every bounds change.
		updateLimits();
	}
	
	@Override
	public void setBounds(float x, float y, float width, float height) {
		super.setBounds(x, y, width, height);
		updateLimits();
	}
	
	/**
	 * Pooled event; marker is valid only while the event is being fired.
	 */
	public static class LevelSelectedEvent extends Event {
		public BaseBubble marker;
	}

}
