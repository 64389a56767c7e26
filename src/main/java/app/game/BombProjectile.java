/*
 * Bomb projectile that flies like the base class. While elapsed is exactly zero it is drawn as a
 * color-specific bomb sprite under the colored bubble animation. Popping adds to a bubble-animal
 * total, flushes preferences and makes elapsed positive. That hides the sprite, lets the bubble
 * animation play to its duration and ends the object at one second.
 */
package app.game;

import app.screens.MinigameScreen;
import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.Assets.OffsetRegion;
import com.oblanix.bubbles.Prefs;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class BombProjectile extends Projectile {

    private final Assets.OffsetRegion sprite;

    public BombProjectile(int type, float scale) {
        super(type, scale);
        // type indexes COLOR_NAMES directly, so it must lie within that array's bounds.
        sprite = Assets.bombAnimation(MinigameScreen.COLOR_NAMES[type]);
    }

    @Override public boolean isFinished() {
        return elapsed >= 1.0f;
    }

    @Override public void draw(SpriteBatch spriteBatch) {
        float deathTime = animation.getAnimationDuration();

        // This is an exact zero check, and any pop or reset moves elapsed off zero.
        if (elapsed == 0.0f) {
            sprite.drawScaled(spriteBatch, position.x, position.y, 0, scale);
        }

        if (elapsed < deathTime) {
            OffsetRegion region = (OffsetRegion) animation.getKeyFrame(elapsed);
            region.drawScaled(spriteBatch, position.x, position.y, 0, scale);
        }
    }

    @Override public void reset() {
        elapsed = animation.getFrameDuration();
    }

    @Override public String getName() {
        return "bomb";
    }

    @Override public void pop() {
        Prefs.incrementBubbleAnimalNum();
        Prefs.flushPrefs();
        elapsed = animation.getFrameDuration();
    }

    @Override protected void selectAnimation() {
        animation = switch(type) {
            case 1 -> Assets.cyanBubbleAnimation();
            case 2 -> Assets.greenBubbleAnimation();
            case 3 -> Assets.magentaBubbleAnimation();
            case 4 -> Assets.orangeBubbleAnimation();
            case 5 -> Assets.redBubbleAnimation();
            default -> Assets.blueBubbleAnimation();
        };
    }
}
