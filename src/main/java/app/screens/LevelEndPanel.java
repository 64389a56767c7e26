/*
 * Builds the result panel shown when a level ends: a nine-patch frame and a title image that
 * straddles the frame's top edge. Inside the frame sits a vertical column with either a cup or
 * three stars, a caption, and one icon-and-count pair per reward. The constructor picks its images
 * by comparing state against the star constants and loads them through Assets. updateSize computes
 * the smallest size that fits the content inside the frame borders plus the title overhang. The
 * preferred-size getters call it, and layout then places the title, background and content inside
 * whatever size the panel has.
 */
package app.screens;

import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.CostItem;
import com.oblanix.bubbles.Fonts;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class LevelEndPanel extends WidgetGroup {
    /**
     * For state, 1 to 3 is the number of filled stars, 4 shows the cup instead of stars, and
     * anything below 1 selects the failed title.
     */
    public static int NO_STARS = 0, ONE_STAR = 1, TWO_STARS = 2, THREE_STARS = 3, FULL_SCORE = 4;

    private final NinePatch frame;
    private final Image backgroundImage;
    private final Image titleImage;

    private final VerticalGroup content;

    public LevelEndPanel(int state, Array<CostItem> rewards) {
        Texture tx = Assets.loadTexture("interface/res_place.png");
        tx.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Each border is one third of tx.getWidth(); for example 96 gives 32 on all four sides.
        int frameBorder = tx.getWidth()/3;
        frame = new NinePatch(tx, frameBorder, frameBorder, frameBorder, frameBorder);

        backgroundImage = new Image(new NinePatchDrawable(frame));
        addActor(backgroundImage);

        tx = Assets.loadTexture("minigame/level_end/" +
                Assets.fileTextBundle().get(state >= ONE_STAR ? "txt_level_completed" : "txt_level_failed"));
        tx.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        titleImage = new Image(tx);
        addActor(titleImage);

        content = new VerticalGroup();
        content.center();
        addActor(content);

        // FULL_SCORE replaces the stars with a cup, padded 100 units on each side and 15 above and
        // below.
        if(state == FULL_SCORE) {
            tx = Assets.loadTexture("minigame/level_end/level_end_cup.png");
            Container<Image> image = new Container<Image>(new Image(tx));
            image.pad(15, 100, 15, 100);
            content.addActor(image);
        } else {
            Texture filledStar = Assets.loadTexture("minigame/level_end/level_end_star.png");
            Texture emptyStar = Assets.loadTexture("minigame/level_end/level_end_star_empty.png");

            Table stars = new Table();
            // Each cell is star-sized plus 10 in height; the outer two stars get 10 padding above
            // and the middle one 10 below, so the middle star sits 10 units higher. Empty stars
            // are sized from the filled texture.
            stars.add(new Image(state >= ONE_STAR ? filledStar : emptyStar)).size(filledStar.getWidth(), filledStar.getHeight() + 10).spaceRight(10).padTop(10);
            stars.add(new Image(state >= TWO_STARS ? filledStar : emptyStar)).size(filledStar.getWidth(), filledStar.getHeight() + 10).spaceRight(10).padBottom(10);
            // The third star is filled only on exactly THREE_STARS; FULL_SCORE takes the cup
            // branch instead.
            stars.add(new Image(state == THREE_STARS ? filledStar : emptyStar)).size(filledStar.getWidth(), filledStar.getHeight() + 10).padTop(10);
            stars.padBottom(30);
            content.addActor(stars);
        }

        Label youGotLabel = new Label(Assets.mapTextBundle().get("you_got"), new Label.LabelStyle(Fonts.getLabelFont(), Color.BLACK));
        youGotLabel.setAlignment(Align.center);

        content.addActor(youGotLabel);

        Table rewardsTable = new Table();
        // Each reward adds an icon at its natural size and a count label of the same height, with
        // 30 units before the next pair; an empty rewards array leaves the table empty.
        for (CostItem reward : rewards) {
            Image image = new Image(reward.getImage());
            rewardsTable.add(image).size(image.getWidth(), image.getHeight());
            rewardsTable.add(new Label("" + reward.getCount(), new Label.LabelStyle(Fonts.getLabelFont(), Color.BLACK))).height(image.getHeight()).spaceRight(30);
        }
        content.addActor(rewardsTable);
    }

    public void updateSize() {
        // The width is at least the title's width, so a wide title does not overhang the sides.
        float minWidth = frame.getLeftWidth() + content.getMinWidth() + frame.getRightWidth();
        // Example: with top and bottom borders both 20, content 200 tall and a title 80 tall, the
        // height is 20 + 200 + 40 + 40 = 300.
        float minHeight = frame.getTopHeight() + content.getMinHeight() + Math.max(frame.getBottomHeight(), titleImage.getHeight() / 2);
        // This second half title is the part above the background, since layout stops the
        // background half a title height below the top.
        minHeight += titleImage.getHeight() / 2;
        // Because this calls setSize, reading the preferred size also resizes the panel.
        setSize(Math.max(minWidth, titleImage.getWidth()), minHeight);
    }

    @Override
    public float getPrefHeight() {
        // The preferred size is the computed minimum, recomputed on every call.
        updateSize();
        return getHeight();
    }

    @Override
    public float getPrefWidth() {
        updateSize();
        return getWidth();
    }

    @Override
    public void layout() {
        float width = getWidth();
        float height = getHeight();

        float prefWidth = titleImage.getPrefWidth();
        float prefHeight = titleImage.getPrefHeight();
        // Title at its preferred size, centred and touching the panel's top.
        titleImage.setBounds((width - prefWidth) / 2, height - prefHeight, prefWidth, prefHeight);
        titleImage.validate();

        // The background stops half a title height below the top, so the title's lower half
        // overlaps the frame.
        backgroundImage.setBounds(0, 0, width, height - prefHeight / 2);
        backgroundImage.validate();

        // Content keeps its minimum size, centred horizontally and raised the bottom border from the
        // bottom.
        content.setBounds((width - content.getMinWidth()) / 2, frame.getBottomHeight(),
                content.getMinWidth(), content.getMinHeight());
        content.validate();
    }
}
