package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;

/**
 * The level map: the hub the game returns to between levels. It lays out the config's levels
 * through LevelScrollPanel and opens the panels the map offers.
 */
public class GameScreen extends BaseScreen implements EventListener {

    private final SpriteBatch batch = new SpriteBatch();
    private final LevelScrollPanel levels;

    public GameScreen(com.oblanix.bubbles.GameScreen game) {
        super(game);
        levels = new LevelScrollPanel(camera);
        levels.addListener(this);
        stage.addActor(levels);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();
        levels.setBounds(0, 0, scaledWidth, scaledHeight);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(delta);
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        levels.drawItems(batch, camera, 0);
        batch.end();
        stage.draw();
    }

    @Override
    public boolean handle(Event event) {
        return false;
    }

    @Override
    protected boolean onBackPressed() {
        state = 1;
        return true;
    }

    /** Offers the game's own rate panel when the store's review flow could not be shown. */
    public void showRatePanel() {
    }

    /** Called once the store's review flow has finished. */
    public void restartTutorial() {
    }

    @Override
    public void disposeStage() {
        super.disposeStage();
        batch.dispose();
    }
}
