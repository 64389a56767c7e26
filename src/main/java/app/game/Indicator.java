/*
 * Base for on-screen goal indicators, each drawn as an icon with a partially filled green bar and
 * a "value/target" label. The base loads both textures and takes its size from the icon.
 * Subclasses supply hit counting, drawing, completion and a localized description, while tick and
 * bonusFor do nothing by default.
 */
package app.game;

import com.badlogic.gdx.math.Vector2;
import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.Fonts;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

public abstract class Indicator {

    protected Vector2 position = new Vector2();
    protected final BitmapFont font = Fonts.getFont();
    protected final Texture icon, barFill;
    protected final Vector2 barSize;

    public Indicator(String icon) {
        this.icon = Assets.loadTexture(icon);
        this.icon.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        this.barFill = Assets.loadTexture("minigame/bar_green.png");
        this.barFill.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        // The bar size is the icon's size, and setPosition uses it to turn a corner into a center
        // point.
        barSize = new Vector2(this.icon.getWidth(), this.icon.getHeight());
    }

    public void tick(float dt) {
    }

    public int bonusFor(Bubble cell) {
        return 0;
    }

    public abstract int countHit(MovingBody ball);

    public abstract void draw(SpriteBatch spriteBatch, float deltaX);

    public abstract int getColorIndex();

    public abstract String describe(com.badlogic.gdx.utils.I18NBundle m);

    public abstract boolean isDone();

    public abstract void reset();

    protected void drawBar(SpriteBatch spriteBatch, float deltaX, int value, int target) {
        // barFactor is the filled fraction: value 3 of target 6 gives 0.5, so the fill is drawn at
        // half the texture width.
        float x = position.x + deltaX, y = position.y - barSize.y / 2,
                barFactor = (float) value / target;

        // The icon is centered horizontally on x. The bar and label sit 9 pixels above the icon's
        // bottom edge.
        spriteBatch.draw(icon, x - (icon.getWidth() >> 1), y);
        y += 9;

        // Nothing is filled for zero progress, but the label is still drawn centered above the
        // bar.
        if (value > 0) {
            spriteBatch.draw(barFill, x - (barFill.getWidth() >> 1), y, barFill.getWidth() * barFactor, barFill.getHeight());
        }
        font.draw(spriteBatch, value + "/" + target, x, y + barFill.getHeight(), 0, Align.center, false);
    }

    public Vector2 getSize() {
        return barSize;
    }

    public void setPosition(float x, float y) {
        // The stored position is the center, taking (x, y) as the top-left corner. For example, a
        // 100 by 40 icon placed at (10, 200) gets center (60, 180).
        position.x = x + barSize.x / 2;
        position.y = y - barSize.y / 2;
    }
}
