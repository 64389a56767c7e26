/*
 * Shows a title splash: a background image plus a title image whose file name comes from the text
 * bundle, both added to the inherited stage. Once more than 3 seconds of render time have passed,
 * the screen sets state to 3. A back press sets state to 1 and reports the press as handled.
 */
package app.screens;

import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.GameScreen;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.I18NBundle;

public class TitleScreen extends BaseScreen {
    private final Image backImage;
    private final Image titleImage;
    private float elapsed;

    public TitleScreen(GameScreen app) {
        super(app);
        Texture imageTexture = Assets.loadTexture("interface/title_mammonth_back.png");
        imageTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        backImage = new Image(imageTexture);
        stage.addActor(backImage);

        // Simple formatting is switched on before the file bundle is read for the title image name.
        I18NBundle.setSimpleFormatter(true);
        I18NBundle textFile = Assets.fileTextBundle();

        imageTexture = Assets.loadTexture("interface/" + textFile.get("title"));
        imageTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        titleImage = new Image(imageTexture);
        stage.addActor(titleImage);
    }

    @Override
    public void resize (int width, int height) {
        super.resize(width, height);
        backImage.setPosition((scaledWidth - backImage.getWidth()) / 2,
                (scaledHeight - backImage.getHeight()) / 2);

        // The title width is scaledWidth times the ratio of the title's natural width to the
        // background width, with the aspect kept. Example: a 400x100 title, an 800-wide background
        // and scaledWidth 1000 give 500x125, centred and 20 below the top.
        float offset = (titleImage.getPrefWidth() / backImage.getWidth());
        titleImage.setSize(scaledWidth * offset, scaledWidth * offset * titleImage.getPrefHeight() / titleImage.getPrefWidth());
        titleImage.setPosition((scaledWidth - titleImage.getWidth()) / 2,
                scaledHeight - titleImage.getHeight() - 20);
    }

    @Override
    protected boolean onBackPressed() {
        state = 1;
        return true;
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        elapsed += delta;
        // elapsed keeps growing, so state is set to 3 again on every frame after the threshold.
        if (elapsed > 3) {
            state = 3;
        }
    }
}
