/*
 * Map bubbles built from item definitions: a plain sprite bubble, a map-object bubble with an
 * icon, and a level bubble. Each draws its image at its position minus an anchor offset, and
 * drawChildren lays a line of pins towards each child, lit or unlit by this bubble's isStrong. A
 * level bubble reads its saved state from Prefs when built and picks its base and overlay textures
 * from that state and its level settings. setStars then saves progress and unlocks the levels
 * listed in spec. Numeric level settings are parsed from strings, clamped to a range, and fall
 * back to a default.
 */
package com.oblanix.bubbles;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.Texture;
import app.screens.LevelEndPanel;
import com.badlogic.gdx.utils.Array;

public class Bubble extends BaseBubble {
    static Texture pinOnTexture = Assets.pinOnTexture();
    static Texture pinOffTexture = Assets.pinOffTexture();
    /**
     * Pin size comes from the lit texture and is used for spacing whichever texture is drawn.
     */
    private static final float pinWidth = pinOnTexture.getWidth();
    private static final float pinHeight = pinOnTexture.getHeight();
    private static final Vector2 tmpVector = new Vector2();
    /**
     * Cached size of the "bubble" lock texture, shared by every bubble for hit boxes and pin
     * spacing.
     */
    private static Vector2 bubbleSize;

    /**
     * Loads the texture on the first call only; later calls return the same Vector2 instance, so
     * callers must not change it.
     */
    public static Vector2 getBubbleSize() {
        if (bubbleSize == null) {
            Texture t = Assets.buttonMapLock("bubble");
            bubbleSize = new Vector2(t.getWidth(), t.getHeight());
        }
        return bubbleSize;
    }

    /**
     * May be null, and drawSprite then draws nothing.
     */
    Assets.ButtonImages renderer;
    /**
     * offsetX and offsetY are the anchor: subtracted from the position to get the corner the image
     * is drawn at.
     */
    public int offsetX;
    public int offsetY;
    public Array<Bubble> children = new Array<Bubble>();
    /**
     * Lazily filled from spec by getTokens and kept afterwards.
     */
    private String[] tokens;
    public boolean enabled;
    /**
     * Comma-separated ids of the levels this bubble unlocks.
     */
    public String spec;

    public void addChild(Bubble child) {
        children.add(child);
    }

    public void drawSprite(SpriteBatch g) {
        if (renderer != null)
            renderer.draw(g, posX - offsetX, posY - offsetY);
    }

    // Draws a row of evenly spaced pins along the line to each child bubble.
    public void drawChildren(SpriteBatch g) {
        for (Bubble child : children) {
            Vector2 bb = getBubbleSize();
            float leftCorner = posX - pinWidth / 2;
            float topCorner = posY - pinHeight / 2;
            float lx = child.posX - pinWidth / 2;
            float ly = child.posY - pinHeight / 2;
            // Both corners are shifted by the same half pin, so this is the same vector as centre
            // to centre.
            tmpVector.set(lx - leftCorner, ly - topCorner);
            // Subtracts a full bubble width, half at each end, leaving the gap between the two
            // bubble edges.
            float dist = tmpVector.len() - bb.x;
            // Pins fill about three quarters of the gap, with at least one even for a tiny or
            // negative gap: pinWidth 10, bubble width 60 and centres 200 apart give dist 140 and
            // num (int) 10.5 = 10.
            int num = Math.max(1, (int) (3 * dist / (4 * pinWidth)));
            // Equal spacing before, between and after the pins: (140 - 100) / 11 is about 3.64 in
            // that example.
            float s = (dist - num * pinWidth) / (num + 1);
            float cc = bb.x + pinWidth;
            // First pin offset is half a bubble plus half a pin plus one spacing (about 38.6 in
            // the example), and each next pin moves by one pin plus one spacing (dx about 13.6).
            float vx = s + cc / 2;
            float dx = s + pinWidth;
            // Fetches the textures again if they were still null when the class was loaded.
            if (pinOnTexture == null) {
                pinOnTexture = Assets.pinOnTexture();
                pinOffTexture = Assets.pinOffTexture();
            }
            // The parent's strength decides every pin colour; the child's state is not checked.
            Texture texture = isStrong() ? pinOnTexture : pinOffTexture;
            for (int i = 0; i < num; i++) {
                // Each pin sits vx along the line from this corner towards the child's corner.
                tmpVector.setLength(vx);
                g.draw(texture, tmpVector.x + leftCorner, tmpVector.y + topCorner);
                vx += dx;
            }
        }
    }

    /**
     * Splits spec on commas and trims each part once, so "a, b" gives ["a", "b"]; returns null
     * while spec is null, and a later change to spec is not picked up.
     */
    public String[] getTokens() {
        if (spec != null && tokens == null) {
            tokens = spec.split(",");
            for (int i = 0; i < tokens.length; i++)
                tokens[i] = tokens[i].trim();
        }
        return tokens;
    }

    /**
     * Plain bubbles always draw lit pins; LevelBubble overrides this.
     */
    public boolean isStrong() {
        return true;
    }

    /**
     * Copies the sprite, anchor and unlock list from the decor definition.
     */
    public Bubble(ItemDef.DecorDef bubble) {
        super(bubble);
        renderer = bubble.sprite;
        offsetX = bubble.anchorX;
        offsetY = bubble.anchorY;
        spec = bubble.unlocks;
    }

    /**
     * Map-object bubble that draws a single icon image.
     */
    public static class MObjectBubble extends Bubble {
        private int level;
        Texture image;

        @Override
        public boolean hitTest(float x, float y) {
            // Hit box is the shared bubble size at the draw corner, not the icon's own size, with
            // the far edges excluded.
            if (image != null) {
                Vector2 size = getBubbleSize();
                int l = posX - offsetX, t = posY - offsetY;
                return x >= l && x < l + size.x && y >= t && y < t + size.y;
            } else
                return false;
        }

        @Override
        public void drawSprite(SpriteBatch g) {
            if (image != null) {
                g.draw(image, posX - offsetX, posY - offsetY);
            }
        }

        public int getLevel() {
            return level;
        }

        /**
         * The level is the number after the first underscore of the id, so "obj_3" gives 3; an id
         * with no underscore leaves 0, and non-numeric text throws NumberFormatException.
         */
        MObjectBubble(ItemDef.MapIconDef bubble) {
            super(bubble);
            if (bubble.icon != null)
                image = Assets.loadTexture("interface/mobjects/" + bubble.icon);
            String id[] = item.id.split("_");
            if (id.length > 1)
                level = Integer.parseInt(id[1].trim());
        }
    }

    public static class LevelBubble extends Bubble {
        Texture baseImage;
        Texture overlayImage;
        // -3: random map, -2: locked, -1: open, 0 and up: stars earned
        public int state;
        /**
         * Stays null for the random map and for ids without an underscore.
         */
        private String levelText;
        /**
         * 0 until getEffect finds a known mode.
         */
        private int cachedType;
        private int levelNumber;

        @Override
        public boolean hitTest(float x, float y) {
            // Locked bubbles (-2) never hit, and the random map has no base image, so it never
            // hits either.
            if (state != -2 && baseImage != null) {
                Vector2 size = getBubbleSize();
                int l = posX - offsetX, t = posY - offsetY;
                return x >= l && x < l + size.x && y >= t && y < t + size.y;
            } else
                return false;
        }

        /**
         * Stars sit at 225, 270 and 315 degrees, where sine is negative, so the arc lies on the
         * side of decreasing y.
         */
        static final double STEP_ANGLE = Math.toRadians(45);
        static final double START_ANGLE = Math.toRadians(225);

        @Override
        public void drawSprite(SpriteBatch g) {
            if (baseImage != null) {
                float cx = posX - offsetX, cy = posY - offsetY;
                g.draw(baseImage, cx, cy);
                if (overlayImage != null)
                    g.draw(overlayImage, cx + baseImage.getWidth(), cy);
                BitmapFont f = Fonts.getBubbleFont();
                // Vertical text offset: half the image height plus half a line height plus the
                // font descent, so the line is centred on the image.
                float y = (baseImage.getHeight() >> 1) + f.getLineHeight() / 2 + f.getDescent() + .5f;
                // A target width of 0 with Align.center centres the text on the image's middle x.
                f.draw(g, levelText, cx + (baseImage.getWidth() >> 1), cy + y, 0, Align.center, false);
                if (state == 4) {
                    Texture cup = Assets.cupMapTexture();
                    float h = (float) baseImage.getHeight() / 2;
                    // Half the image height is used as the centre on both axes; the cup spans from
                    // 1.5 to 0.5 cup heights under the centre's y.
                    g.draw(cup, cx + (h - (cup.getWidth() >> 1)), cy + (h - ((cup.getHeight() * 3) >> 1)));
                } else if (state > -1) {
                    Texture filled = Assets.starMapYellowTexture(), empty = Assets.starMapEmptyTexture();
                    float radius = (float) baseImage.getHeight() / 2;
                    // Shifting the corner by radius minus half a star puts each star's centre, not
                    // its corner, on the circle around the image centre, for a square star.
                    float h = radius - filled.getHeight() / 2f;
                    cx += h;
                    cy += h;
                    // Stars are laid out on an arc around the bubble.
                    for (int i = 0; i < 3; i++) {
                        double angle = START_ANGLE + i * STEP_ANGLE;
                        float sx = cx + (float) (Math.cos(angle) * radius);
                        float sy = cy + (float) (Math.sin(angle) * radius);
                        // The first state stars are filled: state 2 fills two and leaves one
                        // empty, state 0 leaves all empty.
                        if (i < state)
                            g.draw(filled, sx, sy);
                        else
                            g.draw(empty, sx, sy);
                    }
                }
            }
        }

        @Override
        public boolean isStrong() {
            // Pins towards children light up once this level has at least one star.
            return state >= LevelEndPanel.ONE_STAR;
        }

        /**
         * bubbleScale clamped to 0.1..1.5, so "2" gives 1.5; a missing or unparsable value gives
         * 1.
         */
        public float getScale() {
            ItemDef.LevelDef item = (ItemDef.LevelDef) this.item;
            if (item.bubbleScale != null) {
                try {
                    float scale = Float.parseFloat(item.bubbleScale);
                    return Math.max(.1f, Math.min(1.5f, scale));
                } catch (Exception ex) {
                    return 1;
                }
            } else
                return 1;
        }

        /**
         * bubbleNum clamped to 0..100, so "150" gives 100 and "-3" gives 0; missing or unparsable
         * gives 5.
         */
        public int getMaxBubbles() {
            ItemDef.LevelDef item = (ItemDef.LevelDef) this.item;
            if (item.bubbleNum != null) {
                try {
                    int chance = Integer.parseInt(item.bubbleNum);
                    return Math.max(Math.min(chance, 100), 0);
                } catch (Exception ex) {
                    return 5;
                }
            } else
                return 5;
        }

        /**
         * Returns the name before ':' of the first task tag that is neither score nor ball, so
         * "score:100, cat:3" gives "cat"; null when there is no task or every tag is skipped.
         */
        public String getTypeName() {
            String[] tokens = getTags();
            if (tokens != null) {
                for (String s : tokens) {
                    s = s.trim();
                    String name = s.split(":")[0].trim();
                    if ("score".compareTo(name) == 0 || "ball".compareTo(name) == 0)
                        continue;
                    return name;
                }
            }
            return null;
        }

        /**
         * colors clamped to 1..6; missing or unparsable gives 2.
         */
        public int getBallsPerColor() {
            ItemDef.LevelDef item = (ItemDef.LevelDef) this.item;
            if (item.colors != null) {
                try {
                    int c = Integer.parseInt(item.colors);
                    int max = 6;
                    return Math.max(Math.min(c, max), 1);
                } catch (Exception ex) {
                    return 2;
                }
            } else
                return 2;
        }

        /**
         * cubeScale clamped to 0.1..1.5; missing or unparsable gives 1.
         */
        public float getRadiusScale() {
            ItemDef.LevelDef item = (ItemDef.LevelDef) this.item;
            if (item.cubeScale != null) {
                try {
                    float scale = Float.parseFloat(item.cubeScale);
                    return Math.max(.1f, Math.min(1.5f, scale));
                } catch (Exception ex) {
                    return 1;
                }
            } else
                return 1;
        }

        /**
         * cubeNum clamped to 0..100; missing or unparsable gives 0.
         */
        public int getPattern() {
            ItemDef.LevelDef item = (ItemDef.LevelDef) this.item;
            if (item.cubeNum != null) {
                try {
                    int p = Integer.parseInt(item.cubeNum);
                    return Math.max(Math.min(p, 100), 0);
                } catch (Exception ex) {
                    return 0;
                }
            } else
                return 0;
        }

        /**
         * Unlike getTokens, the parts are not trimmed.
         */
        public String[] getBombTypes() {
            ItemDef.LevelDef item = (ItemDef.LevelDef) this.item;
            return item.items != null ? item.items.split(",") : null;
        }

        public int getLevelNumber() {
            return levelNumber;
        }

        // 1: no mode, 2: invert, 3: setfree, 4: freeze, 0: unknown mode (not cached)
        public int getEffect() {
            // An unknown mode returns 0 without caching, so its string is compared again on every
            // call.
            if (cachedType > 0)
                return cachedType;
            ItemDef.LevelDef item = (ItemDef.LevelDef) this.item;
            if (item.mode != null) {
                if ("invert".compareTo(item.mode) == 0)
                    return cachedType = 2;
                else if ("setfree".compareTo(item.mode) == 0)
                    return cachedType = 3;
                else if ("freeze".compareTo(item.mode) == 0)
                    return cachedType = 4;
                else
                    return 0;
            } else
                return cachedType = 1;
        }

        public String getIcon() {
            ItemDef.LevelDef item = (ItemDef.LevelDef) this.item;
            return item.sanimal;
        }

        public String[] getTags() {
            ItemDef.LevelDef item = (ItemDef.LevelDef) this.item;
            return item.task != null ? item.task.split(",") : null;
        }

        /**
         * Played levels (ONE_STAR and up), the random map (-3) and locked levels (-2) are all
         * excluded.
         */
        public boolean isOpen() {
            return state >= -1 && state < LevelEndPanel.ONE_STAR;
        }

        public void setStars(int newState) {
            // State only ever rises; a lower or equal value is ignored, so nothing is saved or
            // counted.
            if (newState > state) {
                // The level counter grows once, on the first move from zero or below to above
                // zero, e.g. -1 to 2.
                if (newState > 0 && state <= 0)
                    Prefs.addLevelsNum();
                // The cup counter grows only when FULL_SCORE is first reached.
                if (newState == LevelEndPanel.FULL_SCORE) {
                    if (state < LevelEndPanel.FULL_SCORE)
                        Prefs.addCupsNum();
                }
                state = newState;
                // The new state is saved before any unlocking.
                Prefs.saveLevelProgress(id, newState, getLevelNumber());
                // Unlock the levels this one leads to.
                if (state > 0 && spec != null) {
                    for (String _spec : spec.split(",")) {
                        _spec = _spec.trim();
                        ItemDef.LevelDef data = (ItemDef.LevelDef) ItemDef.findById(4L, _spec);
                        // Missing ids and the random map are skipped.
                        if (data != null && data.id.compareTo("map_RND") != 0) {
                            // Same default as the constructor: a level is open (-1) only when
                            // locked is exactly "false", otherwise locked (-2).
                            int defaultState = data.locked != null && data.locked.compareTo("false") == 0 ? -1 : -2;
                            // Only a locked level is moved to -1, so a level already opened or
                            // played is never downgraded; a LevelBubble already built for it keeps
                            // its old state and texture.
                            if (Prefs.getIntPref(data.id, defaultState) == -2)
                                Prefs.saveLevelProgress(data.id, -1, getLevelNumber());
                        }
                    }
                }
            }
        }

        public LevelBubble(ItemDef.LevelDef bubble) {
            super(bubble);
            int state = 0;
            // The random map gets state -3 and no saved state is read for it.
            if (bubble.id.compareTo("map_RND") == 0)
                state = -3;
            else {
                int defaultState = bubble.locked != null && bubble.locked.compareTo("false") == 0 ? -1 : -2;
                state = Prefs.getIntPref(bubble.id, defaultState);
            }
            this.state = state;
            String baseName = bubble.icon;
            if (baseName == null)
                baseName = "bubble";
            // The random map gets no base image, so it neither draws nor hits.
            if (state != -3) {
                // Lock image for -2, plain image below ONE_STAR, done image from ONE_STAR up.
                baseImage = state == -2 ? Assets.buttonMapLock(baseName) :
                        (state < LevelEndPanel.ONE_STAR ? Assets.buttonMapTexture(baseName) : Assets.buttonMapDone(baseName));
                // Without an explicit anchor the offset is half the image, so posX and posY become
                // the image centre.
                if (!bubble.hasAnchor) {
                    offsetX = baseImage.getWidth() / 2;
                    offsetY = baseImage.getHeight() / 2;
                }
            }
            enabled = true;
            String[] id = item.id.split("_");
            // The level number is the id part after the underscore, so "map_12" shows "12";
            // non-numeric text throws NumberFormatException.
            if (id.length > 1 && state != -3) {
                levelNumber = Integer.parseInt(id[1].trim());
                levelText = String.valueOf(levelNumber);
            }
            // Overlay choice in order: invert effect, setfree with the task type, then, when there
            // is no animal, cube, bomb, and ball or time tasks matched as substrings of the whole
            // task string.
            String iconName = null;
            if (getEffect() == 2)
                iconName = "interface/map/znak_naoborot.png";
            else if (getEffect() == 3) {
                String type = getTypeName();
                iconName = "interface/map/znak_" + type + ".png";
            } else if (bubble.sanimal == null) {
                if (bubble.cubeNum != null)
                    iconName = "interface/map/znak_cube.png";
                else if (bubble.items != null)
                    iconName = "interface/map/znak_bomb.png";
                else if (bubble.task != null) {
                    if (bubble.task.contains("ball"))
                        iconName = "interface/map/znak_ball.png";
                    else if (bubble.task.contains("time"))
                        iconName = "interface/map/znak_time.png";
                    else
                        return;
                } else
                    return;
            } else
                iconName = "interface/map/znak_" + bubble.sanimal.trim() + ".png";
            overlayImage = Assets.loadTexture(iconName);
            overlayImage.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }
}
