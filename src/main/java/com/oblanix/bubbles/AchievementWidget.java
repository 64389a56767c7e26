/*
 * Builds a carousel card for one achievement: a background, the icon, a row of stars with one
 * filled per claimed level, and the description. While a level remains unclaimed, it adds one of
 * two things: a progress bar with the current value, or a reward prompt once the target is met. It
 * also adds a table that shows the crystal reward. When every level is claimed, a check mark
 * replaces these. All children are built once in the constructor from the achievement's state at
 * that moment, and nothing here refreshes them later. layout places the icon, stars and title
 * downward from the top and the reward parts upward from the bottom.
 */
package com.oblanix.bubbles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

public class AchievementWidget extends ButtonCarousel.CarouselButton {

    /**
     * Keeps its own three drawables and passes nulls to ButtonStyle. updateImage reads these
     * drawables and puts the chosen one on the background image.
     */
    public static class AchievementWidgetStyle extends Button.ButtonStyle {

        Drawable up;
        Drawable down;
        Drawable checked;

        public AchievementWidgetStyle(Drawable up, Drawable down, Drawable checked) {
            super(null, null, null);
            this.up = up;
            this.down = down;
            this.checked = checked;
        }
    }

    private final Image background = new Image();
    private final Image icon = new Image();
    private final Table levelTable; // table of level stars
    private final Label titleLabel;

    private Image levelLine; // empty progress bar
    private int lineOffset; // offset of the 'full' progress bar in respect to the empty one
    private Image progressLine; // full progress bar
    private int lineHeight; // height of the progress bar

    private Label levelLabel; // current progress value shown on the progress bar
    private Label rewardLabel; // label that is shown when reward is ready to be collected
    private Image checkImage; // check box when there are no more levels to claim

    private final Achievement achievement;
    /**
     * Set when the current value has reached the target of the next unclaimed level; updateImage
     * then uses the checked drawable.
     */
    private boolean completed;

    private Table rewardTable;
    private Label costLabel;

    private final float padding;

    public boolean isComplete() {
        return completed;
    }
    public Achievement getAchievement() {
        return achievement;
    }

    @Override
    public Vector2 stageToLocalCoordinates(Vector2 stageCoords) {
        Vector2 coords =  super.stageToLocalCoordinates(stageCoords);
        return coords;
    }

    public AchievementWidget(AchievementWidgetStyle s, Achievement achievement) {
        this.achievement = achievement;

        setLayoutEnabled(true);

        padding = 6;

        int level = achievement.getLevel();
        int maxLevel = achievement.getMaxLevel();

        add(background);

        // Setup the icon
        final Texture icon_texture = Assets.loadTexture(achievement.getIconPath());
        icon_texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.icon.setDrawable(new SpriteDrawable(new Sprite(icon_texture)));
        addActor(icon);

        // Setup the star table
        levelTable = new Table();

        Texture emptyStar = Assets.starMapEmptyTexture();
        Texture yellowStar = Assets.starMapYellowTexture();

        for (int i = 0; i < maxLevel; i++) {
            // Stars for claimed levels are filled: level 2 of 3 gives filled, filled, empty. Only
            // the stars after the first get left padding.
            Cell cell = levelTable.add(new Image(level > i ? yellowStar : emptyStar));
            if (i > 0) {
                cell.padLeft(padding);
            }
        }

        addActor(levelTable);

        // constructing additional widgets
        Color textColor = Color.BLACK;
        titleLabel = new Label(achievement.getDescription(), new Label.LabelStyle(Fonts.small(), textColor));
        titleLabel.setAlignment(1); // centered
        addActor(titleLabel);

        if (level < maxLevel) {
            // you have levels to claim!

            int currentValue = achievement.getCurrentValue();
            int targetValue = achievement.getTarget();

            Actor label;
            // Below the target, a progress bar with the current value is shown. At or above it,
            // the reward prompt is shown and the card counts as completed.
            if (currentValue < targetValue) {
                // show the progress bar
                final Texture placeLineImage = Assets.loadTexture("interface/achievements/line_place.png");
                placeLineImage.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                int placeLineWidth = placeLineImage.getWidth();
                lineHeight = placeLineImage.getHeight();
                levelLine = new Image(placeLineImage);
                addActor(levelLine);

                // The fill bar is created only for a positive value, because its width is
                // proportional to that value.
                if (currentValue > 0) {
                    final Texture levelLineImage = Assets.loadTexture("interface/achievements/line.png");
                    levelLineImage.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    int levelLineWidth = levelLineImage.getWidth();
                    int levelLineHeight = levelLineImage.getHeight();
                    // Centers the narrower fill inside the empty track; for example, widths 220
                    // and 200 give an offset of 10.
                    lineOffset = (placeLineWidth - levelLineWidth)/2;
                    // The fill is cut from the left of the texture with integer math, multiplying
                    // first: width 200, value 3 and target 10 give 600 / 10 = 60 px. Because the
                    // value is below the target, the fill stays narrower than the full texture.
                    progressLine = new Image(new TextureRegion(levelLineImage,
                            levelLineWidth * currentValue/targetValue, levelLineHeight));
                    addActor(progressLine);
                }

                levelLabel = new Label(currentValue + "", new Label.LabelStyle(Fonts.large(),
                        Color.WHITE));
                levelLabel.setAlignment(1);
                // Sized to the track, so the centered text sits over the bar when layout moves the
                // label to the track's position.
                levelLabel.setSize(placeLineWidth, lineHeight);
                label = levelLabel;
            } else {
                completed = true;

                // textColor is reused below, so the cost label takes this color in the
                // reward-ready case and stays black otherwise.
                textColor = new Color(0xFDEB63FF);
                rewardLabel = new Label(Assets.mapTextBundle().get("achievement_take_reward"),
                        new Label.LabelStyle(Fonts.small(), textColor));
                rewardLabel.setAlignment(1);
                label = rewardLabel;
            }
            addActor(label);

            rewardTable = new Table();
            rewardTable.padTop(padding);

            costLabel = new Label(achievement.getReward() + "", new Label.LabelStyle(Fonts.small(), textColor));
            ItemDef resource = ItemDef.findById(32L, "crystal");
            ResourceItem planted = new ResourceItem(resource);
            Image image = new Image(planted.getImage());
            image.setScaling(Scaling.fit);

            float h = costLabel.getPrefHeight();
            // Scales the crystal image to the label's height and keeps its aspect ratio; for
            // example, 64x48 at height 24 gives width 32.
            float w = image.getPrefWidth() * h / image.getPrefHeight();
            rewardTable.add(image).size(w, h);

            rewardTable.add(costLabel).padRight(4);

            addActor(rewardTable);
        } else {
            // display the check mark instead of the reward
            final Texture checkImage = Assets.loadTexture("interface/controls/check_mark.png");
            checkImage.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            this.checkImage = new Image(checkImage);
            addActor(this.checkImage);
        }

        setStyle(s);
    }

    @Override
    public float getPrefHeight() {
        // Adds up the stacked parts from top to bottom. First come the icon, the stars and the
        // title, with padding around the title. Next comes the reward label, or else the track
        // height; lineHeight stays 0 when no track was built. Last comes the reward table or check
        // mark, with bottom padding.
        float h = 0;
        h += icon.getPrefHeight();
        h += levelTable.getPrefHeight();
        h += padding;
        h += titleLabel.getPrefHeight();
        h += padding;
        h += rewardLabel != null ? rewardLabel.getPrefHeight() : lineHeight;
        if (rewardTable != null) {
            h += rewardTable.getPrefHeight();
        } else if (checkImage != null) {
            h += checkImage.getPrefHeight();
        } else {
            return h;
        }

        h += padding;

        return h;
    }

    @Override
    public float getPrefWidth() {
        // Takes the widest of the icon, the title, and the reward table or check mark, then adds
        // padding on both sides.
        float w = icon.getPrefWidth();
        w = Math.max(w, titleLabel.getPrefWidth());
        if (rewardTable != null) {
            w = Math.max(w, rewardTable.getPrefWidth());
        } else if (checkImage != null) {
            w = Math.max(w, checkImage.getPrefWidth());
        }

        w += 2 * padding;

        return w;
    }

    @Override
    public void layout() {
        float w = getWidth();
        float h = getHeight();

        background.setBounds(0, 0, w, h);
        background.validate();

        // The upper parts are stacked downward from the top padding, each centered horizontally.
        // titleBottom records where the title ends.
        float y = h - padding;

        float iconWidth = icon.getPrefWidth();
        float iconHeight = icon.getPrefHeight();

        // icon
        float x = (w - iconWidth) / 2;
        y -= iconHeight;
        icon.setBounds(x, y, iconWidth, iconHeight);
        icon.validate();

        float levelTableWidth = levelTable.getPrefWidth();
        float levelTableHeight = levelTable.getPrefHeight();

        x = (w - levelTableWidth) / 2;
        y -= levelTableHeight;
        levelTable.setBounds(x, y, levelTableWidth, levelTableHeight);
        levelTable.validate();

        float titleLabelWidth = titleLabel.getPrefWidth();
        float titleLabelHeight = titleLabel.getPrefHeight();

        // title
        x = (w - titleLabelWidth) / 2;
        y -= titleLabelHeight;
        titleLabel.setBounds(x, y, titleLabelWidth, titleLabelHeight);
        titleLabel.validate();
        float titleBottom = y;

        // The lower parts are stacked upward from the bottom padding, starting with the reward
        // table.
        y = padding;

        if (rewardTable != null) {
            float rewardTableWidth = rewardTable.getPrefWidth();
            float rewardTableHeight = rewardTable.getPrefHeight();

            // reward table
            x = (w - rewardTableWidth) / 2;
            rewardTable.setBounds(x, y, rewardTableWidth, rewardTableHeight);
            rewardTable.validate();

            // progress or 'take the reward'
            if (levelLine != null) {
                // The empty track sits directly on top of the reward table.
                y += rewardTable.getHeight();
                x = (w - levelLine.getWidth()) / 2;
                levelLine.setPosition(x, y);
                levelLine.validate();

                if (progressLine != null) {
                    // The fill is shifted right by lineOffset and centered vertically inside the
                    // track.
                    progressLine.setPosition(x + lineOffset, y + (lineHeight - progressLine.getHeight())/2);
                    progressLine.validate();
                }

                levelLabel.setPosition(x, y);
            }

            if (rewardLabel != null) {
                // Centered horizontally, with its bottom at the reward table's height.
                rewardLabel.setPosition((w - rewardLabel.getWidth()) / 2, rewardTable.getHeight());
                rewardLabel.validate();
            }
        }

        if (checkImage != null) {
            // centre the check image below the title
            x = (w - checkImage.getPrefWidth()) / 2;
            // Centers the check mark vertically in the space between the bottom edge and the
            // bottom of the title.
            y = (titleBottom - checkImage.getPrefHeight()) / 2;
            checkImage.setPosition(x, y);
            checkImage.validate();
        }
    }

    @Override
    protected void updateImage() {
        AchievementWidgetStyle buttonStyle = (AchievementWidgetStyle) style;
        final Drawable drawable;
        // Pressed takes precedence, then the reward-ready state, then the normal background.
        if (isPressed()) {
            drawable = buttonStyle.down;
        } else if (completed) {
            drawable = buttonStyle.checked;
        } else {
            drawable = buttonStyle.up;
        }

        background.setDrawable(drawable);
    }
}
