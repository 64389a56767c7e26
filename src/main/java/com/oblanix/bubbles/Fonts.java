/*
 * Holds the game's shared static resources and creates each one on first use: three sizes of
 * libGDX's default bitmap font, a greyscale sprite shader, the looping music track and a
 * ShapeRenderer. Any font getter creates all three fonts together, and the getters are aliases
 * that each return one of those three instances. The shader, music and renderer are each built the
 * first time their method is called and reused after that. dispose releases whatever exists and
 * nulls every field, so the next getter call builds a fresh object.
 */
package com.oblanix.bubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.scenes.scene2d.Event;

/**
 * Shared fonts, the grey shader of disabled buttons, the music, the shared random, the panels'
 * close event and the debug log. The fonts are libGDX's built-in one at three sizes; each getter
 * name the screens use maps to one of them.
 */
public class Fonts {

    /** Fired by a panel's close button; pooled, so it keeps a public no-argument constructor. */
    public static class CloseEvent extends Event {
    }

    /**
     * One static generator is shared by every caller, so a draw in one place changes the values
     * later draws return elsewhere.
     */
    public static final RandomXS128 rng = new RandomXS128();

    /**
     * These stay null until the first font() call and become null again after dispose. All three
     * are always created together.
     */
    private static BitmapFont smallFont, textFont, titleFont;
    private static Music music;
    private static ShapeRenderer shapes;

    /**
     * The null check looks only at textFont because all three fonts are created in the same block.
     * Sizes 1 and 2 are scaled to 1.5 and 2 times the default glyph size.
     */
    private static BitmapFont font(int size) {
        if (textFont == null) {
            smallFont = new BitmapFont();
            textFont = new BitmapFont();
            textFont.getData().setScale(1.5f);
            titleFont = new BitmapFont();
            titleFont.getData().setScale(2f);
        }
        // Only 0 and 1 are matched exactly, so any other value, such as 5 or -1, returns
        // titleFont.
        return size == 0 ? smallFont : size == 1 ? textFont : titleFont;
    }

    /**
     * Every getter below is an alias for one of the three sizes and returns the same shared
     * instance, so changing the scale through one getter changes it for every getter of that size.
     */
    public static BitmapFont small() { return font(0); }
    public static BitmapFont getSmallFont() { return font(0); }

    public static BitmapFont getFont() { return font(1); }
    public static BitmapFont defaultFont() { return font(1); }
    public static BitmapFont regular() { return font(1); }
    public static BitmapFont getBodyFont() { return font(1); }
    public static BitmapFont bodyFont() { return font(1); }
    public static BitmapFont getTextFont() { return font(1); }
    public static BitmapFont getLabelFont() { return font(1); }
    public static BitmapFont labelFont() { return font(1); }
    public static BitmapFont gameFont() { return font(1); }
    public static BitmapFont getButtonFont() { return font(1); }
    public static BitmapFont getBubbleFont() { return font(1); }
    public static BitmapFont getBonusFont() { return font(1); }

    public static BitmapFont getTitleFont() { return font(2); }
    public static BitmapFont titleFont() { return font(2); }
    public static BitmapFont large() { return font(2); }
    public static BitmapFont getBoldFont() { return font(2); }

    /** The grey tint drawn over disabled buttons. */
    public static class Shaders {
        /**
         * This is null until getDisabledShader first runs and again after Fonts.dispose.
         */
        private static ShaderProgram disabled;

        public static ShaderProgram getDisabledShader() {
            if (disabled == null) {
                // The attribute names come from ShaderProgram and the uniforms are named
                // u_projTrans and u_texture, the names SpriteBatch binds, so a batch can use this
                // program through setShader.
                String vertex = "attribute vec4 " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
                        + "attribute vec4 " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
                        + "attribute vec2 " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
                        + "uniform mat4 u_projTrans;\nvarying vec4 v_color;\nvarying vec2 v_texCoords;\n"
                        + "void main() {\n v_color = " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
                        + " v_color.a = v_color.a * (255.0/254.0);\n"
                        + " v_texCoords = " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
                        + " gl_Position = u_projTrans * " + ShaderProgram.POSITION_ATTRIBUTE + ";\n}\n";
                // Each pixel becomes the weighted luma sum of its tinted colour and keeps its
                // alpha. For example, opaque pure red (1,0,0) comes out as grey 0.299.
                String fragment = "#ifdef GL_ES\nprecision mediump float;\n#endif\n"
                        + "varying vec4 v_color;\nvarying vec2 v_texCoords;\nuniform sampler2D u_texture;\n"
                        + "void main() {\n vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
                        + " float grey = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
                        + " gl_FragColor = vec4(grey, grey, grey, c.a);\n}\n";
                disabled = new ShaderProgram(vertex, fragment);
                // A failed compile is only logged. The program object stays cached and is returned
                // as it is, and it is not rebuilt until dispose clears it.
                if (!disabled.isCompiled()) {
                    log("disabled shader: " + disabled.getLog());
                }
            }
            return disabled;
        }
    }

    /** Starts the looping music if the player has music on. */
    public static void playMusic() {
        // The preference is read on every call. Turning it off later does not stop a track that is
        // already playing; that needs stopMusic.
        if (!Prefs.isMusicEnabled()) {
            return;
        }
        if (music == null) {
            // The track is loaded once and kept, and later calls only resume it.
            music = Gdx.audio.newMusic(Gdx.files.internal("sounds/music.ogg"));
            music.setLooping(true);
        }
        music.play();
    }

    public static void stopMusic() {
        // Before the first playMusic, and after dispose, there is nothing to stop.
        if (music != null) {
            music.stop();
        }
    }

    /**
     * Fills the visible area, given in world units (x, y its bottom-left), with a translucent
     * colour over what is already drawn.
     */
    public static void fillRect(Color color, float x, float y, float width, float height) {
        if (shapes == null) {
            shapes = new ShapeRenderer();
        }
        // The projection maps exactly this rectangle onto the whole viewport, so the filled rect
        // always covers the full current viewport. For example, (0, 0, 480, 800) fills the screen
        // from world 0..480 by 0..800.
        shapes.getProjectionMatrix().setToOrtho2D(x, y, width, height);
        // Blending lets the colour's alpha show the frame beneath. The GL blend state set here
        // stays in effect after the call returns.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(color);
        shapes.rect(x, y, width, height);
        shapes.end();
    }

    /** Debug log; works before Gdx.app exists and from any thread. */
    public static void log(String message) {
        // The message goes to Android's log at debug level under the tag "bubbles".
        android.util.Log.d("bubbles", message);
    }

    /**
     * Each released object is nulled, so a second call does nothing, and later getters create new
     * objects on demand.
     */
    public static void dispose() {
        // The array is built from the current fields, so fonts that were never created are
        // skipped.
        for (BitmapFont f : new BitmapFont[] { smallFont, textFont, titleFont }) {
            if (f != null) {
                f.dispose();
            }
        }
        smallFont = textFont = titleFont = null;
        if (music != null) {
            music.dispose();
            music = null;
        }
        if (shapes != null) {
            shapes.dispose();
            shapes = null;
        }
        // The nested class's private field is reachable here because both classes are in the same
        // top-level class.
        if (Shaders.disabled != null) {
            Shaders.disabled.dispose();
            Shaders.disabled = null;
        }
    }
}
