/*
 * Draws a score panel: a background strip with a green bar filled by value/maxValue and the value
 * printed above it, over a row of three stars and a cup. Textures load once in the constructor
 * with linear filtering, and their sizes fix the panel size. setPosition stores the panel centre,
 * and draw shifts it horizontally by its x argument.
 */
package app.game;

import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.Fonts;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

public class HealthBar {

    private Vector2 position = new Vector2();

    private final BitmapFont font;
    private final Texture background;
    private final Texture greenBar;
    private final Texture starFull;
    private final Texture starEmpty;
    private final Texture cupFull;
    private final Texture cupEmpty;
    private final Vector2 size;
    private final int spacing;

    public HealthBar() {
        font = Fonts.getFont();

        background = Assets.loadTexture("minigame/line_health.png");
        background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        greenBar = Assets.loadTexture("minigame/bar_green.png");
        greenBar.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        starFull = Assets.loadTexture("minigame/star_map_yellow.png");
        starFull.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        starEmpty = Assets.loadTexture("minigame/star_map_empty.png");
        starEmpty.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        cupFull = Assets.loadTexture("minigame/cup32.png");
        cupFull.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        cupEmpty = Assets.loadTexture("minigame/cup32_empty.png");
        cupEmpty.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // The star height minus 8 is the room the star row takes below the background, and it is
        // added to the panel height.
        spacing = starFull.getHeight() - 8;
        size = new Vector2(background.getWidth(), background.getHeight() + spacing);
    }

    public void draw(SpriteBatch spriteBatch, float x, int value, int maxValue) {
        x += position.x;
        // y is the bottom of the panel, where the star row sits. The background starts spacing
        // above it.
        float y = position.y - size.y / 2.0f;
        float factor = value / ((float)maxValue);

        spriteBatch.draw(background, x - background.getWidth() / 2, y + spacing);

        if (value > 0) {
            // The bar sits 9 px above the background's bottom and is stretched horizontally by
            // factor, so 40 of 80 fills half its width.
            float barY = y + spacing + 9;
            spriteBatch.draw(greenBar, x - greenBar.getWidth() / 2, barY,
                factor * greenBar.getWidth(), greenBar.getHeight());
            font.draw(spriteBatch, value + "", x, barY + greenBar.getHeight(), 0, Align.center, false);
        }

        // For example, 50 of 100 gives factor 0.5 and two stars. A factor of 0.9 or more also
        // fills the cup.
        int stars = 0;
        if (factor >= 0.7f) {stars = 3;}
        else if (factor >= 0.4f) {stars = 2;}
        else if (factor > 0.0f) {stars = 1;}

        boolean trophy = factor >= 0.9f;
        // Gap size for laying out three stars and the cup, the cup sized as a star. The four icon
        // widths plus five equal gaps span the panel width.
        float sp = (size.x
            - starFull.getWidth() * 4) / 5.0f;
        x += sp - size.x / 2.0f;

        for (int i = 0; i < 3; ++i) {
            spriteBatch.draw(i >= stars ? starEmpty : starFull, x, y);
            x += starFull.getWidth() + sp;
        }

        spriteBatch.draw(trophy ? cupFull : cupEmpty, x, y);
    }

    public Vector2 getSize() {
        return size;
    }

    public void setPosition(float x, float y) {
        // Treats (x, y) as the panel's top-left corner and stores its centre.
        this.position.x = x + size.x / 2.0F;
        this.position.y = y - size.y / 2.0F;
    }
}
