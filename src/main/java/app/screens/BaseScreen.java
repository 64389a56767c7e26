package app.screens;

import com.oblanix.bubbles.GameScreen;
import com.badlogic.gdx.scenes.scene2d.Stage;

import T.InputMultiplexer;
import T.InputProcessor;
import Z.OrthographicCamera;
import a0.HdpiUtils;
import c0.Vector2;
import f0.Scaling;
import h0.ScreenViewport;

/**
 * Owns a stage and a camera over a 1280x720 world and takes keyboard input after the stage.
 */
public abstract class BaseScreen implements T.r_2, InputProcessor {

    protected int screenWidth;
    public int screenHeight;
    protected float scale;
    protected float scaledWidth;
    protected float scaledHeight;

    protected int state = 0;
    protected final OrthographicCamera camera = new OrthographicCamera();

    protected final h0.a_2 viewport;
    protected GameScreen game;
    protected Stage stage;

    BaseScreen(GameScreen game) {
        viewport = new h0.a_2(1280, 720, camera);
        this.game = game;

        stage = new Stage(new ScreenViewport());
        T.Gdx.input.d(true);

        InputMultiplexer multiplexer = new InputMultiplexer();
        // The stage is added first, so widgets see events before keyUp. Building any screen
        // replaces the global input processor.
        multiplexer.a(stage);
        multiplexer.a(this);
        T.Gdx.input.setInputProcessor(multiplexer);
    }

    @Override
    public void a() {}

    @Override
    public void c(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // Example: 2560x1080 gives min(0.5, 0.667) = 0.5, so the stage is 1280x540 units.
        scale = Math.min(1280f / screenWidth, 720f / screenHeight);
        scaledWidth = screenWidth * scale;
        scaledHeight = screenHeight * scale;
        ((ScreenViewport) stage.getViewport()).setUnitsPerPixel(scale);
        stage.getViewport().update(width, height, true);
        float viewportWidth = viewport.r();
        float viewportHeight = viewport.q();
        Vector2 scaled = Scaling.b.apply(viewportWidth, viewportHeight, width, height);
        int newWidth = Math.round(scaled.b);
        int newHeight = Math.round(scaled.c);

        // Grow the world along the axis the scaled viewport leaves uncovered
        if(newWidth < width) {
            // Example: if the scaled size is 1920x1080 on a 2560x1080 screen, extra = 640 *
            // 720/1080 = 426.67. The world becomes 1706.67 wide and newWidth grows by 640 to 2560.
            float extra = (width - newWidth) * (viewportHeight / (float)newHeight);
            viewportWidth += extra;
            newWidth += Math.round(extra * (newHeight / viewportHeight));
        } else if(newHeight < height) {
            float extra = (height - newHeight) * (viewportWidth / (float)newWidth);
            viewportHeight += extra;
            newHeight += Math.round(extra * (newWidth / viewportWidth));
        }

        viewport.setWorldSize(viewportWidth, viewportHeight);
        // After growth the offsets are zero, apart from rounding.
        viewport.setScreenBounds((width - newWidth) / 2, (height - newHeight) / 2, newWidth, newHeight);
        HdpiUtils.b(viewport.f(), viewport.g(), viewport.e(), viewport.d());

        // Subclasses position the camera and background from this grown size.
        camera.j = viewportWidth;
        camera.k = viewportHeight;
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
        // 4 = back, 111 = escape
        if(keycode == 4 || keycode == 111) {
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

    public void onCommand(String cmd, int param0, int param1) {}

    @Override
    public void m() {

    }

    public void onShow() {

    }

    public void render(float delta) {
        // 16384 = GL_COLOR_BUFFER_BIT
        T.Gdx.g.C(16384);

        stage.act(delta);
        stage.draw();
    }

    public void disposeStage() {
        stage.dispose();
    }

    /**
     * Starts at 0; subclasses change it to report progress.
     */
    public int getState() {
        return state;
    }
}
