package device;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.oblanix.bubbles.AndroidLauncher;
import com.oblanix.bubbles.GameScreen;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.screens.BaseScreen;
import app.screens.LevelScrollPanel;
import com.oblanix.bubbles.Bubble;

/**
 * Stand-in for the device's display and touch screen (test class path only): builds
 * AndroidLauncher in Robolectric, gives it a 1280x720 surface, drives its frames (each frame
 * advances the game by a fixed step) and sends taps and Back; {@link #dump()} tells what the
 * screen shows.
 */
public class Host {

    /**
     * The surface is always 1280x720, whatever a real device's display would give; taps and
     * levelPosition's y flip assume it.
     */
    public static final int WIDTH = 1280, HEIGHT = 720;
    /** Seconds each frame advances the game. */
    public static final float STEP = 0.1f;

    public final AndroidLauncher activity;
    public final AndroidGraphics graphics;
    /**
     * Each GL10 call on this proxy does nothing and returns null, except glGetString, which always
     * gives the same version string, unlike a real GL context.
     */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[] { GL10.class },
            (proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0" : null);

    private Host(AndroidLauncher activity) {
        this.activity = activity;
        graphics = (AndroidGraphics) activity.getGraphics();
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
        frame();
    }

    public static Host start() {
        // the device's media player plays every sound file it is given (each an hour long)
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        return new Host(Robolectric.buildActivity(AndroidLauncher.class).setup().get());
    }

    /** One frame: posted runnables, input, act and draw, then the Android main thread's queue. */
    public void frame() {
        // AndroidGraphics takes a frame's delta from nanoTime minus lastFrameTime, so pushing that
        // field back by STEP makes each frame advance the game about 0.1 s however long it really
        // took, where a device follows the wall clock.
        ReflectionHelpers.setField(graphics, "lastFrameTime", System.nanoTime() - (long) (STEP * 1e9));
        graphics.onDrawFrame(gl);
        // the Android side's clock moves with the game's
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (STEP * 1000)));
    }

    /** Lets the game run for the given seconds of game time. */
    public void run(float seconds) {
        for (float t = 0; t < seconds; t += STEP) {
            frame();
        }
    }

    /** A tap at screen pixels (y grows downwards). */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frame();
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        View view = graphics.getView();
        // Both times are the current uptime, so MOVE and UP events carry their own time as
        // downTime, where a real touch keeps the time of its DOWN; meta state is always 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    public void back() {
        View view = graphics.getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
        frame();
    }

    public GameScreen game() {
        return (GameScreen) Gdx.app.getApplicationListener();
    }

    public BaseScreen screen() {
        return game().getCurrentScreen();
    }

    public Stage stage() {
        return screen() == null ? null : (Stage) ReflectionHelpers.getField(screen(), "stage");
    }

    /** The visible actors of the current stage, in drawing order. */
    public List<Actor> actors() {
        List<Actor> list = new ArrayList<>();
        if (stage() != null) {
            collect(stage().getRoot(), list);
        }
        return list;
    }

    private static void collect(Actor actor, List<Actor> list) {
        if (!actor.isVisible()) {
            return;
        }
        list.add(actor);
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                collect(child, list);
            }
        }
    }

    /** The file behind an Image, or null. */
    public static String imageFile(Actor actor) {
        if (!(actor instanceof Image)) {
            return null;
        }
        Drawable d = ((Image) actor).getDrawable();
        Texture texture = null;
        if (d instanceof TextureRegionDrawable) {
            texture = ((TextureRegionDrawable) d).getRegion().getTexture();
        } else if (d instanceof NinePatchDrawable) {
            texture = ((NinePatchDrawable) d).getPatch().getTexture();
        } else if (d instanceof SpriteDrawable) {
            texture = ((SpriteDrawable) d).getSprite().getTexture();
        }
        return textureFile(texture);
    }

    /** The file a texture was loaded from, or null. */
    public static String textureFile(Texture texture) {
        if (texture != null && texture.getTextureData() instanceof FileTextureData) {
            return ((FileTextureData) texture.getTextureData()).getFileHandle().path();
        }
        return null;
    }

    /**
     * What the map drew with its own SpriteBatch in one frame (its home, the levels and the
     * resources; dump lists the stage's actors): each picture as "file [x,y wxh]" in stage units.
     */
    public List<String> drawn() {
        if (!(screen() instanceof app.screens.GameScreen)) {
            return new ArrayList<>();
        }
        Object batch = ReflectionHelpers.getField(screen(), "batch");
        if (!(batch instanceof RecordingBatch)) {
            ReflectionHelpers.setField(screen(), "batch", batch = new RecordingBatch());
        }
        frame();
        return new ArrayList<>(((RecordingBatch) batch).drawn);
    }

    /** A SpriteBatch that notes each quad it sends to the GPU, from begin to the frame's end. */
    private static class RecordingBatch extends SpriteBatch {
        final List<String> drawn = new ArrayList<>();

        @Override
        public void begin() {
            drawn.clear();
            super.begin();
        }

        @Override
        public void flush() {
            int count = ReflectionHelpers.getField(this, "idx");
            float[] v = ReflectionHelpers.getField(this, "vertices");
            // SpriteBatch flushes whenever its texture changes, so all quads buffered at this
            // point share lastTexture.
            String file = textureFile(ReflectionHelpers.getField(this, "lastTexture"));
            // a quad is four corners of x, y, colour, u, v: the first bottom left, the third top right
            for (int i = 0; i < count; i += 20) {
                drawn.add(String.format("%s [%.0f,%.0f %.0fx%.0f]", file, v[i], v[i + 1], v[i + 10] - v[i], v[i + 11] - v[i + 1]));
            }
            super.flush();
        }
    }

    /** The first visible actor whose label text or image file contains the given text. */
    public Actor find(String text) {
        for (Actor actor : actors()) {
            String file = imageFile(actor);
            if (actor instanceof Label && ((Label) actor).getText().toString().contains(text)
                    || file != null && file.contains(text)) {
                return actor;
            }
        }
        return null;
    }

    /** Taps the centre of the first visible actor showing the text or image file. */
    public void tap(String text) {
        Actor actor = find(text);
        if (actor == null) {
            throw new AssertionError("nothing shows '" + text + "':\n" + dump());
        }
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        stage().stageToScreenCoordinates(p);
        tap(p.x, p.y);
    }

    /** The map's level bubbles (LevelScrollPanel draws them outside the actor tree), or none. */
    public List<Bubble> levels() {
        for (Actor actor : actors()) {
            if (actor instanceof LevelScrollPanel) {
                return ReflectionHelpers.getField(actor, "levels");
            }
        }
        return new ArrayList<>();
    }

    /** Where a level bubble shows, in screen pixels (its centre). */
    public Vector2 levelPosition(String id) {
        for (Bubble bubble : levels()) {
            if (bubble.id.equals(id)) {
                Vector2 size = Bubble.getBubbleSize();
                int x = ReflectionHelpers.getField(bubble, "posX"), y = ReflectionHelpers.getField(bubble, "posY");
                return new Vector2(x - bubble.offsetX + size.x / 2, HEIGHT - (y - bubble.offsetY + size.y / 2));
            }
        }
        throw new AssertionError("no level " + id + " on the map:\n" + dump());
    }

    public void tapLevel(String id) {
        Vector2 p = levelPosition(id);
        tap(p.x, p.y);
    }

    /** What the screen shows: the screen, its visible actors, the map's home, and the saved preferences. */
    public String dump() {
        StringBuilder out = new StringBuilder();
        BaseScreen screen = screen();
        out.append("screen: ").append(screen == null ? "none" : screen.getClass().getName()).append('\n');
        for (Actor actor : actors()) {
            Vector2 p = actor.localToStageCoordinates(new Vector2());
            out.append(String.format("  %s [%.0f,%.0f %.0fx%.0f]", actor.getClass().getSimpleName(), p.x, p.y,
                    actor.getWidth(), actor.getHeight()));
            if (actor instanceof Label) {
                out.append(" \"").append(((Label) actor).getText()).append('"');
            }
            String file = imageFile(actor);
            if (file != null) {
                out.append(' ').append(file);
            }
            out.append('\n');
        }
        for (Bubble bubble : levels()) {
            Vector2 p = levelPosition(bubble.id);
            out.append(String.format("  level %s %s at %.0f,%.0f", bubble.id, bubble.getClass().getSimpleName(), p.x, p.y));
            if (bubble instanceof Bubble.LevelBubble) {
                out.append(" state ").append(((Bubble.LevelBubble) bubble).state);
            }
            out.append('\n');
        }
        for (String picture : drawn()) {
            if (picture.startsWith("main/")) { // the map's home and the heart of its resources
                out.append("  drawn ").append(picture).append('\n');
            }
        }
        Map<String, ?> prefs = new TreeMap<>(Gdx.app.getPreferences("bubbles").get());
        out.append("prefs: ").append(prefs).append('\n');
        return out.toString();
    }

    /** A drag from one screen point to another: down, a few moves with frames between, up. */
    public void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frame();
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
            frame();
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frame();
    }
}
