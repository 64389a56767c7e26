/*
 * Base for the app's libGDX screens: it wires up input, keeps two coordinate systems in step with
 * the window and supplies default rendering. The constructor routes input through a multiplexer
 * that offers each event to the scene2d stage first. Only events the stage leaves unhandled reach
 * this screen's InputProcessor methods, where a released Back or Escape key becomes a call to
 * onBackPressed. On each window size, resize sizes the stage to fit within 1280×720 units and lays
 * out a 1280×720 extend viewport by hand, growing its world along the longer axis. Subclasses read
 * the resulting fields and camera size, and set state for callers to read through getState.
 */
package app.screens;

import com.oblanix.bubbles.GameScreen;
import com.badlogic.gdx.scenes.scene2d.Stage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

public abstract class BaseScreen implements Screen, InputProcessor {

    protected int screenWidth;
    public int screenHeight;
    /**
     * Stage units per screen pixel, computed by resize; scaledWidth and scaledHeight are the
     * window size in those units, which is the stage's world size.
     */
    protected float scale;
    protected float scaledWidth;
    protected float scaledHeight;

    /**
     * Starts at 0; subclasses change it and callers poll it through getState.
     */
    protected int state = 0;
    protected final OrthographicCamera camera = new OrthographicCamera();

    protected final ExtendViewport viewport;
    protected GameScreen game;
    protected Stage stage;

    BaseScreen(GameScreen game) {
        // Minimum world is 1280×720; resize sets its world size and screen bounds directly rather
        // than through update.
        viewport = new ExtendViewport(1280, 720, camera);
        this.game = game;

        stage = new Stage(new ScreenViewport());
        // Stops the Android Back key from going to the system, so keyUp can route it to
        // onBackPressed.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        InputMultiplexer multiplexer = new InputMultiplexer();
        // Order matters: the stage gets each event first, so a UI control that handles a touch or
        // key stops it from reaching this screen's handlers.
        multiplexer.addProcessor(stage);
        multiplexer.addProcessor(this);
        Gdx.input.setInputProcessor(multiplexer);
    }

    @Override
    public void show() {}

    @Override
    public void resize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // Example: a 2560×1080 window gives scale min(0.5, 0.667) = 0.5, so the stage spans
        // 1280×540 units; one axis lands on 1280 or 720 and the other stays at or below its limit.
        scale = Math.min(1280f / screenWidth, 720f / screenHeight);
        scaledWidth = screenWidth * scale;
        scaledHeight = screenHeight * scale;
        ((ScreenViewport) stage.getViewport()).setUnitsPerPixel(scale);
        stage.getViewport().update(width, height, true);
        float viewportWidth = viewport.getMinWorldWidth();
        float viewportHeight = viewport.getMinWorldHeight();
        // Largest 16:9 box that fits the window; for 2560×1080 that is 1920×1080.
        Vector2 scaled = Scaling.fit.apply(viewportWidth, viewportHeight, width, height);
        int newWidth = Math.round(scaled.x);
        int newHeight = Math.round(scaled.y);

        // Grow the world along the axis the scaled viewport leaves uncovered
        if(newWidth < width) {
            // Continuing the example: extra = 640 × 720/1080 ≈ 426.7 world units, so the world
            // becomes about 1706.7×720 and newWidth grows by round(426.7 × 1080/720) = 640 to fill
            // all 2560 pixels.
            float extra = (width - newWidth) * (viewportHeight / (float)newHeight);
            viewportWidth += extra;
            newWidth += Math.round(extra * (newHeight / viewportHeight));
        } else if(newHeight < height) {
            float extra = (height - newHeight) * (viewportWidth / (float)newWidth);
            viewportHeight += extra;
            newHeight += Math.round(extra * (newWidth / viewportWidth));
        }

        viewport.setWorldSize(viewportWidth, viewportHeight);
        // Centres whatever is left over after rounding; glViewport is set here because this class
        // does not call the viewport's own update or apply.
        viewport.setScreenBounds((width - newWidth) / 2, (height - newHeight) / 2, newWidth, newHeight);
        HdpiUtils.glViewport(viewport.getScreenX(), viewport.getScreenY(), viewport.getScreenWidth(), viewport.getScreenHeight());

        // Only the camera size changes; its position is left for subclasses to set.
        camera.viewportWidth = viewportWidth;
        camera.viewportHeight = viewportHeight;
    }

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        if(keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
            // Passes on the subclass's answer, so the key counts as handled only when
            // onBackPressed says so.
            return onBackPressed();
        }
        return false;
    }

    protected abstract boolean onBackPressed();

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    public void onCommand(String cmd, int count, int bonus) {}

    @Override
    public void hide() {

    }

    public void onShow() {

    }

    public void render(float delta) {
        // Clears only the colour buffer, then advances and draws the stage; subclasses that
        // override render take over all of this.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(delta);
        stage.draw();
    }

    public void disposeStage() {
        // Frees the stage separately from dispose, which does nothing here.
        stage.dispose();
    }

    @Override
    public void dispose() {}

    public int getState() {
        return state;
    }
}
