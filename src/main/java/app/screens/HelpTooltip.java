/*
 * Shows a help message in a nine-patch box over a half-transparent black layer that covers the
 * camera's viewport, and marks an anchor with a bouncing arrow. update() runs a two-state timer.
 * During the first half second the layer's alpha ramps from 0 to 0.5. Then state becomes 1, the
 * timer restarts and draw() starts the arrow's one-second bounce. draw() paints the layer, lets
 * the anchor draw itself over it, draws the arrow for the chosen side, then sizes and places the
 * text box from the current app scale, while hit() decides whether a touch belongs to the tooltip.
 */
package app.screens;

import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.Fonts;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * Draws a message in a box over a darkened screen, with an animated arrow pointing at an anchor.
 */
public class HelpTooltip {
    /**
     * Callback for whatever the tooltip points at. draw() treats getAnchorPosition() as the
     * anchor's centre and getAnchorSize() as its full width and height, adding or subtracting half
     * the size to reach an edge. It adds startX to the x values but not to the y values, and
     * passes startX to drawAnchor(). contains() answers touches for hit() unless the tooltip is
     * always touchable.
     */
    public interface TooltipAnchor {
        public boolean contains(final float x, final float y,
                                final int pointer, final int button);

        Vector2 getAnchorSize();

        Vector2 getAnchorPosition();

        void drawAnchor(final SpriteBatch batch, final float startX);
    }

    /** The alignment of the help box. */
    private int alignment = Align.center;
    /** Where the arrow is drawn around the anchor. */
    private int arrowSide = Align.bottom;
    /** Scale of text. */
    private float textScale = 1.f;
    /** Whether to draw the arrow. */
    private boolean animated = true;
    /**
     * The bundle key given to the constructor, not the looked-up message; getText() returns this
     * key.
     */
    private String text;
    private Label titleLabel;
    private Label subLabel;
    /**
     * Null when the text key was null, in which case draw() skips the message box.
     */
    private Stack root;
    private Container<VerticalGroup> container;
    private VerticalGroup content;
    private Color fadeColor;
    /**
     * 0 while the background fades in, 1 once update() has accumulated half a second; the arrow or
     * lines are drawn only in state 1.
     */
    private int state;
    /**
     * Seconds since construction during state 0, then seconds since entering state 1; it keeps
     * growing and draw() takes it modulo one second.
     */
    private float animationTime;
    private Texture arrowTexture;
    private boolean hideAnchor;
    private NinePatch verticalEdge;
    private NinePatch horizontalEdge;
    private TooltipAnchor anchor;
    private TooltipAnchor fallbackAnchor;
    private boolean alwaysTouchable;
    /**
     * One third of the box texture's width, used both as the nine-patch split and as the unscaled
     * container padding that draw() rescales each frame.
     */
    private int padding;

    /**
     * Construct the HelpTooltip pointing at the given anchor with the given text to display.
     *
     * @param anchor The anchor the tooltip points at.
     * @param text   The text to display in the Tooltip, as a string that will be looked up in the
     *               bundle of all text.
     * @param alwaysTouchable If true, every touch hits the tooltip.
     */
    public HelpTooltip(TooltipAnchor anchor, String text, boolean alwaysTouchable) {
        this.anchor = anchor;
        this.alwaysTouchable = alwaysTouchable;
        arrowTexture = Assets.loadTexture("interface/arrow_white.png");
        arrowTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        state = 0;
        // Color(0) unpacks an RGBA8888 value of 0, so the layer starts fully transparent black
        // until update() raises its alpha.
        fadeColor = new Color(0);
        buildContent(text);
    }

    private void buildContent(String text) {
        this.text = text;
        if (text != null) {
            final Texture bgTexture = Assets.loadTexture("interface/help_place.png");
            bgTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // Equal thirds give four equal borders; e.g. a 96-pixel-wide texture gives 32-unit
            // corners and 32 units of padding.
            padding = bgTexture.getWidth() / 3;
            final com.badlogic.gdx.scenes.scene2d.ui.Image bgImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(new NinePatch(bgTexture,
                    padding, padding, padding, padding));

            content = new VerticalGroup();
            content.align(Align.center);
            // text is a key; the label shows the bundle's message for it on a single line, since
            // wrapping is off.
            titleLabel = new Label(Assets.mapTextBundle().get(text),
                    new Label.LabelStyle(Fonts.bodyFont(), Color.BLACK));
            titleLabel.setAlignment(Align.center);
            titleLabel.setWrap(false);
            content.addActor(titleLabel);

            container = new Container<VerticalGroup>(content);
            container.pad(this.padding);
            root = new Stack();
            root.addActor(bgImage);
            root.addActor(container);
        }
    }

    /**
     * Draw the HelpTooltip into the batch.
     *
     * @param batch     The batch to draw into.
     * @param screen    The view of the current screen.
     * @param appScale  The scale of the applications.
     */
    public void draw(final SpriteBatch batch, final Camera screen, final float appScale) {
        // The camera position is the viewport centre, so startX and startY are the viewport's
        // bottom-left corner in world units.
        final Vector3 center = screen.position;
        final float startX = center.x - screen.viewportWidth / 2.f;
        final float startY = center.y - screen.viewportHeight / 2.f;
        // Sprites queued earlier are flushed before the fill so they end up under the dark layer,
        // and end() then begin() restart the batch before the anchor and arrow are drawn over it.
        batch.flush();
        Fonts.fillRect(fadeColor, startX, startY, screen.viewportWidth, screen.viewportHeight);
        batch.end();
        batch.begin();

        if (anchor != null) {
            // The anchor is drawn after the layer, so it is not dimmed.
            anchor.drawAnchor(batch, startX);

            if (state == 1) {
                final Vector2 anchorCenter = anchor.getAnchorPosition();
                final Vector2 anchorSize = anchor.getAnchorSize();
                if (arrowTexture != null) {
                    if (animated) {
                        int arrowWidth = arrowTexture.getWidth();
                        int arrowHeight = arrowTexture.getHeight();
                        float offset;
                        final float iterationLength = 1.f;
                        // Reflect the animation so it goes up and back.
                        float progress = animationTime % iterationLength;

                        // With a one-second cycle this gives a triangle wave 0→1→0: t=0.25 gives
                        // 0.25/0.5 = 0.5, and t=0.75 reflects to 0.25, which also gives 0.5.
                        if (progress >= iterationLength / 2.f) {
                            progress = iterationLength - progress;
                        }
                        // Normalize by dividing by half the progress iteration length.
                        progress /= (iterationLength / 2.f);
                        if (arrowSide == Align.bottom) {
                            offset = arrowHeight * appScale;
                            // The gap to the anchor is a third of the scaled arrow height, shrunk
                            // by 1-p². An arrow 60 high at scale 1 sits 20 away at p=0, 15 at
                            // p=0.5, and touches the anchor at p=1.
                            offset = offset / 3.f * (1.0f - (progress * progress));
                            // Compared against half the viewport height without startY. An anchor
                            // in the lower half gets an upright arrow above it; otherwise the
                            // arrow is flipped vertically and hangs below the anchor.
                            if (anchorCenter.y < screen.viewportHeight / 2.f) {
                                // The arrow goes above the anchor.
                                batch.draw(arrowTexture, anchorCenter.x - (arrowWidth * appScale / 2.f) + startX,
                                        anchorCenter.y
                                                + anchorSize.y / 2.f + offset, (arrowWidth * appScale),
                                        (arrowHeight * appScale), 0, 0, arrowWidth, arrowHeight,
                                        false, false);
                            } else {
                                batch.draw(arrowTexture, anchorCenter.x - (arrowWidth * appScale / 2.f) + startX,
                                        anchorCenter.y - anchorSize.y / 2.f
                                                - (arrowHeight * appScale) - offset, (arrowWidth * appScale),
                                        (arrowHeight * appScale), 0, 0, arrowWidth, arrowHeight,
                                        false, true);
                            }
                        }
                        // A separate check rather than an else, so arrowSide values other than
                        // bottom or left draw no arrow.
                        if (arrowSide == Align.left) {
                            final float scaledHeight = arrowHeight * appScale;
                            final float scaledWidth = arrowWidth * appScale;
                            offset = scaledHeight / 3.f * (1.f - (progress * progress));
                            // The arrow goes on the left of the anchor, rotated by 90 degrees.
                            batch.draw(arrowTexture,
                                    anchorCenter.x - scaledHeight - (anchorSize.x / 2.f) - offset +
                                            startX,
                                    anchorCenter.y - (scaledWidth / 2.f),
                                    scaledWidth / 2.f, scaledHeight / 2.f,
                                    scaledWidth, scaledHeight,
                                    1.f, 1.f, 90.f,
                                    0, 0,
                                    arrowWidth, arrowHeight,
                                    false, false);
                        }
                    }
                } else {
                    // Draw lines instead of an arrow.
                    if (!hideAnchor) {
                        fallbackAnchor.drawAnchor(batch, startX);
                    }

                    // Draw a vertical line part and then a horizontal line part.
                    final float horizontalThickness = horizontalEdge.getTotalHeight();
                    final float verticalThickness = verticalEdge.getTotalWidth();
                    final Vector2 segmentCenter = fallbackAnchor.getAnchorPosition();
                    final Vector2 segmentSize = fallbackAnchor.getAnchorSize();
                    float offset;
                    final float iterationLength = 1.f;
                    // Reflect the animation so it goes up and back.
                    float progress = animationTime % iterationLength;

                    if (progress >= iterationLength / 2.f) {
                        progress = iterationLength - progress;
                    }
                    // Normalize by dividing by half the progress iteration length.
                    progress /= (iterationLength / 2.f);

                    offset = 20.f;
                    offset = offset * appScale;
                    offset = offset * (1.0f - (progress * progress));

                    // The lines start 20 scaled units above the fallback anchor's top edge, minus
                    // the bounce offset, and run down to the anchor's centre height. From there
                    // they run horizontally to the anchor's left edge, also pulled back by the
                    // offset.
                    final float hozEndX = anchorCenter.x - anchorSize.x / 2.f - offset;
                    final float vertStartX = segmentCenter.x - verticalThickness * appScale / 2.f;
                    final float vertStartY = segmentCenter.y + segmentSize.y / 2.f
                            + 20.f * appScale
                            - offset;
                    final float vertEndY = anchorCenter.y - horizontalThickness * appScale / 2.f;
                    // The height is vertEndY - vertStartY, so the vertical part ends exactly where
                    // the horizontal part starts, at vertEndY.
                    verticalEdge.draw(batch, vertStartX, vertStartY,
                            0, 0, verticalThickness, vertEndY - vertStartY,
                            appScale, appScale, 0);
                    horizontalEdge.draw(batch, vertStartX, vertEndY,
                            0, 0, hozEndX - vertStartX, horizontalThickness,
                            appScale, appScale, 0);
                }
            }
        }
        if (root != null) {
            // Padding and font scale are reapplied every frame from textScale and appScale. The
            // labels are validated before the container so that root's preferred size below
            // reflects the new scale.
            container.pad(textScale * padding * appScale);
            titleLabel.setFontScale(textScale * appScale);
            titleLabel.validate();
            if (subLabel != null) {
                subLabel.setFontScale(textScale * appScale);
                subLabel.validate();
            }
            container.validate();
            // Now draw the help text in place.
            float rootWidth = root.getPrefWidth();
            float rootHeight = root.getPrefHeight();
            float xStart = startX;
            float yStart = startY;
            // Bits are tested in the order centre, top, left, right, so the first one set wins. A
            // top-left value is placed as top, and a value with none of these bits leaves the box
            // at the viewport's bottom-left corner.
            if ((alignment & Align.center) != 0) {
                xStart += (screen.viewportWidth - rootWidth) / 2.f;
                yStart += (screen.viewportHeight - rootHeight) / 2.f;
            } else if ((alignment & Align.top) != 0) {
                xStart += (screen.viewportWidth - rootWidth) / 2.f;
                // Horizontally centred, with the box's top 10 units below the viewport's top edge.
                yStart += screen.viewportHeight - rootHeight - 10.f;
            } else if ((alignment & Align.left) != 0) {
                float hozFrac = (screen.viewportWidth - rootWidth) / 2.f;
                if (anchor != null) {
                    final Vector2 segCenter = anchor.getAnchorPosition();
                    final Vector2 segSize = anchor.getAnchorSize();
                    // Centres the box in the gap between the viewport's left edge and the anchor's
                    // left edge. An anchor centred at 300, 100 wide, with a 150-wide box gives
                    // (250-150)/2 = 50, leaving 50 on each side.
                    hozFrac = segCenter.x - segSize.x / 2.f - rootWidth;
                    hozFrac /= 2.f;
                }
                xStart += hozFrac;
                yStart += (screen.viewportHeight - rootHeight) / 2.f;
            } else if ((alignment & Align.right) != 0) {
                float hozFrac = (screen.viewportWidth - rootWidth) / 2.f;
                if (anchor != null) {
                    final Vector2 segCenter = anchor.getAnchorPosition();
                    final Vector2 segSize = anchor.getAnchorSize();
                    // Centres the box between the anchor's right edge and the viewport's right
                    // edge. A viewport 800 wide, a right edge at 350 and a 150-wide box give
                    // (800+350-150)/2 = 500, leaving 150 on each side.
                    hozFrac = screen.viewportWidth + segCenter.x + segSize.x / 2.f - rootWidth;
                    hozFrac /= 2.f;
                }
                xStart += hozFrac;
                yStart += (screen.viewportHeight - rootHeight) / 2.f;
            }
            // Bounds are set and root is validated each frame before drawing, so its children
            // follow the current size and position.
            root.setBounds(xStart, yStart, rootWidth, rootHeight);
            root.validate();
            root.draw(batch, 1.f);
        }
    }

    public String getText() {
        return text;
    }

    /** Set which side the arrow on the help tooltip should go. */
    public void setArrowSide(int anchor) {
        // Takes an Align constant; draw() only draws an arrow for Align.bottom and Align.left.
        arrowSide = anchor;
    }

    /**
     * True for every touch when alwaysTouchable is set; otherwise only when the anchor reports
     * containing the point, and false when there is no anchor.
     */
    public boolean hit(final float x, final float y, final int pointer, final int button) {
        boolean hit;
        if (alwaysTouchable) {
            hit = true;
        } else {
            hit = anchor != null && anchor.contains(x, y, pointer, button);
        }
        return hit;
    }

    /**
     * Must be called each frame: it advances both the fade and the arrow timer, and without it
     * state stays 0 and no arrow is drawn.
     */
    public void update(final float deltaTime) {
        animationTime += deltaTime;
        // Just update the animation.
        if (state == 0) {
            if (animationTime >= 0.5f) {
                // The animation is done.
                animationTime = 0.f;
                // Entering state 1 as the timer restarts at zero makes the first bounce begin at
                // p=0, with the arrow farthest from the anchor.
                state = 1;
                fadeColor.set(0.f, 0.f, 0.f, 0.5f);
            } else {
                // Alpha ramps linearly to 0.5; e.g. at 0.3 seconds it is 0.3/0.5*0.5 = 0.3.
                fadeColor.set(0.f, 0.f, 0.f, (animationTime / 0.5f) * 0.5f);
            }
        }
    }
}
