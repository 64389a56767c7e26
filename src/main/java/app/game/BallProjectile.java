/*
 * Ball projectile that carries a named animal inside a colored bubble. While elapsed is zero it
 * flies as in its base class, showing the animal's first idle frame under the bubble. Popping or
 * resetting makes elapsed positive. After that the animal drifts along a random heading with
 * growing speed while its fly animation fades and enlarges, and the object finishes at one second.
 */
package app.game;

import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.Assets.OffsetRegion;
import com.oblanix.bubbles.Prefs;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.RandomXS128;

public class BallProjectile extends Projectile {

    private String name;
    private Animation<TextureRegion> frames;
    private Animation<TextureRegion> fadeFrames;
    private float angle;
    private float speed;
    private float offsetX;
    private float offsetY;

    /**
     * The base constructor runs first and calls the overridden selectAnimation before name and the
     * animations here are assigned, so that override may rely only on type.
     */
    public BallProjectile(String name, int type, float scale, RandomXS128 rng) {
        super(type, scale);
        this.name = name;
        frames = Assets.idleAnimation(name, type);
        fadeFrames = Assets.flyAnimation(name, type);
        // Heading in degrees within [0, 359), used both for the drift direction and the sprite
        // rotation.
        angle = rng.nextFloat() * 359;
    }

    @Override public boolean isFinished() {
        return elapsed >= 1.0f;
    }

    @Override public void update(float delta) {
        super.update(delta);

        // Drift starts only after popping. Speed starts at zero and gains 400 per second, so 0.5 s
        // in it moves at 200 units/s. Heading 0 moves straight up and heading 90 moves left.
        if (elapsed > 0.0f) {
            double r = Math.toRadians(angle);
            offsetX -= speed * delta * Math.sin(r);
            offsetY += speed * delta * Math.cos(r);
            speed += delta * 400.0f;
        }
    }

    @Override public void draw(SpriteBatch spriteBatch) {

        float time = 1.0f;
        float deathTime = animation.getAnimationDuration();
        OffsetRegion region;
        float x;
        float y;
        float s;

        if (elapsed > 0.0f) {
            region = (OffsetRegion) fadeFrames.getKeyFrame(elapsed);
            // Alpha falls as 1 - elapsed, for example 0.75 at elapsed 0.25. Scale grows as 1 +
            // 2*elapsed, so the sprite is twice its base size at 0.5.
            float t = 1.0f - elapsed;
            float alpha = Math.min(1, t / time);
            region.setAlpha(alpha);
            x = position.x + offsetX;
            y = position.y + offsetY;
            s = this.scale * (1.0f + 2 * elapsed / time);
        } else {
            region = (OffsetRegion) frames.getKeyFrame(0);
            region.setAlpha(1.0f);
            x = position.x + offsetX;
            y = position.y + offsetY;
            s = this.scale;
        }

        region.drawScaled(spriteBatch, x, y, angle, s);

        // The animation overlay is drawn at the undisplaced position without rotation, and only
        // while elapsed is below animation.getAnimationDuration().
        if (elapsed < deathTime) {
            region = (OffsetRegion) animation.getKeyFrame(elapsed);
            region.drawScaled(spriteBatch, position.x, position.y, 0, scale);
        }
    }

    @Override public void reset() {
        elapsed = animation.getFrameDuration();
    }

    @Override public String getName() {
        return name;
    }

    @Override public void pop() {
        Prefs.addBubbleAnimalNum(name);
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
