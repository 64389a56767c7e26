package app.game;

import app.screens.Decor;
import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.Assets.OffsetRegion;
import com.oblanix.bubbles.GameState;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.j_2;
import com.badlogic.gdx.graphics.g2d.l_2;

public class Projectile extends MovingBody {

    final float scale;
    float elapsed;
    Animation<l_2> animation;

    public Projectile(int type, float scale) {
        super(type);

        this.scale = scale;

        // Runs during construction, before any subclass fields are set, so overrides may only use
        // type.
        selectAnimation();
        // c() of 64 gives 31, and that is then multiplied by scale.
        radius = (animation.getKeyFrame(0.0f).c() >> 1) - 1;
        radius *= scale;
    }

    @Override public boolean isFinished() {
        return elapsed >= animation.a();
    }

    @Override public void update(float delta) {
        // While elapsed is zero or below, the body moves. Once elapsed is positive, movement stops
        // and only the timer advances.
        if (elapsed > 0.0f) {
            elapsed += delta;
        } else {
            position.addScaled(velocity, delta);
        }
    }

    @Override public void draw(j_2 spriteBatch) {
        OffsetRegion keyframe = (OffsetRegion) animation.getKeyFrame(elapsed);
        keyframe.drawScaled(spriteBatch, position.x, position.y, 0, scale);
    }

    @Override public void reset() {
        elapsed = animation.b();
    }

    @Override public String getName() {
        return "ball";
    }

    @Override public void onSpawn() {
        // COLOR_NAMES is indexed by type directly, so type must be a valid index here, although
        // selectAnimation accepts any value.
        GameState.addBallsNum(Decor.COLOR_NAMES[type]);
        GameState.flushPrefs();
        elapsed = animation.b();
    }

    protected void selectAnimation() {
        // Types 1 to 5 pick a colour; any other value, including 0, falls back to blue.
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
