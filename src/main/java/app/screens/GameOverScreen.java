/*
 * Shows the game-over message, an illustration and an exit button over a background that covers
 * the whole world, and signals that it is finished by setting state to 4. The constructor loads
 * the assets and adds the label, picture and button to the inherited stage. After the base class
 * has sized the stage and world, resize centres the camera, works out the background scale and
 * lays the stage actors out from the top down. Pressing the exit button and pressing Back or
 * Escape end the screen the same way, and disposeStage also frees the sprite batch.
 */
package app.screens;

import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.Fonts;
import com.oblanix.bubbles.GameScreen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import ui.MultiStateImageButton;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

public class GameOverScreen extends BaseScreen implements EventListener {

    private final SpriteBatch batch = new SpriteBatch();
    private final Texture backgroundTexture;
    private float backgroundScale;
    private final Label gameOverLabel;
    private final MultiStateImageButton exitButton;
    private final Image picture;

    public GameOverScreen(GameScreen game) {
        super(game);

        backgroundTexture = Assets.loadTexture("main/back02.png");

        String message = Assets.mapTextBundle().get("game_over_text");
        gameOverLabel = new Label("", new Label.LabelStyle(Fonts.getLabelFont(), Color.BLACK));
        gameOverLabel.setAlignment(Align.center);
        // Wrapping makes the label's preferred height depend on its width, which resize relies on.
        gameOverLabel.setWrap(true);
        gameOverLabel.setText(message);
        stage.addActor(gameOverLabel);

        Texture pictureTexture = Assets.loadTexture("interface/uc_pic.png");
        // Linear filtering keeps the picture smooth when Scaling.fit resizes it to the space
        // resize gives it.
        pictureTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        picture = new Image(pictureTexture);
        picture.setAlign(Align.center);
        picture.setScaling(Scaling.fit);
        stage.addActor(picture);

        exitButton = MultiStateImageButton.createFromTwo("interface/controls/exit_icon.png",
                "interface/controls/exit_icon_pressed.png");
        // This screen is the button's listener; handle picks out its change events.
        exitButton.addListener(this);
        stage.addActor(exitButton);
    }

    private void markFinished() {
        state = 4;
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        // Centres the camera on the world size set in super.resize, so the world origin is the
        // bottom-left corner for render.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, camera.position.z);
        camera.update();

        float backgroundWidth = backgroundTexture.getWidth();
        float backgroundHeight = backgroundTexture.getHeight();
        // Taking the larger ratio makes the texture cover the whole world, cropped along one axis.
        // Example: a 2048×1024 texture in a 1706.7×720 world gives max(0.833, 0.703) = 0.833, so
        // it is drawn at about 1706.7×853.
        backgroundScale = Math.max(camera.viewportWidth / backgroundWidth, camera.viewportHeight / backgroundHeight);

        // scaledWidth and scaledHeight are the stage's size, so this pins the button's top-right
        // corner 10 units in from the stage's top-right corner.
        exitButton.setPosition(scaledWidth - 10, scaledHeight - 10, Align.topRight);
        exitButton.validate();

        // The width must be set before getPrefHeight so the wrapped height is measured at the full
        // stage width.
        gameOverLabel.setWidth(stage.getWidth());
        float labelHeight = gameOverLabel.getPrefHeight();
        gameOverLabel.setBounds(0, stage.getHeight() - 10 - labelHeight, stage.getWidth(), labelHeight);

        // The picture takes the remaining height: 10 below it, then the picture, a 10 gap, the
        // label and 10 above, which together add up to the stage height.
        picture.setBounds(0, 10, stage.getWidth(), stage.getHeight() - 30 - labelHeight);
        picture.validate();
    }

    @Override
    public boolean handle(Event event) {
        Actor target = event.getListenerActor();
        // Only a change event from the exit button ends the screen; every other event is left
        // unhandled.
        if(event instanceof ChangeListener.ChangeEvent) {
            if(target == exitButton) {
                markFinished();
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onBackPressed() {
        markFinished();
        return true;
    }

    @Override
    public void render(float delta) {
        camera.update();
        // The background is drawn with this camera's projection first, and the stage then draws
        // with its own camera, so the controls appear on top.
        batch.setProjectionMatrix(camera.combined);

        batch.begin();
        float bgWidth = backgroundScale * backgroundTexture.getWidth();
        float bgHeight = backgroundScale * backgroundTexture.getHeight();
        // Centring the scaled texture splits the overflow evenly, so equal amounts are cropped
        // from opposite edges.
        batch.draw(backgroundTexture, (camera.viewportWidth - bgWidth)/2, (camera.viewportHeight - bgHeight)/2, bgWidth, bgHeight);
        batch.end();

        // Stage controls
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void disposeStage() {
        super.disposeStage();
        batch.dispose();
    }

}
