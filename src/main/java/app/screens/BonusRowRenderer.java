/*
 * Draws a grid of slot entries pinned to the camera's current view. Each cost item shows its image
 * and count, then each bonus shows its icon and "+N%". setPosition stores offsets from the view's
 * bottom-left corner, and setPerRow sets how many slots a row holds. draw lays entries left to
 * right and wraps downward. Both loops share one counter, so bonuses continue the row the items
 * left unfinished.
 */
package app.screens;

import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.Fonts;
import com.oblanix.bubbles.CostItem;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import ui.Bonus;

class BonusRowRenderer {
    private final Array<CostItem> items;
    private final Array<Bonus> bonuses;
    private final Texture icon;
    private final BitmapFont font;
    private int perRow;
    private float offsetX;
    private float offsetY;

    BonusRowRenderer(Array<CostItem> items, Array<Bonus> bonuses) {
        this.items = items;
        this.bonuses = bonuses;
        this.icon = Assets.loadTexture("interface/bonus_place.png");
        this.font = Fonts.getBonusFont();
        this.perRow = 1;
    }

    /**
     * Draws the slot background first. The texture is then scaled to the slot height with its
     * aspect kept and inset by a quarter of that height. The label is centred between the
     * texture's right edge and the slot's right edge. Example: a 64-px slot and a 32x16 texture
     * give padding 16 and texWidth 128.
     */
    private void drawEntry(Batch batch, Texture texture, String text, float x, float y, float labelY) {
        int height = icon.getHeight();
        int width = icon.getWidth();
        float padding = height / 4;
        float texWidth = texture.getWidth() * height / texture.getHeight();

        batch.draw(icon, x, y);
        batch.draw(texture,
                x + padding, y,
                texWidth, height,
                0, 0, texture.getWidth(), texture.getHeight(),
                false, false);
        font.draw(batch, text, x + (width + texWidth + padding) / 2, y + labelY,
                0.0f, Align.center, false);
    }

    public void draw(Batch batch, Camera camera) {
        Vector3 innerScreen = camera.position;
        float innerWidth = camera.viewportWidth;
        float innerHeight = camera.viewportHeight;
        float rootX = innerScreen.x - innerWidth / 2;
        float x = rootX + offsetX;
        float y = innerScreen.y - innerHeight / 2 + offsetY;

        // labelY is measured from the slot's bottom: half the slot height plus half a font line,
        // plus the font's descent and half a pixel.
        int labelBase = icon.getHeight() / 2;
        float labelHeight = font.getLineHeight() / 2;
        float labelDescent = labelBase + labelHeight + font.getDescent() + 0.5f;
        int count = 0;
        for (CostItem item : items) {
            drawEntry(batch, item.getImage(), "" + item.getCount(), x, y, labelDescent);
            x += icon.getWidth() + 10;
            count++;
            // A perRow of zero or one puts every entry on its own row, and each wrap moves down by
            // the slot height plus 10.
            if (count >= perRow) {
                x = rootX + offsetX;
                y -= icon.getHeight() + 10;
                count = 0;
            }
        }

        for (Bonus bonus : bonuses) {
            drawEntry(batch, bonus.getIcon(), "+" +
                    bonus.getPercent() + "%",
                    x, y, labelDescent);
            x += icon.getWidth() + 10;
            count++;
            if (count >= perRow) {
                x = rootX + offsetX;
                y -= icon.getHeight() + 10;
                count = 0;
            }
        }
    }

    /**
     * The first row's bottom sits 10 plus one slot height below y, so its top edge lands 10 below
     * y, and entries start 10 right of x.
     */
    public void setPosition(float x, float y) {
        offsetY = y - 10 - icon.getHeight();
        offsetX = x + 10;
    }

    public void setPerRow(int perRow) {
        this.perRow = perRow;
    }
}
