/*
 * Shows a static screen with a wrapped bundle message at the top, a picture scaled to fit beneath
 * it, and an exit button in the top-right corner. A full-screen background is drawn with its own
 * SpriteBatch before the stage. Both the exit button and the back key leave by setting the
 * inherited state to 4.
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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import ui.MultiStateImageButton;
import com.badlogic.gdx.utils.Scaling;

public class UnderConstructionScreen extends BaseScreen implements EventListener {

    private final SpriteBatch batch = new SpriteBatch();
    private final Texture background;
    /**
     * Recomputed on each resize so the background covers the whole viewport.
     */
    private float backgroundScale;

    private final Image picture;
    private final Label message;
    private final MultiStateImageButton exitButton;

    public UnderConstructionScreen(GameScreen game) {
        super(game);
        background = Assets.loadTexture("main/back02.png");

        String messageS = Assets.mapTextBundle().get("under_construction");

        message = new Label("",new Label.LabelStyle(Fonts.defaultFont(), Color.BLACK));
        message.setAlignment(Align.center);
        message.setWrap(true);
        message.setText(messageS);
        stage.addActor(message);

        Texture textureH = Assets.loadTexture("interface/uc_pic.png");
        textureH.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        picture = new Image(textureH);
        picture.setAlign(Align.center);
        picture.setScaling(Scaling.fit);
        stage.addActor(picture);

        exitButton = MultiStateImageButton.createFromTwo(
                "interface/controls/exit_icon.png",
                "interface/controls/exit_icon_pressed.png");
        exitButton.addListener(this);
        stage.addActor(exitButton);

    }

    private void goBack() {
        state = 4;
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        // Centring the camera on half the viewport puts world origin at the bottom-left corner,
        // which the background and stage layout assume.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2,
                camera.position.z);
        camera.update();

        float bw = background.getWidth();
        float bh = background.getHeight();
        // Taking the larger ratio covers the screen and crops the overflow. For an 800x480
        // viewport and a 1024x512 image, scale = max(0.78, 0.9375) = 0.9375, giving 960x480 drawn
        // from x = -80.
        backgroundScale = Math.max(camera.viewportWidth / bw, camera.viewportHeight / bh);

        exitButton.setPosition(scaledWidth - 10, scaledHeight - 10, Align.top | Align.right);
        exitButton.validate();

        // The width must be set before asking for the preferred height, because a wrapped label's
        // height depends on its width.
        message.setWidth(stage.getWidth());
        float h = message.getPrefHeight();
        message.setBounds(0, stage.getHeight() - 10 - h,
                stage.getWidth(), h);

        // The picture takes the band from 10 pixels above the bottom to 20 pixels below the
        // message.
        picture.setBounds(0, 10,
                stage.getWidth(), stage.getHeight() - 30 - h);
        picture.validate();
    }

    @Override
    public boolean handle(Event event) {
        Actor actor = event.getListenerActor();
        if (event instanceof ChangeListener.ChangeEvent) {
            if (actor == exitButton) {
                goBack();
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onBackPressed() {
        goBack();
        return true;
    }

    @Override
    public void render(float delta) {
        // The background is drawn first so the stage actors appear on top of it.
        camera.update();
        batch.setProjectionMatrix(camera.combined);

        batch.begin();

        float lw = background.getWidth() * backgroundScale;
        float lh = background.getHeight() * backgroundScale;

        batch.draw(background,
                (camera.viewportWidth - lw) / 2, (camera.viewportHeight - lh) / 2, lw, lh);

        batch.end();

        stage.act(delta);
        stage.draw();
    }

    @Override
    public void disposeStage() {
        super.disposeStage();
        // The batch belongs to this screen alone and is released together with the stage.
        batch.dispose();
    }

}
