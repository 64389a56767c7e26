/*
 * Runs one bubble-popping level: the player's animal, and sometimes a second one, moves around a
 * framed area and pops bubbles of its own color, or of other colors in invert mode. The
 * constructor reads the level from Prefs.gameContext, parses goals and bonus spawns, picks the
 * level colors and builds the HUD, then opens a help page or the task summary. Each render calls
 * updateGame, which pauses under any label, the open menu or a tooltip, and otherwise spawns
 * bubbles, resolves collisions in passes and checks goals. endLevel grants rewards, and the
 * leftover items then pop one by one.
 */
package app.screens;

import app.game.AnimalTask;
import app.game.BallProjectile;
import app.game.BombProjectile;
import app.game.Bubble;
import app.game.ColorTask;
import app.game.Counter;
import app.game.CubeBurstTask;
import app.game.HealthBar;
import app.game.Indicator;
import app.game.MovingBody;
import app.game.Projectile;
import app.game.Renderable;
import app.game.ScoreTask;
import app.game.Shield;
import app.game.TimeTask;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.oblanix.bubbles.Animal;
import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.Booster;
import com.oblanix.bubbles.CostItem;
import com.oblanix.bubbles.Fonts;
import com.oblanix.bubbles.GameScreen;
import com.oblanix.bubbles.ItemDef;
import com.oblanix.bubbles.Bubble.LevelBubble;
import com.oblanix.bubbles.Prefs;
import com.oblanix.bubbles.ResourceItem;
import com.oblanix.bubbles.TimerButton;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.input.GestureDetector;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector3;

import ui.ExpandableGroup;
import ui.MultiStateImageButton;
import ui.PulseImageButton;
import ui.RotatingImageButton;
import ui.TaggedImageButton;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Minigame screen.
 * @see GameScreen
 */
public class MinigameScreen extends BaseScreen implements EventListener, GestureDetector.GestureListener {
    /** Color tags */
    public static final String[] COLOR_NAMES = new String[] { "blue", "cyan", "green", "magenta", "orange", "red", "black", "white" };
    /** Color values */
    public static final Color[] COLORS = new Color[] { Color.BLUE, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.ORANGE, Color.RED, Color.BLACK, Color.WHITE };

    /** Handle used to draw the scene */
    private final SpriteBatch batch = new SpriteBatch();
    /** Random number generator */
    private final RandomXS128 random = Fonts.rng;
    /** List of spawned bubbles */
    private final Array<MovingBody> bubbles = new Array<MovingBody>(6);
    /** Popped items still being animated */
    private final Array<Renderable> effects = new Array<Renderable>(6);
    /** Animals in the game area */
    private final Array<Shield> animals = new Array<Shield>(6);
    /** Game area obstacles */
    private final Array<Bubble> cubes = new Array<Bubble>(6);
    /** Preloaded sounds */
    private final ObjectMap<String, Sound> sounds = new ObjectMap<String, Sound>(10);
    /** Floating score labels */
    private final Array<Floater> floaters = new Array<Floater>(5);
    /** List of goals to attain */
    private final Array<Indicator> goals = new Array<Indicator>(2);
    /** Animals involved in the game */
    private final Array<String> animalNames = new Array<String>(6);
    /** Bonus items that may be spawned inside bubbles */
    private final ArrayList<Counter> bonusSpawns = new ArrayList<Counter>(10);
    /** Bubbles containing bonus items */
    private final Array<MovingBody> bonusBubbles = new Array<MovingBody>(6);
    /** Flags of the bubble colors already chosen for this level */
    private final boolean[] usedColors = new boolean[6];
    /** Selectable color buttons for each animal */
    private final Array<TaggedImageButton> colorButtons = new Array<TaggedImageButton>(6);
    /** Unprojected point of touch */
    private final Vector3 touchPoint = new Vector3();
    /** Animal used by player */
    private final String playerAnimal;
    /** Points to increase score by when popping a bubble */
    private final int pointsPerHit;
    /** Level number */
    private final int levelNumber;
    /** The number of bubble colors used in the level */
    private int ballsPerColor;
    /** Maximum number of bubbles permitted on-screen */
    private final int maxBubbles;
    /** Size parameter of spawned bubbles */
    private final float bubbleRadius;
    /** Obstacle pattern to apply at start of level */
    private final int patternLevel;
    /** Size parameter of obstacles */
    private final float patternSize;
    /** Game mode */
    private final int gameMode;
    /** Second animal of the level, or {@code null} */
    private final String animalType;
    /** Game background */
    private final Texture background;
    /** Outer frame */
    private final Image frame;
    /** Background sound */
    private Music music;
    /** The list of assigned colors per bubble sequence */
    private Array<Integer> colorIndices;
    /** The index to next color in {@link #colorIndices} to assign to a bubble */
    private int colorCursor;
    /** Color reserved in invert mode, or -1 */
    private int lockedColor;
    /** Animation time so far */
    private float elapsed;
    /** Set when bombs are configured for the level */
    private boolean hasBomb;
    /** Result panel */
    private LevelEndPanel resultDialog;
    /** The timer used to show the result before returning to the selection screen */
    private float timer;
    /** Shows when the game or level is over */
    private boolean finished;
    /** Indicates if the game is still spawning bubbles */
    private boolean spawning = true;
    /** The actors representing the timed bonus items */
    private final Array<TimerButton> hudActors = new Array<TimerButton>();
    /** The table of help messages to display in sequence */
    private String[] helpKeys;
    /** Index of the current help message */
    private int helpIndex;
    /** Explains how the game is played */
    private Label helpLabel;
    /** Setup information */
    private Label taskLabel;
    /** Set while waiting for acknowledgement. Disables player input and pauses game until closed */
    private boolean waitingHelp;
    /** Waiting time to avoid multiple accidental touches */
    private float helpDelay;
    /** Bubble colors related tutorial mode */
    private boolean colorTutorialActive;
    /** Set if showing help after first input */
    private boolean arrowTutorialPending;
    /** Set while the game menu is expanded */
    private boolean hidden;
    /** Help tooltip used to explain some actions */
    private HelpTooltip tutorial;
    /** Interface enlargement factor */
    private float backgroundScale;
    /** Remaining health */
    private int health;
    /** Initial health */
    private int totalHealth;
    /** Tells if the bubbles placement is finished */
    private boolean placed;
    /** Health display */
    private final HealthBar scoreBoard;
    /** Font to use */
    private final BitmapFont font;
    /** Top-right menu */
    private final ExpandableGroup menu;
    /** Menu toggle button */
    private final RotatingImageButton menuButton;
    /** Exit button */
    private final MultiStateImageButton exitButton;
    /** Sound enable button */
    private final MultiStateImageButton soundButton;
    /** Music enable button */
    private final MultiStateImageButton musicButton;
    /** Help button */
    private final MultiStateImageButton helpButton;
    /** Movement controls */
    private PulseImageButton arrowRight, arrowDown, arrowLeft, arrowUp;

    /**
     * Create a new minigame
     *
     * @param game The instance to return to
     */
    public MinigameScreen(GameScreen game) {
        super(game);

        ((InputMultiplexer) Gdx.input.getInputProcessor()).addProcessor(new GestureDetector(this));
        // Prefs.enabled stays false for the whole level; only endLevel sets it back to true, and
        // only for a remaining health ratio of at least 0.9.
        Prefs.enabled = false;
        playerAnimal = Prefs.getCurrentAnimal();
        // Read before loadGoals runs, because each ScoreTask is built with this per-hit value.
        pointsPerHit = Prefs.getOwnedBoostScore();

        // All level parameters come from the shared level context; ballsPerColor is later
        // overwritten in initBalls with the number of colors actually used.
        LevelBubble ref = Prefs.gameContext;
        levelNumber = ref.getLevelNumber();
        ballsPerColor = ref.getBallsPerColor();
        maxBubbles = ref.getMaxBubbles();
        bubbleRadius = ref.getScale();
        patternLevel = ref.getPattern();
        patternSize = ref.getRadiusScale();
        gameMode = ref.getEffect();
        animalType = ref.getIcon();
        // The second animal, when present, is listed first, so initBalls creates its Shield first
        // and placeInitialBubbles puts it nearest frameBottom.
        if (animalType != null) {
            animalNames.add(animalType);
        }
        animalNames.add(playerAnimal);

        background = Assets.loadTexture("main/back02.png");
        Texture panel = Assets.loadTexture("minigame/game_place01.png");
        panel.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The nine-patch borders are a third of the panel texture width on each side; a 96-pixel
        // texture gives 32-pixel corners.
        int rowHeight = panel.getWidth() / 3;
        frame = new Image(new NinePatch(panel, rowHeight, rowHeight, rowHeight, rowHeight));
        // Health is the sum of Animal.getPrice over every animal in the level, so a second animal
        // raises both the starting and the maximum health.
        for (String name : animalNames) {
            Animal animal = Animal.findById(name);
            totalHealth += animal.getPrice();
        }
        health = totalHealth;

        scoreBoard = new HealthBar();
        font = Fonts.gameFont();

        // Goals are parsed first because initBalls reserves the goal colors and loadGoals adds the
        // animal bonus counters; loadSpecialItems sets hasBomb, which selects the bomb help page
        // below.
        loadGoals(ref);
        loadSpecialItems(ref);
        initBalls();

        // Each booster button is always created, wired and kept in hudActors for layout and
        // enabling, but it is only put on the stage once the tutorial_booster preference is set.
        boolean hasTimer = Prefs.getBooleanPref("tutorial_booster");
        for (Booster booster : Booster.loadAll()) {
            TimerButton button = TimerButton.create(booster, colorIndices);

            button.addListener(this);
            hudActors.add(button);
            if (hasTimer) {
                stage.addActor(button);
            }
        }

        menu = new ExpandableGroup();
        menuButton = RotatingImageButton.create( "interface/controls/game_menu_icon.png", "interface/controls/game_menu_icon_pressed.png" );
        menuButton.addListener(this);
        exitButton = MultiStateImageButton.createFromTwo("interface/controls/exit_icon.png", "interface/controls/exit_icon_pressed.png");
        exitButton.addListener(this);
        soundButton = MultiStateImageButton.createFromFour( "interface/controls/sound_icon.png", "interface/controls/sound_icon_pressed.png",
                "interface/controls/sound_off_icon.png", "interface/controls/sound_off_icon_pressed.png" );
        // Checked means off, so the button state is the negation of the stored preference; handle
        // negates it again when writing back.
        soundButton.setChecked(!Prefs.isSoundEnabled());
        soundButton.addListener(this);
        musicButton = MultiStateImageButton.createFromFour( "interface/controls/music_icon.png", "interface/controls/music_icon_pressed.png",
                "interface/controls/music_off_icon.png", "interface/controls/music_off_icon_pressed.png" );
        musicButton.setChecked(!Prefs.isMusicEnabled());
        musicButton.addListener(this);
        helpButton = MultiStateImageButton.createFromTwo("interface/controls/help_icon.png", "interface/controls/help_icon_pressed.png");
        helpButton.addListener(this);
        menu.addActor(helpButton);
        menu.addActor(musicButton);
        menu.addActor(soundButton);
        menu.addActor(exitButton);
        menu.addActor(menuButton);
        stage.addActor(menu);
        // Arrow buttons exist only from level 2 on or when the level is strong; every arrow helper
        // checks arrowRight for null, so a first level that is not strong runs without them.
        if ((ref.getLevelNumber() > 1) || ref.isStrong()) {
            arrowRight = PulseImageButton.create("minigame/arrow_right.png", -1, 0);
            arrowRight.addListener(this);
            stage.addActor(arrowRight);
            arrowDown = PulseImageButton.create("minigame/arrow_down.png", 0, 1);
            arrowDown.addListener(this);
            stage.addActor(arrowDown);
            arrowLeft = PulseImageButton.create("minigame/arrow_left.png", 1, 0);
            arrowLeft.addListener(this);
            stage.addActor(arrowLeft);
            arrowUp = PulseImageButton.create("minigame/arrow_up.png", 0, -1);
            arrowUp.addListener(this);
            stage.addActor(arrowUp);
            setArrowsVisible(false);
        }
        // One opening screen is chosen: the color tutorial for a first level that is not strong,
        // the arrow tutorial for a second one, the bomb page when bombs are configured, otherwise
        // the task summary. The first three set waitingHelp and a one-second helpDelay so an early
        // touch cannot skip the opening page.
        if ((ref.getLevelNumber() == 1) && !ref.isStrong()) {
            waitingHelp = true;
            helpDelay = 1;
            colorTutorialActive = true;
            showHelp("minigame_help1");
        } else if ((ref.getLevelNumber() == 2) && !ref.isStrong()) {
            waitingHelp = true;
            helpDelay = 1;
            // The arrows pulse during the second-level help, and arrowTutorialPending later opens
            // the arrow tooltip after three seconds of play.
            setArrowsActive(true);
            arrowTutorialPending = true;
            showHelp("minigame_help2");
        } else if (hasBomb) {
            waitingHelp = true;
            helpDelay = 1;
            showHelp("minigame_help_bomb");
        } else {
            showTaskInfo();
        }

        // These are the sounds played by popBubble, popCube, the wrong-hit penalty and a won
        // endLevel.
        Assets.preloadSound("bubble_pop.wav");
        Assets.preloadSound("hit_object.wav");
        Assets.preloadSound("victory.mp3");
        Fonts.playMusic();
    }

    /**
     * Sets the inherited screen state to 4; checkFinish and both exit-button paths in handle end
     * the screen through here.
     */
    private void markFinished() {
        state = 4;
    }

    /**
     * Shows the interstitial ad and ends the screen only once timer is past one second after the
     * level ended; earlier calls do nothing.
     */
    private void checkFinish() {
        if (timer > 1) {
            game.showInterstitialAd();
            markFinished();
        }
    }

    /**
     * Pops every projectile of the given color, walking from the end so removals do not shift
     * entries not yet visited.
     */
    private void removeBubblesOfColor(int type) {
        for (int i = bubbles.size - 1; i >= 0; --i) {
            MovingBody bubble = bubbles.get(i);

            if ((bubble.getType() == type) && (bubble instanceof Projectile)) {
                if (popBubble(bubble, i)) {
                    // A bomb pop calls back into this method and may remove several more bubbles,
                    // so the index is clamped to the new last entry; with i = 7 and only 4 bubbles
                    // left, i becomes 3 and the loop continues from there.
                    int j = i;
                    int size = bubbles.size;

                    if (j >= size) {
                        j = size - 1;
                    }
                    i = j;
                }
            }
        }
    }

    /**
     * Linear search over all eight names, black and white included; an unknown name gives -1.
     * compareTo equal to zero is a plain equality test here.
     */
    public static int colorIndex(String name) {
        for (int i = COLOR_NAMES.length - 1; i >= 0; --i) {
            if (COLOR_NAMES[i].compareTo(name) == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Determine a color not overused (e.g. used too often in this level) for the next ball.
     * @return The new color
     */
    private int pickColor() {
        // colorUses counts, per bubble color, the animals and bubbles already carrying it; six
        // slots suffice because level colors are only drawn from the first six.
        int[] colorUses = new int[6];
        // maxCount is the per-color share of the on-screen limit plus one step: with maxBubbles 10
        // and 3 colors it is (10 + 3) / 3 = 4. After initBalls, ballsPerColor holds the level's
        // color count.
        final int maxCount = (maxBubbles + ballsPerColor) / ballsPerColor;

        // In invert mode the reserved color starts at the cap, so the search below passes over it
        // while any other color still has room.
        if (lockedColor != -1) {
            colorUses[lockedColor] = maxCount;
            // Once spawning has stopped at the bubble limit and no animal carries the reserved
            // color, the new bubble takes the color of a random animal instead.
            if (!spawning) {
                boolean lockedInUse = false;

                for (Shield actor : animals) {
                    if (lockedColor == actor.getType()) {
                        lockedInUse = true;
                        break;
                    }
                }
                if (!lockedInUse) {
                    int size = animals.size;
                    return animals.get(size > 1 ? random.nextInt(size) : 0).getType();
                }
            }
        }
        for (Shield actor : animals) {
            colorUses[actor.getType()] += 1;
        }
        for (MovingBody bubble : bubbles) {
            colorUses[bubble.getType()] += 1;
        }
        // Walks colorIndices once from colorCursor, advancing the cursor each step, and returns
        // the first color still below maxCount; the shared cursor makes successive spawns rotate
        // through the colors.
        for (int i = 0; i < colorIndices.size; ++i) {
            int sample = colorIndices.get(colorCursor);

            colorCursor = (colorCursor + 1) % colorIndices.size;
            if (colorUses[sample] < maxCount) {
                return sample;
            }
        }
        // When every color has reached its cap, the next color in the rotation that is not the
        // reserved one is used.
        int sample;
        do {
            sample = colorIndices.get(colorCursor);
            colorCursor = (colorCursor + 1) % colorIndices.size;
        } while (sample == lockedColor);
        return sample;
    }

    /**
     * Choose the bubble colors and create the animals
     */
    private void initBalls() {
        // totalColors is the number of colors available per animal: 6 for one animal, 3 for two.
        // bubbleColors caps the level's requested count by it, and freeColors counts the colors
        // still to choose.
        int totalColors = 6 / animalNames.size;
        final int bubbleColors = Math.min(ballsPerColor, totalColors);
        int freeColors = bubbleColors;

        ballsPerColor = bubbleColors;
        colorIndices = new Array<Integer>(totalColors);
        // Invert mode (gameMode 2) reserves one random color; other modes first reserve each color
        // a goal names, each reservation taking one free slot.
        if (gameMode == 2) {
            lockedColor = random.nextInt(6);
            tryAddColor(colorIndices, lockedColor);
            freeColors -= 1;
        } else {
            lockedColor = -1;
            // include the colors required by the goals
            for (Indicator goal : goals) {
                if (goal.getColorIndex() != -1) {
                    tryAddColor(colorIndices, goal.getColorIndex());
                    freeColors -= 1;
                }
            }
        }
        int colorIndex = 0;
        for (String animal : animalNames) {
            int color;

            // Each animal draws a fresh random color while free slots remain, redrawing until
            // tryAddColor accepts an unused one; otherwise it reuses the reserved colors in order.
            // One animal, 3 colors, invert mode: the reserved color takes a slot, the animal draws
            // a second, and one slot is left for the loop below.
            if (freeColors > 0) {
                do {
                    color = random.nextInt(6);
                } while (!tryAddColor(colorIndices, color));
                freeColors -= 1;
            } else {
                color = colorIndices.get(colorIndex);
                colorIndex += 1;
            }
            animals.add(new Shield(animal, color, random));
        }
        // The remaining slots get distinct random colors; a rejected draw repeats the same step by
        // decrementing i.
        for (int i = 0; i < freeColors; ++i) {
            if (!tryAddColor(colorIndices, random.nextInt(6))) {
                i -= 1;
            }
        }
        // Shuffling sets the rotation order used by pickColor and the left-to-right order of the
        // color buttons.
        colorIndices.shuffle();
        for (Shield animal : animals) {
            // Every animal gets one button per level color, so two animals produce two sets of
            // buttons.
            addColorButtons(colorIndices, animal);
        }
    }

    /**
     * Spawn a new bubble
     */
    private void spawnBubble() {
        // The color is picked before this spawn attempt is known to succeed, so pickColor advances
        // colorCursor even when a later overlap check drops the bubble.
        final int type = pickColor();
        Counter pick = null;
        MovingBody sprite = null;

        // One bonus counter is drawn at random per attempt; an inactive one leaves a plain
        // Projectile. The bomb tag makes a BombProjectile, any other tag a BallProjectile named
        // after it.
        if (bonusSpawns.size() > 0) {
            int pos = random.nextInt(bonusSpawns.size());

            pick = bonusSpawns.get(pos);
            if (pick.isActive()) {
                String name = pick.getName();

                if ("bomb".compareTo(name) == 0) {
                    sprite = new BombProjectile(type, bubbleRadius);
                } else {
                    sprite = new BallProjectile(name, type, bubbleRadius, random);
                }
            } else {
                pick = null;
            }
        }
        if (sprite == null) {
            sprite = new Projectile(type, bubbleRadius);
        }
        float radius = sprite.getRadius();
        // The play area is the frame inset by 28 units on every side, the same inset used by
        // placement and by bouncing in updateGame.
        float frameLeft = frame.getX() + 28;
        float frameBottom = frame.getY() + 28;
        float frameWidth = frame.getWidth() - 56;
        float frameHeight = frame.getHeight() - 56;

        // Speed is uniform between frameWidth / 12 and frameHeight / 8; an inner area of 960 by
        // 960 gives 80 to 120.
        float minSpeed = frameWidth / 12;
        double speed = random.nextFloat() * (frameHeight / 8 - minSpeed) + minSpeed;

        float posX, posY, velX, velY;
        // With a single animal the bubble appears in the left or right third, away from the
        // animal, and moves straight away from it.
        if (animals.size == 1) {
            Shield animal = animals.get(0);
            Vector2 center = animal.getPosition();
            Vector2 vector = animal.getVelocity();

            float third = frameWidth / 3;
            float leftThird = frameLeft + third;
            float rightThird = frameLeft + frameWidth * 2 / 3;
            int leftCount = 0, rightCount = 0;

            // Bubbles are counted per outer third so spawns can be balanced when the animal is
            // central and nearly still.
            for (MovingBody ball1 : bubbles) {
                float x = ball1.getPosition().x;

                if (x <= leftThird) {
                    leftCount += 1;
                } else if (x >= rightThird) {
                    rightCount += 1;
                }
            }
            // choose the other side by default
            boolean spawnLeft = center.x > (frameLeft + frameWidth / 2);

            // For an animal in the middle third the default is replaced: under minSpeed
            // horizontally, the emptier third is used with a coin flip on a tie; otherwise the
            // bubble spawns behind it, on the left when it moves right.
            if ((center.x > leftThird) && (center.x <= rightThird)) {
                if (Math.abs(vector.x) < minSpeed) {
                    if (leftCount == rightCount) {
                        spawnLeft = random.nextBoolean();
                    } else if (leftCount < rightCount) {
                        spawnLeft = true;
                    } else {
                        spawnLeft = false;
                    }
                } else if (vector.x > 0) {
                    spawnLeft = true;
                } else {
                    spawnLeft = false;
                }
            }
            // margin puts the bubble center between radius and a third of the width from the
            // chosen edge, keeping the bubble inside the area horizontally.
            float margin = random.nextFloat() * (third - radius) + radius;

            if (spawnLeft) {
                posX = frameLeft + margin;
            } else {
                posX = frameLeft + frameWidth - margin;
            }
            posY = frameBottom + radius + random.nextFloat() * (frameHeight - radius * 2);
            // The velocity is the unit vector from the animal to the spawn point scaled by speed:
            // a point 30 right and 40 above at speed 100 gets (60, 80).
            double sizeX = posX - center.x, sizeY = posY - center.y;
            double size = Math.sqrt(sizeY * sizeY + sizeX * sizeX);

            velX = (float) (sizeX * speed / size);
            velY = (float) (speed * sizeY / size);
        } else {
            // With several animals the point is random over the whole area, dropped when closer
            // than six radii to any animal, and the velocity is the mean of the
            // away-from-each-animal vectors.
            posX = frameLeft + radius + random.nextFloat() * (frameWidth - radius * 2);
            posY = frameBottom + radius + random.nextFloat() * (frameHeight - radius * 2);
            float velocityX = 0, velocityY = 0;

            for (Shield actor : animals) {
                Vector2 center = actor.getPosition();
                double sizeX = posX - center.x, sizeY = posY - center.y;
                double size = Math.sqrt(sizeY * sizeY + sizeX * sizeX);

                if (size < radius * 6) {
                    return; // avoid overlap
                }
                velocityX += (float) (sizeX * speed / size);
                velocityY += (float) (sizeY * speed / size);
            }
            velY = velocityY / animals.size;
            velX = velocityX / animals.size;
        }
        // gameMode 4 spawns stationary bubbles.
        if (gameMode == 4) {
            sprite.setState(posX, posY, 0, 0);
        } else {
            sprite.setState(posX, posY, velX, velY);
        }
        // Any overlap with a cube, animal or bubble drops the attempt; updateGame tries again on
        // the next tick while the bubble count is under maxBubbles.
        for (Bubble bar : cubes) {
            if (bar.contains(sprite)) {
                return; // avoid overlap
            }
        }
        for (Shield animal : animals) {
            if (animal.overlaps(sprite)) {
                return; // avoid overlap
            }
        }
        for (MovingBody ball : bubbles) {
            if (ball.overlaps(sprite)) {
                return; // avoid overlap
            }
        }
        bubbles.add(sprite);
        // Only a placed bubble uses up its bonus counter: it is linked to the bubble, tracked in
        // bonusBubbles so popBubble can release it, and recorded as used.
        if (pick != null) {
            sprite.setCounter(pick);
            bonusBubbles.add(sprite);
            pick.recordUse();
        }
    }

    /**
     * Show the next help message, or close the help when all were shown.
     */
    private void nextHelpPage() {
        // Any page turn ends the arrow pulse started for the second-level help.
        setArrowsActive(false);
        helpIndex += 1;
        if (helpIndex < helpKeys.length) {
            setArrowsDisabled(true);
            // The arrows show only while the current page is minigame_help2 and stay disabled
            // while further pages follow.
            setArrowsVisible(helpKeys[helpIndex].compareTo("minigame_help2") == 0);
            helpLabel.setText(Assets.mapTextBundle().get(helpKeys[helpIndex]));
            layoutHelpLabel();
        } else {
            // After the last page the arrows are enabled again, the label is dropped and the task
            // summary follows, which keeps the game paused until it is touched.
            setArrowsDisabled(false);
            stage.getRoot().removeActor(helpLabel);
            helpLabel = null;
            waitingHelp = false;
            showTaskInfo();
        }
    }

    /**
     * Collapse the game menu if it is open.
     */
    private void toggleMenuIfPressed() {
        // Passing true also flips the toggle button, since this collapse does not come from the
        // button itself.
        if (menu.isExpanded()) {
            toggleMenu(true);
        }
    }

    /**
     * Close the task information
     */
    private void closeTaskLabel() {
        // Closing the summary lets updateGame run again and re-evaluates the HUD buttons, which
        // updateHudButtons blocks while any label is shown.
        if (taskLabel != null) {
            stage.getRoot().removeActor(taskLabel);
            taskLabel = null;
            updateHudButtons();
            setArrowsVisible(true);
        }
    }

    /**
     * Place an initial set of items in the game area
     */
    private void placeInitialBubbles() {
        // Cubes are placed first, then the animals, all inside the 28-unit inset.
        float frameLeft = frame.getX() + 28;
        float frameBottom = frame.getY() + 28;
        float frameRight = frame.getX() + frame.getWidth() - 28;
        float frameTop = frame.getY() + frame.getHeight() - 28;

        float centerHorizontal = (frameLeft + frameRight) / 2;

        if (patternLevel > 0) {
            placePattern(frameLeft, frameBottom, frameRight, frameTop);
        }

        // Animals stack vertically with equal gaps and shift sideways by an eighth of their height
        // in a random direction. Inner height 600 and two animals 100 tall: freeSpace 400, gap
        // 133.3, first center at frameBottom + 183.3, the second 233.3 higher; with dirX 1 their x
        // values are center - 6.25 and center + 6.25.
        if (animals.size > 0) {
            Vector2 scale = animals.get(0).getSize();
            float freeSpace = frameTop - frameBottom - scale.y * animals.size;
            float textCenter = (freeSpace / (animals.size + 1));
            float posY = frameBottom + textCenter + scale.y / 2;
            float shift = scale.y / 8;
            float dirX = random.nextBoolean() ? 1 : -1;
            float posX = centerHorizontal - (animals.size - 1) * shift * dirX / 2;

            for (Shield animal : animals) {
                animal.setState(posX, posY, 0, 0);
                posX += shift * dirX;
                posY += textCenter + scale.y;
            }
        }
        // colorCursor restarts so the first spawns follow the shuffled order, and placed keeps
        // this from running again.
        colorCursor = 0;
        placed = true;
    }


    /**
     * Place the obstacle pattern of the level
     */
    private void placePattern(float frameLeft, float frameBottom, float frameRight, float frameTop) {
        Bubble sprite;

        // Three layout families: multiples of 4 build from the corners inwards, 10 builds two
        // hollow columns, and all others build two solid columns, each adding cubes as
        // patternLevel grows. Colors walk colorIndices cyclically from a random start.
        if (patternLevel % 4 == 0) {
            int row = Fonts.rng.nextInt(colorIndices.size);
            int color = colorIndices.get(row);

            sprite = new Bubble(color, patternSize);
            float size = sprite.getSize();

            sprite.setPosition(frameLeft, frameBottom);
            cubes.add(sprite);
            row = (row + 1) % colorIndices.size;
            color = colorIndices.get(row);
            sprite = new Bubble(color, patternSize);
            sprite.setPosition(frameRight - size, frameBottom);
            cubes.add(sprite);
            row = (row + 1) % colorIndices.size;
            color = colorIndices.get(row);
            sprite = new Bubble(color, patternSize);
            sprite.setPosition(frameLeft, frameTop - size);
            cubes.add(sprite);
            row = (row + 1) % colorIndices.size;
            color = colorIndices.get(row);
            sprite = new Bubble(color, patternSize);
            sprite.setPosition(frameRight - size, frameTop - size);
            cubes.add(sprite);
            // Above 4, a second cube steps in diagonally from each corner.
            if (patternLevel > 4) {
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(frameLeft + size, frameBottom + size);
                cubes.add(sprite);
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(frameRight - size * 2, frameBottom + size);
                cubes.add(sprite);
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(frameLeft + size, frameTop - size * 2);
                cubes.add(sprite);
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(frameRight - size * 2, frameTop - size * 2);
                cubes.add(sprite);
            }
            // Above 8, cubes sit two steps along the bottom and top edges from each corner.
            if (patternLevel > 8) {
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(frameLeft + size * 2, frameBottom);
                cubes.add(sprite);
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(frameRight - size * 3, frameBottom);
                cubes.add(sprite);
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(frameLeft + size * 2, frameTop - size);
                cubes.add(sprite);
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(frameRight - size * 3, frameTop - size);
                cubes.add(sprite);
            }
            // Above 12, cubes sit two steps up from the bottom corners and two steps down from the
            // top corners.
            if (patternLevel > 12) {
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(frameLeft, frameBottom + size * 2);
                cubes.add(sprite);
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(frameRight - size, frameBottom + size * 2);
                cubes.add(sprite);
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(frameLeft, frameTop - size * 3);
                cubes.add(sprite);
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(frameRight - size, frameTop - size * 3);
                cubes.add(sprite);
            }
            // Levels up to 16 stop here; beyond that an inner cube two steps in from each corner
            // is added, the last one by the shared add after the branch.
            if (patternLevel <= 16) {
                return;
            }
            sprite = new Bubble(color, patternSize);
            sprite.setPosition(frameLeft + size * 2, frameBottom + size * 2);
            cubes.add(sprite);
            row = (row + 1) % colorIndices.size;
            color = colorIndices.get(row);
            sprite = new Bubble(color, patternSize);
            sprite.setPosition(frameRight - size * 3, frameBottom + size * 2);
            cubes.add(sprite);
            row = (row + 1) % colorIndices.size;
            color = colorIndices.get(row);
            sprite = new Bubble(color, patternSize);
            sprite.setPosition(frameLeft + size * 2, frameTop - size * 3);
            cubes.add(sprite);
            row = (row + 1) % colorIndices.size;
            color = colorIndices.get(row);
            sprite = new Bubble(color, patternSize);
            sprite.setPosition(frameRight - size * 3, frameTop - size * 3);
        } else if (patternLevel == 10) {
            // Pattern 10 uses columns near sum / 4 and 3 * sum / 4 of frameLeft + frameRight:
            // three cubes at lowY, midY and highY one step inwards from each, plus cubes one step
            // outwards at lowY and highY. The last cube falls through to the add after the branch.
            float sum = frameLeft + frameRight;
            float threeQuarters = sum * 3 / 4;
            int row = Fonts.rng.nextInt(colorIndices.size);
            int color = colorIndices.get(row);

            sprite = new Bubble(color, patternSize);
            float size = sprite.getSize();
            float half = size / 2;
            float leftX = sum / 4 - half;
            float innerLeftX = leftX + size;
            float midY = (frameBottom + frameTop) / 2 - half;
            float lowY = midY - 2 * size;
            float highY = 2 * size + midY;

            sprite.setPosition(innerLeftX, lowY);
            cubes.add(sprite);
            row = (row + 1) % colorIndices.size;
            color = colorIndices.get(row);
            sprite = new Bubble(color, patternSize);
            sprite.setPosition(innerLeftX, midY);
            cubes.add(sprite);
            row = (row + 1) % colorIndices.size;
            color = colorIndices.get(row);
            sprite = new Bubble(color, patternSize);
            sprite.setPosition(innerLeftX, highY);
            cubes.add(sprite);
            float rightX = threeQuarters - half;
            float innerRightX = rightX - size;

            row = (row + 1) % colorIndices.size;
            color = colorIndices.get(row);
            sprite = new Bubble(color, patternSize);
            sprite.setPosition(innerRightX, lowY);
            cubes.add(sprite);
            row = (row + 1) % colorIndices.size;
            color = colorIndices.get(row);
            sprite = new Bubble(color, patternSize);
            sprite.setPosition(innerRightX, midY);
            cubes.add(sprite);
            row = (row + 1) % colorIndices.size;
            color = colorIndices.get(row);
            sprite = new Bubble(color, patternSize);
            sprite.setPosition(innerRightX, highY);
            cubes.add(sprite);
            row = (row + 1) % colorIndices.size;
            color = colorIndices.get(row);
            sprite = new Bubble(color, patternSize);
            sprite.setPosition(leftX - size, lowY);
            cubes.add(sprite);
            row = (row + 1) % colorIndices.size;
            color = colorIndices.get(row);
            sprite = new Bubble(color, patternSize);
            sprite.setPosition(leftX - size, highY);
            cubes.add(sprite);
            row = (row + 1) % colorIndices.size;
            color = colorIndices.get(row);
            sprite = new Bubble(color, patternSize);
            sprite.setPosition(rightX + size, lowY);
            cubes.add(sprite);
            row = (row + 1) % colorIndices.size;
            color = colorIndices.get(row);
            sprite = new Bubble(color, patternSize);
            sprite.setPosition(rightX + size, highY);
        } else {
            // The remaining levels build solid three-cube columns at leftX and rightX; above 6
            // cubes flank each column on its outer side, 11 adds one centered on the bottom edge,
            // above 10 other than 11 cubes flank the inner side, and above 14 the four corners are
            // filled.
            float sum = frameLeft + frameRight;
            float threeQuarters = 3 * sum / 4;
            int row = Fonts.rng.nextInt(colorIndices.size);
            int color = colorIndices.get(row);

            sprite = new Bubble(color, patternSize);
            float size = sprite.getSize();
            float half = size / 2;
            float leftX = sum / 4 - half;
            float midY = (frameBottom + frameTop) / 2 - half;
            float lowY = midY - size * 2;
            float highY = size * 2 + midY;

            sprite.setPosition(leftX, lowY);
            cubes.add(sprite);
            row = (row + 1) % colorIndices.size;
            color = colorIndices.get(row);
            sprite = new Bubble(color, patternSize);
            sprite.setPosition(leftX, midY);
            cubes.add(sprite);
            row = (row + 1) % colorIndices.size;
            color = colorIndices.get(row);
            sprite = new Bubble(color, patternSize);
            sprite.setPosition(leftX, highY);
            cubes.add(sprite);
            float rightX = threeQuarters - half;

            row = (row + 1) % colorIndices.size;
            color = colorIndices.get(row);
            sprite = new Bubble(color, patternSize);
            sprite.setPosition(rightX, lowY);
            cubes.add(sprite);
            row = (row + 1) % colorIndices.size;
            color = colorIndices.get(row);
            sprite = new Bubble(color, patternSize);
            sprite.setPosition(rightX, midY);
            cubes.add(sprite);
            row = (row + 1) % colorIndices.size;
            color = colorIndices.get(row);
            sprite = new Bubble(color, patternSize);
            sprite.setPosition(rightX, highY);
            cubes.add(sprite);
            if (patternLevel > 6) {
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(leftX - size, midY - size);
                cubes.add(sprite);
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(leftX - size, midY + size);
                cubes.add(sprite);
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(rightX + size, midY - size);
                cubes.add(sprite);
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(rightX + size, midY + size);
                cubes.add(sprite);
            }
            if (patternLevel == 11) {
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition((sum - size) / 2, frameBottom);
                cubes.add(sprite);
            } else if (patternLevel > 10) {
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(leftX + size, midY - size);
                cubes.add(sprite);
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(leftX + size, midY + size);
                cubes.add(sprite);
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(rightX - size, midY - size);
                cubes.add(sprite);
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(rightX - size, midY + size);
                cubes.add(sprite);
            }
            if (patternLevel > 14) {
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(frameLeft, frameBottom);
                cubes.add(sprite);
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(frameRight - size, frameBottom);
                cubes.add(sprite);
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(frameLeft, frameTop - size);
                cubes.add(sprite);
                row = (row + 1) % colorIndices.size;
                color = colorIndices.get(row);
                sprite = new Bubble(color, patternSize);
                sprite.setPosition(frameRight - size, frameTop - size);
                cubes.add(sprite);
            }
            // This branch has already added each of its cubes, so it returns before the shared add
            // below.
            return;
        }
        // Adds the last cube of the corner and pattern 10 layouts, which their branches create but
        // do not add.
        cubes.add(sprite);
    }

    /**
     * Parse the requested bonus items
     * @param ref The current level
     */
    private void loadSpecialItems(LevelBubble ref) {
        // Each entry has the form tag:count with count clamped to 1..9999; only the bomb tag is
        // used here, and an entry without a count or with a non-number is skipped by the catch.
        String[] bonuses = ref.getBombTypes();

        if (bonuses != null) {
            for (String entry : bonuses) {
                String[] values = entry.trim().split(":");
                String tag = values[0].trim();

                try {
                    int count = Math.max(Math.min(Integer.parseInt(values[1].trim()), 9999), 1);

                    if ("bomb".compareTo(tag) == 0) {
                        hasBomb = true;
                        // Bomb counters carry the count first and -1 second, while animal counters
                        // from loadGoals carry 1 first and the goal count second.
                        bonusSpawns.add(new Counter(tag, count, -1));
                    }
                } catch (Exception ignored) {
                    // exception: invalid parameter syntax
                }
            }
        }
    }

    /**
     * Parse the goals to reach
     * @param ref The current level
     */
    private void loadGoals(LevelBubble ref) {
        // Entries are tag:count or tag:count:color with count clamped to 1..9999, and a malformed
        // entry is skipped. score, ball, cube and time map to their own tasks; any other tag is
        // taken as an animal name that becomes both a goal and a bonus spawn.
        String[] tags = ref.getTags();

        if (tags != null) {
            for (String entry : tags) {
                String[] values = entry.trim().split(":");
                String tag = values[0].trim();

                try {
                    int count = Math.max(Math.min(Integer.parseInt(values[1].trim()), 9999), 1);

                    if ("score".compareTo(tag) == 0) {
                        goals.add(new ScoreTask(count, pointsPerHit));
                    } else if ("ball".compareTo(tag) == 0) {
                        // The color stays null when the entry has no third field.
                        String color = null;

                        if (values.length > 2) {
                            color = values[2].trim();
                        }

                        goals.add(new ColorTask(color, count));
                    } else if ("cube".compareTo(tag) == 0) {
                        String color = null;

                        if (values.length > 2) {
                            color = values[2].trim();
                        }
                        goals.add(new CubeBurstTask(color, count));
                    } else if ("time".compareTo(tag) == 0) {
                        goals.add(new TimeTask(count));
                    } else {
                        bonusSpawns.add(new Counter(tag, 1, count));
                        goals.add(new AnimalTask(tag, count));
                    }
                } catch (Exception ignored) {
                    // exception: invalid parameter syntax
                }
            }
        }
    }

    /**
     * Adjust how the instructions are displayed
     */
    private void layoutHelpLabel() {
        Vector3 vec = new Vector3();
        // The footer is the color button row: button width times backgroundScale, plus 20, as in
        // resize. The label is centered in the space above it.
        float footerHeight = colorButtons.get(0).getPrefWidth() * backgroundScale + 20;
        float centerY = (camera.viewportHeight + footerHeight) / 2;

        camera.project(vec.set(0, centerY, 0));
        float minHeight = vec.y;

        stage.getCamera().project(vec.set(0, centerY, 0));

        // Both cameras map the same value to screen space, and the ratio turns camera units into
        // stage units: if camera.project gives 300 and the stage camera gives 600, centerY becomes
        // 150 stage units, which lands on the same screen row.
        centerY = centerY * minHeight / vec.y;
        // Frame values over backgroundScale give stage units, with 30 units of padding on each
        // side.
        helpLabel.setBounds(frame.getX() / backgroundScale + 30, centerY - frame.getHeight() / 2 / backgroundScale, frame.getWidth() / backgroundScale - 60, frame.getHeight() / backgroundScale);
        helpLabel.validate();
    }

    /**
     * Adjust how the instructions are displayed
     */
    private void layoutTaskLabel() {
        // Same geometry as layoutHelpLabel, applied to the task summary; resize repeats both
        // whenever their label exists.
        Vector3 vec = new Vector3();
        float footerHeight = colorButtons.get(0).getPrefWidth() * backgroundScale + 20;
        float centerY = (camera.viewportHeight + footerHeight) / 2;

        camera.project(vec.set(0, centerY, 0));
        float minHeight = vec.y;

        stage.getCamera().project(vec.set(0, centerY, 0));

        centerY = centerY * minHeight / vec.y;
        taskLabel.setBounds(frame.getX() / backgroundScale + 30, centerY - frame.getHeight() / 2 / backgroundScale, frame.getWidth() / backgroundScale - 60, frame.getHeight() / backgroundScale);
        taskLabel.validate();
    }

    /**
     * Show the ending message and finalize the level score
     * @param ok Tell if the level has been reached
     */
    private void endLevel(boolean ok) {
        // The null check makes this run once per level, so rewards and preference changes are
        // never applied twice.
        if (resultDialog == null) {
            if (ok) {
                Assets.playSound("victory.mp3");
            }
            finished = true;
            // levelScore is the remaining health ratio; 18 of 20 gives 0.9.
            float levelScore = (float) health / totalHealth;
            ItemDef amber = ItemDef.findById(ItemDef.RESOURCE, "amber");
            // Amber bonus: base levelNumber / 10 + 4, doubled at 0.9 or more, times 1.5 at 0.7 or
            // more, unchanged at 0.4 or more and halved below; a lost level gets levelNumber / 50
            // + 1. Level 25 gives 12, 9, 6 or 3 on a win and 1 on a loss.
            int bonus = levelNumber / 10 + 4;

            if (!ok) {
                bonus = levelNumber / 50 + 1;
            } else if (levelScore >= 0.9f) {
                bonus *= 2;
            } else if (levelScore >= 0.7f) {
                bonus *= 3;
                bonus /= 2;
            } else if (!(levelScore >= 0.4f)) {
                bonus /= 2;
            }
            // The total owned score then adds that many percent in integer math: owned 50 and
            // bonus 12 give 12 + 600 / 100 = 18.
            bonus = bonus + (Prefs.getTotalOwnedScore()) * bonus / 100;

            Array<CostItem> rewards = new Array<CostItem>();

            rewards.add(new ResourceItem(amber, bonus));
            // A level with a second animal also grants one crystal.
            if (animalType != null) {
                ItemDef crystal = ItemDef.findById(ItemDef.RESOURCE, "crystal");

                rewards.add(new ResourceItem(crystal, 1));
            }
            // The menu is removed and only the exit button stays, moved to the top-right corner;
            // resize keeps placing it there while resultDialog is set.
            stage.getRoot().removeActor(menu);
            stage.addActor(exitButton);
            // With Align.topRight, the button's top-right corner sits 10 units inside
            // the screen corner.
            exitButton.setPosition(scaledWidth - 10, scaledHeight - 10, Align.topRight);
            exitButton.validate();
            for (TaggedImageButton button : colorButtons) {
                stage.getRoot().removeActor(button);
            }
            // Stars use the same health thresholds as the bonus.
            int stars;

            if (!ok) {
                stars = LevelEndPanel.NO_STARS;
            } else if (levelScore >= 0.9f) {
                stars = LevelEndPanel.FULL_SCORE;
            } else if (levelScore >= 0.7f) {
                stars = LevelEndPanel.THREE_STARS;
            } else if (levelScore >= 0.4f) {
                stars = LevelEndPanel.TWO_STARS;
            } else {
                stars = LevelEndPanel.ONE_STAR;
            }
            resultDialog = new LevelEndPanel(stars, rewards);
            resultDialog.addListener(this);
            stage.addActor(resultDialog);
            float infoWidth = resultDialog.getPrefWidth();
            float infoHeight = resultDialog.getPrefHeight();
            resultDialog.setBounds((scaledWidth - infoWidth) / 2, (scaledHeight - infoHeight) / 2, infoWidth, infoHeight);
            resultDialog.validate();
            setArrowsVisible(false);
            // Bubbles stop but stay on screen; clearing animals switches updateGame to the branch
            // that pops the remaining items one by one.
            for (MovingBody bubble : bubbles) {
                bubble.stopMoving();
            }
            animals.clear();
            for (TimerButton button : hudActors) {
                button.stopTimer();
            }
            updateHudButtons();

            Prefs.addAllResources(rewards);

            // Below 0.9 the owned player animal is reduced by the score ratio; at 0.9 or more,
            // Prefs.enabled, cleared in the constructor, is set again.
            if (levelScore < 0.9f) {
                Animal.findById(playerAnimal).reduceOwned(levelScore);
            } else {
                Prefs.enabled = true;
            }
            // Only the first ScoreTask counts toward the stored total score.
            for (Indicator task : goals) {
                if (task instanceof ScoreTask) {
                    int score = ((ScoreTask) task).getProgress();

                    if (score > 0) {
                        Prefs.addScores(score);
                    }
                    break;
                }
            }
            // The stars are stored on the level context before the preferences are written out.
            Prefs.gameContext.setStars(stars);
            Prefs.flushPrefs();
        }
    }

    /**
     * Hide items while the menu is open
     */
    private void markHidden() {
        // Opening the menu hides the boosters and, unless a tutorial page is waiting, replaces
        // play with the task summary, which also pauses updateGame.
        if (!hidden) {
            hidden = true;
            for (TimerButton button : hudActors) {
                button.setVisible(false);
            }
            if (!waitingHelp) {
                setArrowsVisible(false);
                showTaskInfo();
            }
        }
    }

    /**
     * Undoes markHidden: boosters return, help pages opened from the help button are skipped
     * through to the summary, and the summary closes. Pages shown while waitingHelp is set stay
     * until touched through.
     */
    private void resumeGame() {
        if (hidden) {
            for (TimerButton button : hudActors) {
                button.setVisible(true);
            }
            if (!waitingHelp) {
                while (helpLabel != null) {
                    nextHelpPage(); // skip the remaining help pages
                }
            }
            closeTaskLabel();
            hidden = false;
        }
    }

    /**
     * The arrow helpers test only arrowRight, since the constructor creates all four arrows
     * together.
     */
    private void setArrowsVisible(boolean visible) {
        if (arrowRight != null) {
            arrowRight.setVisible(visible);
            arrowDown.setVisible(visible);
            arrowLeft.setVisible(visible);
            arrowUp.setVisible(visible);
        }
    }

    /**
     * Point the tutorial at the color button of the given color and disable the other buttons.
     * @param type Color index of the button to point at
     */
    private void disableColorButtons(int type) {
        // Runs when a bubble of another color first touches an animal in the color tutorial. It
        // opens a tooltip on the button of that color and disables every other color button, plus
        // the menu button in place of the pointed one; clearing colorTutorialActive makes this
        // happen once.
        colorTutorialActive = false;
        for (TaggedImageButton button : colorButtons) {
            Button actor = button;

            if (button.getIndex() == type) {
                tutorial = new HelpTooltip(new ColorButtonTarget(button, camera, stage.getCamera()), "tutorial_color_button", false);
                actor = menuButton;
            }
            actor.setDisabled(true);
        }
    }

    /**
     * Help explanation to show on screen. This also overrides all other displayed information
     * @param keys Keys of the help texts to show in sequence
     */
    private void showHelp(String... keys) {
        // Pages start from the first key and nextHelpPage walks the rest; only the arrow page
        // shows the arrows.
        helpIndex = 0;
        helpKeys = keys;
        helpLabel = new Label("", new Label.LabelStyle(Fonts.labelFont(), Color.BLACK));
        helpLabel.setAlignment(Align.center);
        helpLabel.setWrap(true);
        helpLabel.setText(Assets.mapTextBundle().get(keys[helpIndex]));
        stage.addActor(helpLabel);
        setArrowsVisible(helpKeys[helpIndex].compareTo("minigame_help2") == 0);
        layoutHelpLabel();
        updateHudButtons();
    }

    /**
     * Does nothing while a summary is already shown; otherwise builds the level number, a line for
     * a second animal or for invert mode, then each goal's description, in that order.
     */
    private void showTaskInfo() {
        if (taskLabel == null) {
            setArrowsVisible(false);
            I18NBundle bundle = Assets.mapTextBundle();
            StringBuilder builder = new StringBuilder(bundle.get("level_str"));

            builder.append(" ").append(levelNumber).append("\n");
            if (animals.size > 1) {
                // The line names animalType through its key with _name appended; animals.size
                // exceeds 1 only when animalType is set.
                String text = String.format(bundle.get("minigame_help_second_animal"), bundle.get(animalType + "_name"));

                builder.append(text).append("\n");
            } else if (gameMode == 2) {
                String text = bundle.get("minigame_help_invert_mode");

                builder.append(text).append("\n");
            }
            builder.append("\n");
            builder.append(bundle.get("task_title")).append("\n");
            for (Indicator goal : goals) {
                builder.append(goal.describe(bundle));
            }
            taskLabel = new Label("", new Label.LabelStyle(Fonts.labelFont(), Color.BLACK));
            taskLabel.setAlignment(Align.center);
            taskLabel.setWrap(true);
            taskLabel.setText(builder.toString());
            stage.addActor(taskLabel);
            layoutTaskLabel();
            updateHudButtons();
        }
    }

    /**
     * Expand or collapse the menu buttons
     * @param button Set to also toggle the state of the menu button
     */
    private void toggleMenu(boolean button) {
        // handle passes false for clicks on the menu button, which has already switched its own
        // state; the back key and taps pass true so the button follows the menu.
        if (button) {
            menuButton.toggle();
        }
        if (menu.isExpanded()) {
            menu.setExpanded(false);
            resumeGame();
        } else {
            menu.setExpanded(true);
            markHidden();
        }
    }

    /**
     * Tick the time in this level
     * @param delta Elapsed time in seconds
     */
    private void updateGame(float delta) {
        // Runs every frame, even while paused, before any early return.
        Prefs.updateAnimal(Animal.findById(playerAnimal));

        // An open tooltip freezes the game entirely, including the help delay countdown.
        if (tutorial != null) {
            return;
        }
        // helpDelay is clamped to exactly 0 because the touch handlers compare it with 0.
        if (helpDelay > 0) {
            if ((helpDelay -= delta) < 0) {
                helpDelay = 0;
            }
        }
        // Labels or the open menu pause play; after the level has ended the timer still runs so
        // checkFinish can pass its one-second wait.
        if ((helpLabel != null) || (taskLabel != null) || hidden) {
            if (finished) {
                timer += delta;
            }
            return;
        }
        elapsed += delta;
        // After three seconds of play in the second-level tutorial, a tooltip points at the right
        // arrow, and the other arrows and the menu stay disabled until that arrow is pressed.
        if (arrowTutorialPending && (elapsed > 3)) {
            arrowTutorialPending = false;
            tutorial = new HelpTooltip(new ArrowTarget(arrowRight, camera, stage.getCamera()), "tutorial_arrows", false);
            arrowLeft.setDisabled(true);
            arrowUp.setDisabled(true);
            arrowDown.setDisabled(true);
            menuButton.setDisabled(true);
        }
        // Placement happens on the first tick of actual play, after any opening overlay closes,
        // using the frame bounds set by resize.
        if (!placed) {
            placeInitialBubbles();
        }
        for (int i = floaters.size - 1; i >= 0; --i) {
            Floater sprite = floaters.get(i);

            if (sprite.advance(delta)) {
                floaters.removeIndex(i);
            }
        }

        for (Bubble bar : cubes) {
            bar.update(delta);
        }
        for (MovingBody ball : bubbles) {
            ball.update(delta);
        }
        for (int i = effects.size - 1; i >= 0; --i) {
            Renderable effect = effects.get(i);

            effect.update(delta);
            if (effect.isFinished()) {
                effects.removeIndex(i);
            }
        }
        // animals is empty only after endLevel, so this branch is normal play.
        if (animals.size > 0) {
            // At most one spawn attempt per tick; once the limit is reached spawning stays false,
            // which pickColor reads in invert mode.
            if (bubbles.size < maxBubbles) {
                spawnBubble();
            } else {
                spawning = false;
            }
            for (Shield animal : animals) {
                animal.update(delta);
            }
            updateHudButtons();

            Iterator<MovingBody> elements;
            float frameLeft = frame.getX() + 28;
            float frameBottom = frame.getY() + 28;
            float frameRight = frame.getX() + frame.getWidth() - 28;
            float frameTop = frame.getY() + frame.getHeight() - 28;
            // Collisions are resolved in passes until one changes nothing, capped at twice the
            // bubble count plus 10; 5 bubbles allow 20 passes.
            int iterations = bubbles.size * 2 + 10;
            boolean wrongHit = false;

            do {
                elements = bubbles.iterator();
                boolean modified = false;

                while (elements.hasNext()) {
                    MovingBody first = elements.next();

                    // Every bubble is pushed out of cubes and kept inside the inset frame.
                    for (Bubble bar : cubes) {
                        if (bar.collideWith(first)) {
                            modified = true;
                        }
                    }
                    if (first.bounceInside(frameLeft, frameBottom, frameRight, frameTop)) {
                        modified = true;
                    }
                }
                boolean boosting;

                for (int i = 0; i < animals.size; ++i) {
                    Shield animal = animals.get(i);

                    // boosting is read once per animal, before its collisions.
                    boosting = animal.isBoosting();
                    if (animal.bounceInside(frameLeft, frameBottom, frameRight, frameTop)) {
                        modified = true;
                    }
                    for (int j = cubes.size - 1; j >= 0; --j) {
                        Bubble bar = cubes.get(j);

                        // An animal breaks a cube of its own color, or any cube while boosting;
                        // walking cubes backwards keeps the removal from shifting entries not yet
                        // visited.
                        if (bar.collideWith(animal)) {
                            modified = true;
                            if ((animal.getType() == bar.getType()) || boosting) {
                                popCube(bar, j);
                            }
                        }
                    }
                    for (int j = 0; j < animals.size; ++j) {
                        if (i != j) {
                            MovingBody otherAnimal = animals.get(j);

                            // Two animals of the same color touching, or a boosting one touching
                            // another, pop every bubble of the first animal's color, or every
                            // bubble while boosting.
                            if (animal.collide(otherAnimal)) {
                                modified = true;
                                if ((animal.getType() == otherAnimal.getType()) || boosting) {
                                    int type = animal.getType();

                                    for (int k = bubbles.size - 1; k >= 0; --k) {
                                        MovingBody b = bubbles.get(k);

                                        if (((b.getType() == type) || boosting) && popBubble(b, k)) {
                                            // Clamped as in removeBubblesOfColor, since a bomb may
                                            // remove several entries.
                                            int l = k;
                                            int size = bubbles.size;

                                            if (l >= size) {
                                                l = size - 1;
                                            }
                                            k = l;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // In the color tutorial only matching bubbles collide and pop; a bubble of
                    // another color merely overlapping the animal opens the color-button tooltip
                    // and costs no health.
                    if (colorTutorialActive) {
                        for (int j = bubbles.size - 1; j >= 0; --j) {
                            MovingBody b = bubbles.get(j);

                            if (animal.getType() == b.getType()) {
                                if (b.collide(animal)) {
                                    modified = true;
                                    if (popBubble(b, j)) {
                                        int k = j;
                                        int size = bubbles.size;

                                        if (k >= size) {
                                            k = size - 1;
                                        }
                                        j = k;
                                    }
                                }
                            } else if (b.overlaps(animal)) {
                                disableColorButtons(b.getType());
                            }
                        }
                    } else {
                        for (int j = bubbles.size - 1; j >= 0; --j) {
                            MovingBody b = bubbles.get(j);

                            // Outside the tutorial every bubble collides. Normal modes pop
                            // matching colors, invert mode (gameMode 2) pops the other colors, and
                            // boosting pops all; any other contact is a wrong hit.
                            if (b.collide(animal)) {
                                modified = true;
                                if (((gameMode == 2) && (animal.getType() != b.getType()))
                                        || ((gameMode != 2) && (animal.getType() == b.getType()))
                                        || animal.isBoosting()) {
                                    if (popBubble(b, j)) {
                                        int k = j;
                                        int size = bubbles.size;

                                        if (k >= size) {
                                            k = size - 1;
                                        }
                                        j = k;
                                    }
                                } else {
                                    // Health never drops below zero and is not lost while
                                    // isShielded is set (the shield button starts it through
                                    // startShield). wrongHit is still set while shielded, so the
                                    // goals reset anyway.
                                    if (!animal.isShielded() && (health > 0)) {
                                        animal.startPulse();
                                        health -= 1;
                                        floaters.add(new PenaltyFloater(1, animal.getPosition(), animal.getType()));
                                        Assets.playSound("hit_object.wav");
                                    }
                                    wrongHit = true;
                                }
                            }
                        }
                    }
                }
                // Bubble pairs are separated last, each pair tested once.
                int size = bubbles.size - 1;

                for (int j = 0; j < size; ++j) {
                    MovingBody first = bubbles.get(j);

                    for (int k = j + 1; k < bubbles.size; ++k) {
                        if (first.collide(bubbles.get(k))) {
                            modified = true;
                        }
                    }
                }
                // A tooltip opened in this pass freezes the game at once: no further pass runs.
                if (!modified || (--iterations <= 0) || (tutorial != null)) {
                    break;
                }
            } while (true);
            updateHudButtons();

            // update the goals and check for the end of the level
            boolean won = true;

            // The level is won when every goal is done on this tick; a wrong hit resets the goals
            // only after they are ticked and checked, so this tick's progress still counts toward
            // the win.
            for (Indicator task : goals) {
                task.tick(delta);
                if (!task.isDone()) {
                    won = false;
                }
                if (wrongHit) {
                    task.reset();
                }
            }
            // Zero health ends the level as lost unless every goal finished on the same tick.
            if (won || (health == 0)) {
                endLevel(won);
            }
            return;
        }
        // after the level ended, pop the remaining items one by one
        float previous = timer;

        // One item pops each time timer crosses a multiple of 0.2 s: from 0.39 to 0.41 the fifths
        // go from 1 to 2. Bubbles go first, last in the list first, then cubes.
        timer = previous + delta;
        if (((int) (timer * 5)) != ((int) (previous * 5))) {
            int count;

            if ((count = bubbles.size) > 0) {
                MovingBody toRemove = bubbles.get(count - 1);

                toRemove.reset();
                bubbles.removeIndex(count - 1);
                effects.add(toRemove);
            } else if ((count = cubes.size) > 0) {
                Bubble toPop = cubes.get(count - 1);

                toPop.reset();
                cubes.removeIndex(count - 1);
                effects.add(toPop);
            }
        }
    }

    /**
     * Enable or disable bonus items
     */
    private void updateHudButtons() {
        // Blocked while any label or the result is shown, or once animals are cleared;
        // short-circuiting means animals.get(0) below runs only while an animal exists.
        boolean blocked = !((resultDialog == null) && (helpLabel == null) && (taskLabel == null) && (animals.size != 0));

        for (TimerButton button : hudActors) {
            String tag = button.getItem().id;
            boolean disabled;

            // The health button also waits for lost health, the shield for an unshielded and
            // non-boosting first animal, and every other booster for a non-boosting one; all need
            // a count above zero.
            if ("health".compareTo(tag) == 0) {
                disabled = blocked || (health == totalHealth) || (button.getCount() <= 0);
            } else if ("shield".compareTo(tag) == 0) {
                disabled = blocked || (button.getCount() <= 0) || animals.get(0).isShielded() || animals.get(0).isBoosting();
            } else {
                disabled = blocked || (button.getCount() <= 0) || animals.get(0).isBoosting();
            }
            button.setDisabled(disabled);
        }
    }

    /**
     * Mark the target color in use for this level.
     * @param colorIndices The list of colors in use
     * @param next The requested target color
     * @return {@code true} if the color was selectable
     */
    private boolean tryAddColor(Array<Integer> colorIndices, int next) {
        // usedColors keeps colorIndices free of duplicates for the whole level.
        if (!usedColors[next]) {
            usedColors[next] = true;
            colorIndices.add(next);
            return true;
        }
        return false;
    }

    /**
     * Creates one button per level color for the given animal, loading the animal's own color
     * images; the index and tag let handle set that animal's color.
     */
    private void addColorButtons(Array<Integer> colorIndices, Shield owner) {
        for (Integer index : colorIndices) {
            String tag = COLOR_NAMES[index];
            TaggedImageButton button;

            button = TaggedImageButton.create("minigame/" + owner.getName() + "/" + tag + "_button.png",
                    "minigame/" + owner.getName() + "/" + tag + "_button_action.png");
            button.addListener(this);
            button.setIndex(index);
            button.setTag(owner);
            stage.addActor(button);
            colorButtons.add(button);
        }
    }

    /**
     * Pulsing marks the arrows during the arrow help and stops at the first page turn.
     */
    private void setArrowsActive(boolean active) {
        if (arrowRight != null) {
            arrowRight.setPulsing(active);
            arrowLeft.setPulsing(active);
            arrowDown.setPulsing(active);
            arrowUp.setPulsing(active);
        }
    }

    /**
     * Removes a cube
     * @param cube The cube hit by an animal
     * @param index Index to the cube
     */
    private void popCube(Bubble cube, int index) {
        // Every goal may award points for the cube, and each positive award shows a floater at its
        // center.
        for (Indicator goal : goals) {
            int count = goal.bonusFor(cube);

            if (count > 0) {
                floaters.add(new ScoreFloater(count, cube.getCenter()));
            }
        }
        cube.pop();
        cubes.removeIndex(index);
        effects.add(cube);
        Assets.playSound("bubble_pop.wav");
    }

    /**
     * Removes a bubble
     * @param b Hitting bubble
     * @param index Index to the bubble
     * @return {@code true} if a bomb exploded
     */
    private boolean popBubble(MovingBody b, int index) {
        // The bubble moves to effects first so its pop animation keeps drawing, then the goals
        // count the hit.
        bubbles.removeIndex(index);
        effects.add(b);
        for (Indicator goal : goals) {
            int count = goal.countHit(b);

            if (count > 0) {
                floaters.add(new ScoreFloater(count, b.getPosition()));
            }
        }
        b.pop();
        Assets.playSound("bubble_pop.wav");
        // A bonus bubble releases its counter and leaves bonusBubbles; a bomb also pops every
        // projectile of its color and returns true so the caller clamps its loop index.
        index = bonusBubbles.indexOf(b, true);
        if (index != -1) {
            b.getCounter().release();
            b.setCounter(null);
            bonusBubbles.removeIndex(index);
            if (b instanceof BombProjectile) {
                removeBubblesOfColor(b.getType());
                return true;
            }
        }
        return false;
    }

    /**
     * Same null guard as the other arrow helpers; nextHelpPage uses it to lock the arrows while
     * help pages remain.
     */
    private void setArrowsDisabled(boolean disabled) {
        if (arrowRight != null) {
            arrowLeft.setDisabled(disabled);
            arrowUp.setDisabled(disabled);
            arrowRight.setDisabled(disabled);
            arrowDown.setDisabled(disabled);
        }
    }

    /**
     * Lays out the game layer in camera units and the widgets in stage units (scaledWidth,
     * scaledHeight), then places any open label and the result dialog again.
     */
    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        Vector3 position = camera.position;

        // The camera is centered on its viewport, so world coordinates start at 0 in the
        // bottom-left corner.
        position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, position.z);
        camera.update();
        float backgroundWidth = background.getWidth();
        float backgroundHeight = background.getHeight();

        // backgroundScale makes the background cover the viewport, cropping one axis. 1280 by 720
        // over 1024 by 768 gives max(1.25, 0.9375) = 1.25, so it draws 1280 by 960 with 120 cut at
        // top and bottom.
        backgroundScale = Math.max(camera.viewportWidth / backgroundWidth, camera.viewportHeight / backgroundHeight);
        if (resultDialog == null) {
            menu.layout();
            menu.setPosition(scaledWidth - 10, scaledHeight - 10, Align.topRight);
            menu.validate();
        } else {
            exitButton.setPosition(scaledWidth - 10, scaledHeight - 10, Align.topRight);
            exitButton.validate();
        }
        // Booster buttons stack downwards under the menu toggle, 10 units apart.
        float offset = scaledHeight - menuButton.getPrefHeight() - 30;

        for (TimerButton button : hudActors) {
            button.setPosition(scaledWidth - 20, offset, Align.topRight);
            offset -= (button.getPrefHeight() + 10);
        }
        // Color buttons are treated as square: their preferred width also serves as the row
        // height.
        float buttonWidth = colorButtons.get(0).getPrefWidth();
        float ruleHeight = colorButtons.get(0).getPrefWidth();

        // The frame is inset by the score board width plus 20 on both sides, sits above the scaled
        // color-button row and its 20 margin, and stops 10 below the top.
        offset = scoreBoard.getSize().x + 20;
        float nextY = 20 + ruleHeight * backgroundScale;

        frame.setBounds(offset, nextY, camera.viewportWidth - offset * 2, camera.viewportHeight - nextY - 10);
        if (arrowRight != null) {
            // Arrow positions are in stage units, so the board width is divided by backgroundScale.
            offset = 20 + scoreBoard.getSize().x / backgroundScale + 20;
            nextY = 20 + ruleHeight + 20;
            arrowDown.setPosition(scaledWidth / 2f, nextY, Align.center);
            arrowUp.setPosition(scaledWidth / 2f, scaledHeight - 10 - 20, Align.center);
            arrowRight.setPosition(scaledWidth - offset, (arrowDown.getY() + arrowUp.getY()) / 2, 5);
            arrowLeft.setPosition(offset, (arrowDown.getY() + arrowUp.getY()) / 2, 5);
        }
        // The color buttons are centered with 20 units between them: three buttons 100 wide on a
        // 1280 width start at (1280 - 340) / 2 = 470.
        float xOffset = (scaledWidth - (buttonWidth * colorButtons.size + 20 * (colorButtons.size - 1))) / 2;
        float dropX = buttonWidth + 20;

        for (int i = 0; i < colorButtons.size; ++i) {
            colorButtons.get(i).setPosition(xOffset, 10, Align.bottomLeft);
            xOffset += dropX;
        }
        // The score board sits at the top-left and the goals stack under it, 10 units apart.
        scoreBoard.setPosition(10, camera.viewportHeight - 10);
        float nextTop = camera.viewportHeight - 20 - scoreBoard.getSize().y;

        for (Indicator goal : goals) {
            goal.setPosition(10, nextTop);
            nextTop -= goal.getSize().y + 10;
        }
        if (helpLabel != null) {
            layoutHelpLabel();
        }
        if (taskLabel != null) {
            layoutTaskLabel();
        }
        if (resultDialog != null) {
            float dialogWidth = resultDialog.getPrefWidth();
            float dialogHeight = resultDialog.getPrefHeight();

            resultDialog.setBounds((scaledWidth - dialogWidth) / 2, (scaledHeight - dialogHeight) / 2, dialogWidth, dialogHeight);
            resultDialog.validate();
        }
    }

    /**
     * After the level, touches only try checkFinish. A tooltip consumes the touch unless
     * tutorial.hit returns true; a help page turns only after helpDelay reaches 0; the summary
     * closes unless the menu is open. Otherwise false lets the stage handle the touch.
     */
    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        if (finished) {
            checkFinish();
            return true;
        }

        camera.unproject(touchPoint.set(x, y, 0));
        if (tutorial != null) {
            return !tutorial.hit(touchPoint.x, touchPoint.y, pointer, button);
        } else if (helpLabel != null) {
            if (helpDelay == 0) {
                nextHelpPage();
            }
            return true;
        } else if (taskLabel != null) {
            if (!hidden) {
                closeTaskLabel();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean zoom(float originalDistance, float currentDistance) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer, Vector2 secondPointer) {
        return false;
    }

    @Override
    public void pinchStop() {
    }

    /**
     * A tap outside help collapses an open menu; after the level the tap is consumed.
     */
    @Override
    public boolean tap(float x, float y, int count, int button) {
        if (helpLabel == null) {
            toggleMenuIfPressed();
        }
        return finished;
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    /**
     * Handles change events in priority order: the menu, exit, sound, music and help buttons work
     * at any time; while a help or task label is shown, any other change turns or closes it; only
     * then do arrows, color buttons and boosters act.
     */
    @Override
    public boolean handle(Event event) {
        Actor source = event.getListenerActor();

        if (event instanceof ChangeListener.ChangeEvent) {
            if (source == menuButton) {
                toggleMenu(false);
            } else if ((source == exitButton) && finished) {
                markFinished();
            } else if (source == exitButton) {
                // Leaving mid-level stores the first score task's progress and applies the same
                // animal reduction as endLevel below 0.9, with no rewards.
                for (Indicator task : goals) {
                    if (task instanceof ScoreTask) {
                        int score = ((ScoreTask) task).getProgress();

                        if (score > 0) {
                            Prefs.addScores(score);
                        }
                        break;
                    }
                }
                float levelScore = (float) health / totalHealth;

                if (levelScore < 0.9f) {
                    Animal.findById(playerAnimal).reduceOwned(levelScore);
                    Prefs.flushPrefs();
                }
                markFinished();
            } else if (source == soundButton) {
                if (Prefs.setSoundEnabled(!soundButton.isChecked())) {
                    Assets.playSound("bubble_pop.wav");
                }
            } else if (source == musicButton) {
                if (Prefs.setMusicEnabled(!musicButton.isChecked())) {
                    Fonts.playMusic();
                } else {
                    Fonts.stopMusic();
                }
            } else if (source == helpButton) {
                // The help button is ignored while help is showing. Page count follows progress:
                // one page until map_01 is strong, two until map_03 is, then three.
                if (helpLabel == null) {
                    closeTaskLabel();
                    LevelBubble map1 = (LevelBubble) ItemDef.findRef(ItemDef.LEVEL, "map_01");

                    if (!map1.isStrong()) {
                        showHelp("minigame_help1");
                    } else {
                        LevelBubble map3 = (LevelBubble) ItemDef.findRef(ItemDef.LEVEL, "map_03");

                        if (map3.isStrong()) {
                            showHelp("minigame_help1", "minigame_help2", "minigame_help3");
                            // The third page is the booster tutorial: boosters join later levels.
                            Prefs.setBooleanPref("tutorial_booster", true);
                        } else {
                            showHelp("minigame_help1", "minigame_help2");
                        }
                    }
                }
                return true;
            } else if (helpLabel != null) {
                if (helpDelay == 0) {
                    nextHelpPage();
                }
            } else if (taskLabel != null) {
                if (!hidden) {
                    closeTaskLabel();
                }
            } else if (source instanceof PulseImageButton) {
                arrowTutorialPending = false;
                // Only the animal named playerAnimal is pushed; a second animal moves through
                // collisions alone.
                for (Shield animal : animals) {
                    if (playerAnimal.compareTo(animal.getName()) == 0) {
                        float movementX = 0;
                        float movementY = 0;
                        float xSpeed = frame.getWidth() / 12;

                        // Each arrow pushes by a twelfth of the frame width along one axis: down
                        // gives positive y, up negative y, right negative x and left positive x.
                        // The right arrow also closes the arrow tooltip and re-enables the other
                        // controls.
                        if (source == arrowDown) {
                            movementY = xSpeed;
                        } else if (source == arrowUp) {
                            movementY = -xSpeed;
                        } else if (source == arrowRight) {
                            if ((tutorial != null) && (tutorial.getText().compareTo("tutorial_arrows") == 0)) {
                                arrowLeft.setDisabled(false);
                                arrowUp.setDisabled(false);
                                arrowDown.setDisabled(false);
                                menuButton.setDisabled(false);
                                tutorial = null;
                            }
                            movementX = -xSpeed;
                        } else if (source == arrowLeft) {
                            movementX = xSpeed;
                        } else {
                            continue;
                        }
                        animal.push(movementX, movementY);
                    }
                }
            } else if (source instanceof TaggedImageButton) {
                // A color button sets its tagged animal's color to the button's index and ends the
                // color tutorial, re-enabling all color buttons and the menu if its tooltip is
                // open.
                if (animals.size > 0) {
                    colorTutorialActive = false;
                    if ((tutorial != null) && (tutorial.getText().compareTo("tutorial_color_button") == 0)) {
                        tutorial = null;
                        menuButton.setDisabled(false);
                        for (TaggedImageButton button : colorButtons) {
                            button.setDisabled(false);
                        }
                    }
                    ((TaggedImageButton) source).getTag().setType(((MultiStateImageButton) source).getIndex());
                }
            } else if ((source instanceof TimerButton) && (animals.size > 0)) {
                TimerButton button = (TimerButton) source;

                if (button.getCount() > 0) {
                    String scope = button.getItem().id;

                    // Health adds 10 up to totalHealth; shield and ozverin start their effect on
                    // every animal and a 15-second timer on the button; any other booster pops
                    // every projectile of the color its nextChoice returns.
                    if ("health".compareTo(scope) == 0) {
                        health = Math.min(totalHealth, health + 10);
                    } else if ("shield".compareTo(scope) == 0) {
                        for (Shield animal : animals) {
                            animal.startShield();
                        }
                        button.startTimer(15);
                    } else if ("ozverin".compareTo(scope) == 0) {
                        for (Shield animal : animals) {
                            animal.startBoost();
                        }
                        button.startTimer(15);
                    } else {
                        int type = button.nextChoice();

                        removeBubblesOfColor(type);
                    }
                    button.setCount(1);
                    updateHudButtons();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void disposeStage() {
        // Releases this screen's own sounds, music and batch before the base class disposes the
        // stage.
        for (ObjectMap.Entry<String, Sound> entry : sounds.entries()) {
            entry.value.dispose();
        }
        sounds.clear();
        if (music != null) {
            music.dispose();
            music = null;
        }
        batch.dispose();
        super.disposeStage();
    }

    @Override
    protected boolean onBackPressed() {
        // The back key is swallowed while a tooltip is open; otherwise it finishes after the
        // result wait, or toggles the menu along with its button.
        if (tutorial != null) {
            return true;
        }
        if (finished) {
            checkFinish();
        } else {
            toggleMenu(true);
        }
        return true;
    }

    @Override
    public void render(float delta) {
        // Game state advances before drawing, so each frame shows the updated positions.
        updateGame(delta);
        camera.update();

        float leftEdge = camera.position.x - camera.viewportWidth / 2f;

        SpriteBatch batch = this.batch;

        batch.setProjectionMatrix(camera.combined);
        batch.begin();

        // The background is scaled by backgroundScale and centered, covering the viewport and
        // cropping the overflow equally on both sides.
        float w = this.background.getWidth();
        float h = this.background.getHeight();

        w *= backgroundScale;
        h *= backgroundScale;
        batch.draw(this.background, (camera.viewportWidth - w) / 2, (camera.viewportHeight - h) / 2, w, h);
        frame.draw(batch, 1);
        scoreBoard.draw(batch, leftEdge, health, totalHealth);
        for (Indicator entry : goals) {
            entry.draw(batch, leftEdge);
        }
        // Play items are hidden while a help or task label covers the frame, while floaters hide
        // only when the menu is open.
        if ((helpLabel == null) && (taskLabel == null)) {
            for (Bubble bar : cubes) {
                bar.draw(batch);
            }
            for (Shield animal : animals) {
                animal.draw(batch);
            }
            for (MovingBody ball : bubbles) {
                ball.draw(batch);
            }
            for (Renderable effect : effects) {
                effect.draw(batch);
            }
        }
        if (!hidden) {
            for (Floater sprite : floaters) {
                sprite.draw(batch);
            }
        }
        // The tooltip draws last in the batch, over the game layer; the stage draws after
        // batch.end, over everything.
        if (tutorial != null) {
            tutorial.update(delta);
            tutorial.draw(batch, camera, 1);
        }
        batch.end();

        stage.act(delta);
        stage.draw();
    }

    /**
     * Displays numbered information on-screen to the user
     */
    static class Floater {
        /**
         * Set by each subclass constructor; the base constructor leaves it null.
         */
        Label label;
        float x;
        float y;
        float age;

        Floater(Vector2 center) {
            x = center.x;
            y = center.y;
        }

        /**
         * Rises 20 units per second and reports true once older than 4 seconds, when updateGame
         * removes it.
         */
        boolean advance(float delta) {
            age += delta;
            y += delta * 20;
            if (age > 4) {
                return true;
            } else {
                return false;
            }
        }

        void draw(SpriteBatch batch) {
            label.setPosition(x, y);
            // Alpha fades linearly from 1 to 0 over the 4 seconds, e.g. 0.75 at age 1.
            label.draw(batch, (4 - age) / 4);
        }
    }

    /**
     * Inner, non-static class because it uses the screen's font; shows +count in orange.
     */
    class ScoreFloater extends Floater {
        ScoreFloater(int count, Vector2 center) {
            super(center);
            label = new Label("+" + count, new Label.LabelStyle(font, Color.ORANGE));
            label.setAlignment(Align.center);
        }
    }

    /**
     * Shows -count in the color of the hit animal, looked up in COLORS by its type.
     */
    class PenaltyFloater extends Floater {
        PenaltyFloater(int count, Vector2 center, int type) {
            super(center);
            label = new Label("-" + count, new Label.LabelStyle(font, COLORS[type]));
            label.setAlignment(Align.center);
        }
    }

    /**
     * Tooltip anchor for a color button; the position is recomputed from the button each time it
     * is read.
     */
    class ColorButtonTarget implements HelpTooltip.TooltipAnchor {
        Vector2 anchorPos = new Vector2();
        final Vector3 anchorVec = new Vector3();
        TaggedImageButton button;
        final Vector2 anchorSize;
        final Camera camera;
        final Camera stageCamera;

        ColorButtonTarget(TaggedImageButton button, Camera camera, Camera stageCamera) {
            this.button = button;
            anchorSize = new Vector2(button.getPrefWidth(), button.getPrefHeight());
            this.camera = camera;
            this.stageCamera = stageCamera;
        }

        @Override
        public boolean contains(float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public Vector2 getAnchorSize() {
            return anchorSize;
        }

        @Override
        public Vector2 getAnchorPosition() {
            // Align.center makes the anchor the button center.
            float x = button.getX(Align.center);
            float y = button.getY(Align.center);

            // Stage coordinates become screen pixels, y is flipped from bottom-up to the top-down
            // form that unproject expects, and the game camera maps the result into world units
            // for the tooltip.
            stageCamera.project(anchorVec.set(x, y, 0));
            anchorVec.y = screenHeight - anchorVec.y;
            camera.unproject(anchorVec);
            anchorPos.set(anchorVec.x, anchorVec.y);
            return anchorPos;
        }

        @Override
        public void drawAnchor(SpriteBatch batch, float startX) {
        }
    }

    /**
     * Same anchor math as ColorButtonTarget, applied to an arrow button.
     */
    class ArrowTarget implements HelpTooltip.TooltipAnchor {
        Vector2 anchorPos = new Vector2();
        final Vector3 anchorVec = new Vector3();
        PulseImageButton button;
        final Vector2 anchorSize;
        final Camera camera;
        final Camera stageCamera;

        ArrowTarget(PulseImageButton button, Camera camera, Camera stageCamera) {
            this.button = button;
            anchorSize = new Vector2(button.getPrefWidth(), button.getPrefHeight());
            this.camera = camera;
            this.stageCamera = stageCamera;
        }

        @Override
        public boolean contains(float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public Vector2 getAnchorSize() {
            return anchorSize;
        }

        @Override
        public Vector2 getAnchorPosition() {
            float x = button.getX(Align.center);
            float y = button.getY(Align.center);

            stageCamera.project(anchorVec.set(x, y, 0));
            anchorVec.y = screenHeight - anchorVec.y;
            camera.unproject(anchorVec);
            anchorPos.set(anchorVec.x, anchorVec.y);
            return anchorPos;
        }

        @Override
        public void drawAnchor(SpriteBatch batch, float startX) {
        }
    }
}
