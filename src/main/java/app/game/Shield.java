/*
 * A spinning body whose image is chosen by index from a set of textures, one per entry in
 * MinigameScreen.COLOR_NAMES, loaded from the given folder. The folder also serves as its name, so
 * ColorTask counts it only when the folder is "ball". update moves it, advances the spin and
 * counts down the shield, boost and pulse timers. draw picks the frame from those timers or the
 * type and overlays a shield image while one is active.
 */
package app.game;

import app.screens.MinigameScreen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.RandomXS128;
import com.oblanix.bubbles.Assets;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Spinning body drawn from a per-color texture set, with timed shield, boost and pulse states.
 */
public class Shield extends MovingBody {

    private float angle;
    private float shieldTimer;
    private float boostTimer;
    private float pulseTimer;

    private final String folder;
    private final TextureRegion[] frames;
    private final TextureRegion[] shieldFrames;
    private final Vector2 size;
    private final float spinSpeed;

    public Shield(String folder, int type, RandomXS128 prng) {
        super(type);
        this.folder = folder;
        frames = loadFrames();
        shieldFrames = loadShieldFrames();
        TextureRegion frame = frames[0];
        size = new Vector2(frame.getRegionWidth(), frame.getRegionHeight());
        // The radius is 58/140 of the frame width, so a 140-pixel frame gives radius 58.
        radius = 58 * size.x / 140;
        // The spin is 0.03 to under 0.13 degrees per update, with its direction chosen at random.
        spinSpeed = (prng.nextFloat() * 0.1f + 0.03f) * (prng.nextBoolean() ? 1 : -1);
    }

    private TextureRegion[] loadShieldFrames() {
        TextureRegion[] frames = new TextureRegion[MinigameScreen.COLOR_NAMES.length];
        for (int i = 0; i < frames.length; i++) {
            Texture texture = Assets.loadTexture("minigame/shield/" + MinigameScreen.COLOR_NAMES[i] + ".png");
            texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
            frames[i] = new TextureRegion(texture);
        }
        return frames;
    }

    private TextureRegion[] loadFrames() {
        TextureRegion[] frames = new TextureRegion[MinigameScreen.COLOR_NAMES.length];
        for (int i = 0; i < frames.length; i++) {
            Texture texture = Assets.loadTexture("minigame/" + folder + "/" + MinigameScreen.COLOR_NAMES[i] + ".png");
            texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
            frames[i] = new TextureRegion(texture);
        }
        return frames;
    }

    public void startShield() {
        // The shield lasts 15 units of the dt passed to update, and blinks during the last 3.
        shieldTimer = 15;
    }

    @Override
    public void update(float dt) {
        position.mulAdd(velocity, dt);
        // The spin is added once per call, not scaled by dt. Adding 360 keeps the modulo
        // non-negative when the spin is negative.
        angle = (angle + spinSpeed + 360) % 360;
        // Each timer counts down only while positive and is clamped at zero instead of going
        // negative.
        if (shieldTimer > 0 && (shieldTimer -= dt) < 0) {
            shieldTimer = 0;
        }
        if (boostTimer > 0 && (boostTimer -= dt) < 0) {
            boostTimer = 0;
        }
        if (pulseTimer > 0 && (pulseTimer -= dt) < 0) {
            pulseTimer = 0;
        }
    }

    @Override
    public void draw(SpriteBatch spriteBatch) {
        int idx;
        // Frame 6 shows while boosting, except in the last 3 units when the fractional part is at
        // least 0.8. For example, at boostTimer 2.9 the pulse frame or the type frame is used
        // instead, which makes it blink.
        if (boostTimer > 0 && (boostTimer > 0 && boostTimer < 3 && boostTimer - (int) boostTimer >= 0.8f) ^ true) {
            idx = 6;
        } else if (pulseTimer > 0) {
            idx = 7;
        } else {
            idx = type;
        }
        TextureRegion frame = frames[idx];
        float w = frame.getRegionWidth(), h = frame.getRegionHeight();
        spriteBatch.draw(frame, position.x - w / 2, position.y - h / 2, w / 2, h / 2, w, h, 1, 1, angle);

        if (shieldTimer > 0) {
            // The shield image uses the same index as the body frame, so it follows the boost and
            // pulse choice.
            TextureRegion shieldFrame = shieldFrames[idx];
            float sw = shieldFrame.getRegionWidth(), sh = shieldFrame.getRegionHeight();
            // blinks during the last three seconds
            if (!(shieldTimer < 3 && shieldTimer - (int) shieldTimer >= 0.8f)) {
                spriteBatch.draw(shieldFrame, position.x - sw / 2, position.y - sh / 2, sw / 2, sh / 2, sw, sh, 1, 1, angle);
            }
        }
    }

    @Override
    public String getName() {
        return folder;
    }

    public Vector2 getSize() {
        return size;
    }

    public boolean isBoosting() {
        return boostTimer > 0;
    }

    public boolean isShielded() {
        return shieldTimer > 0;
    }

    public void startPulse() {
        // A pulse shows frame 7 for only 0.1 units of dt, unless a boost frame takes precedence.
        pulseTimer = 0.1f;
    }

    public void push(float dx, float dy) {
        // Pushes add to the current velocity, so repeated pushes accumulate.
        velocity.x += dx;
        velocity.y += dy;
    }

    public void startBoost() {
        boostTimer = 15;
    }
}
