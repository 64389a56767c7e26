/*
 * Base projectile. An elapsed of zero means it is in flight and moves by velocity each update.
 * Once pop or reset sets elapsed to one frame duration, movement stops and elapsed advances the
 * colored ball animation until it reaches the animation's length. selectAnimation picks the
 * animation by type, subclasses override it, and the chosen animation's first frame sets the
 * collision radius.
 */
package app.game;

import app.screens.MinigameScreen;
import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.Assets.OffsetRegion;
import com.oblanix.bubbles.Prefs;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Projectile extends MovingBody {

    final float scale;
    /**
     * Zero while flying; any positive value is the time into the pop animation.
     */
    float elapsed;
    Animation<TextureRegion> animation;

    public Projectile(int type, float scale) {
        super(type);

        this.scale = scale;

        selectAnimation();
        // getRegionWidth() of 64 gives 31, and that is then multiplied by scale.
        radius = (animation.getKeyFrame(0.0f).getRegionWidth() >> 1) - 1;
        radius *= scale;
    }

    @Override public boolean isFinished() {
        return elapsed >= animation.getAnimationDuration();
    }

    @Override public void update(float delta) {
        if (elapsed > 0.0f) {
            elapsed += delta;
        } else {
            position.mulAdd(velocity, delta);
        }
    }

    @Override public void draw(SpriteBatch spriteBatch) {
        OffsetRegion keyframe = (OffsetRegion) animation.getKeyFrame(elapsed);
        keyframe.drawScaled(spriteBatch, position.x, position.y, 0, scale);
    }

    @Override public void reset() {
        elapsed = animation.getFrameDuration();
    }

    @Override public String getName() {
        return "ball";
    }

    /**
     * Records a popped ball under this color name and flushes preferences before starting the
     * animation. reset starts the animation without recording.
     */
    @Override public void pop() {
        Prefs.addBallsNum(MinigameScreen.COLOR_NAMES[type]);
        Prefs.flushPrefs();
        elapsed = animation.getFrameDuration();
    }

    protected void selectAnimation() {
        animation = switch(type) {
            case 1 -> Assets.cyanBallAnimation();
            case 2 -> Assets.greenBallAnimation();
            case 3 -> Assets.magentaBallAnimation();
            case 4 -> Assets.orangeBallAnimation();
            case 5 -> Assets.redBallAnimation();
            default -> Assets.blueBallAnimation();
        };
    }
}
