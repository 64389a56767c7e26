package app.screens;

import com.oblanix.bubbles.AssetCache;
import com.oblanix.bubbles.GameScreen;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import core.Assets;
import graphics.Texture;
import util.Bundle2;

public class TitleScreen extends BaseScreen {
    private final Image backImage;
    private final Image titleImage;
    private float elapsed;

    public TitleScreen(GameScreen app) {
        super(app);
        Texture imageTexture = new Texture(Assets.TextureFiles.get("interface/title_mammonth_back.png"));
        imageTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        backImage = new Image(imageTexture);
        stage.addActor(backImage);

        // The bundle is marked loaded before the file bundle is read for the title image name.
        Bundle2.setLoaded(true);
        Bundle2 textFile = AssetCache.fileTextBundle();

        imageTexture = new Texture(Assets.TextureFiles.get("interface/" + textFile.get("title")));
        imageTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        titleImage = new Image(imageTexture);
        stage.addActor(titleImage);
    }

    @Override
    public void resize (int width, int height) {
        super.resize(width, height);
        backImage.setPosition((scaledWidth - backImage.getWidth()) / 2,
                (scaledHeight - backImage.getHeight()) / 2);

        // The title keeps the width ratio it has to the back image. With a 600-wide title, a
        // 1200-wide back and an 800-wide screen, it becomes 400 wide, with height kept in
        // proportion.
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
        // Once 3 seconds have passed, state is set to 3 again on every following frame.
        if (elapsed > 3) {
            state = 3;
        }
    }
}
