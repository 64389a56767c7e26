/*
 * Builds a framed slideshow panel for one video entry and reports back through a callback when it
 * ends. The constructor maps the entry's vtype to a numeric type and turns its frame strings into
 * slides. It then shows the first slide. Type 3 (list) entries instead pull in the slides of other
 * video entries, in the order given by the stored video sequence. SlideGroup holds the slide list
 * and the current index. It swaps one picture texture and one cloud texture per slide, and
 * advances on a timer or on button presses. It calls Callback.onDone after the last slide or when
 * close is pressed.
 */
package app.screens;

import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.Fonts;
import com.oblanix.bubbles.ItemDef;
import com.oblanix.bubbles.ItemDef.ItemRef;
import com.oblanix.bubbles.ItemDef.VideoDef;
import com.oblanix.bubbles.Prefs;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import ui.MultiStateImageButton;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;

public class IntroScreen extends ItemRef {

    private final SlideGroup slides;
    private final String defaultPic = "m_pic99.png";

    public IntroScreen(VideoDef videoDef) {
        super(videoDef);

        // The type is computed once here and given to both SlideGroup and loadSlides so that they
        // agree on list handling.
        int type = slideType(videoDef);
        slides = new SlideGroup(videoDef.id, type);
        loadSlides(type, videoDef);
        slides.showSlide();
    }

    private void loadSlides(int type, VideoDef videoDef) {
        Array<String> frames = videoDef.frames;
        // A list entry holds no pictures of its own; its frames are ids of other videos. Each
        // listed video contributes a group of slides, and groups are kept in sequence order rather
        // than frame order.
        if (type == 3) {
            boolean start = false;
            for (String id : Prefs.getVideoSequence()) {
                if (frames.contains(id, false)) {
                    VideoDef vd = (VideoDef) ItemDef.findById(ItemDef.VIDEO, id);
                    int t = slideType(vd);
                    // From the second group on, a default picture with no text and no timer is
                    // inserted first. That text-less slide is the boundary the extra forward and
                    // backward buttons search for.
                    if (start) slides.addSlide(defaultPic, null,0);
                    // Recursion uses the child's own type, so a nested list expands the same way.
                    loadSlides(t, vd);
                    start = true;
                }
            }
        } else {
            for (String frame : frames) {
                // A frame reads "file, textKey, seconds", with the last two parts optional. For
                // example, "a.png, hello, 2.5" becomes a slide showing interface/intro/a.png with
                // the bundle text for "hello" for 2.5 seconds. A bare "a.png" has no caption and
                // waits for a button, because its duration is 0.
                String[] arr = frame.split(",");
                String fname = arr[0].trim();
                String text = (arr.length >= 2) ? arr[1].trim() : null;
                float dura = (arr.length >= 3) ? Float.parseFloat(arr[2].trim()) : 0;
                slides.addSlide(fname, text, dura);
            }
        }
    }

    // slide type: 2 prevideo, 1 start, 3 list, 4 info, 0 anything else
    private int slideType(VideoDef vd) {
        // compareTo is called on the literal, so a null vtype throws NullPointerException rather
        // than falling through to 0.
        return ("prevideo".compareTo(vd.vtype) == 0) ? 2 :
                ("start".compareTo(vd.vtype) == 0) ? 1 :
                        ("list".compareTo(vd.vtype) == 0) ? 3 :
                                ("info".compareTo(vd.vtype) == 0) ? 4 : 0;
    }

    WidgetGroup getActor() {
        return slides;
    }

    void next() {
        slides.advance();
    }

    void setListener(IntroScreen.Callback listener) {
        slides.setListener(listener);
    }

    void setCenter(float x, float y) {
        // getWidth and getHeight are already multiplied by scale, so fitHeight must run first or
        // the group is centred as if it had zero size.
        slides.setPosition(x - slides.getWidth() / 2, y-slides.getHeight() / 2);
    }

    public void fitHeight(float h) {
        slides.fitHeight(h);
    }


    /**
     * Both the view and the click handler for one slideshow, registered as the listener on its own
     * buttons. Slides with text draw a speech cloud at the top. The two cloud images alternate
     * from slide to slide.
     */
    private static class SlideGroup extends WidgetGroup implements EventListener {

        /**
         * The border nine-patch corners are 43 pixels, and the picture is inset by these paddings
         * so it sits inside the frame.
         */
        private final int paddingX;
        private final int paddingY;
        private final String name;
        private final int type;
        /**
         * Stays 0 until fitHeight is called, so the scaled getWidth and getHeight report 0 until
         * then.
         */
        private float scale;
        /**
         * Seconds spent on the current timed slide, carried over between slides.
         */
        private float elapsed;
        private int index;
        private final Array<Slide> slideList = new Array<>(2);
        private final Image borderImage;

        private Texture picture;
        private final Image pictureImage;

        private Texture cloudPicture;
        private final Image cloudImage;
        private final Stack textStack;
        private final Label textLabel;
        private int cloudFrame;
        private final I18NBundle bundle;

        private final MultiStateImageButton closeButton;
        private final MultiStateImageButton forwardButton;
        private MultiStateImageButton extraForwardButton;
        private MultiStateImageButton extraBackwardButton;

        private IntroScreen.Callback listener;

        SlideGroup(String name, int type) {
            this.name = name;
            this.type = type;
            Texture textureSH = Assets.loadTexture("interface/intro/pic0640_border.png");
            textureSH.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            paddingX = 43;
            paddingY = 43;
            borderImage = new Image(new NinePatch(textureSH,43,43,43 ,43));

            pictureImage = new Image();
            cloudImage = new Image();

            textLabel = new Label("",
                    new Label.LabelStyle(Fonts.defaultFont(),
                            Color.BLACK));
            textLabel.setAlignment(Align.center);
            textLabel.setWrap(true);

            closeButton = MultiStateImageButton.createFromOne("interface/controls/close_icon.png");
            closeButton.addListener(this);
            forwardButton = MultiStateImageButton.createFromOne("interface/controls/forward_icon.png");
            forwardButton.addListener(this);

            textStack = new Stack();
            textStack.addActor(cloudImage);
            textStack.addActor(textLabel);

            addActor(borderImage);
            addActor(pictureImage);
            addActor(textStack);
            addActor(closeButton);
            addActor(forwardButton);

            bundle = Assets.mapTextBundle();
        }

        private void addSlide(String path, String text, float duration) {
            slideList.add(new Slide("interface/intro/" + path, text, duration));
        }

        private void showSlide() {
            // Only one picture and one cloud texture are alive at a time. The previous ones are
            // disposed before loading the next slide.
            if (picture != null) {
                picture.dispose();
            }
            if (cloudPicture != null) {
                cloudPicture.dispose();
            }
            Slide iv = slideList.get(index);
            picture = new Texture(Gdx.files.internal(iv.path));
            picture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            pictureImage.setDrawable(new TextureRegionDrawable(new TextureRegion(picture)));

            if (iv.text != null && index < slideList.size) {
                cloudPicture = new Texture(Gdx.files.internal("interface/intro/cloud0"+(cloudFrame+1)+"_big.png"));
                // Alternates between cloud01 and cloud02 on successive captioned slides.
                cloudFrame = (cloudFrame + 1) % 2;
                cloudImage.setDrawable(new TextureRegionDrawable(new TextureRegion(cloudPicture)));

                // The slide text is a key into the map text bundle, not the displayed string.
                textLabel.setText(bundle.get(iv.text));
                textStack.setVisible(true);
            } else {
                textStack.setVisible(false);
            }

            // The size comes from the newly loaded picture plus the border padding on both sides.
            setWidth(getPrefWidth());
            setHeight(getPrefHeight());

            // Forward is shown on every slide but the last, and close only on the last. List
            // slideshows keep close on all slides so the user can leave early.
            if (index < slideList.size - 1) {
                if (type != 3) {
                    removeActor(closeButton);
                }
                addActor(forwardButton);
            } else {
                addActor(closeButton);
                removeActor(forwardButton);
            }

            if (type == 3) {
                if (extraForwardButton == null) {
                    extraForwardButton = MultiStateImageButton.createFromOne("interface/controls/extra_forward_icon.png");
                    extraForwardButton.addListener(this);
                    extraBackwardButton = MultiStateImageButton.createFromOne("interface/controls/extra_backward_icon.png");
                    extraBackwardButton.addListener(this);
                }

                // The extra buttons are only updated on captioned slides. On a text-less separator
                // they keep whatever state the previous slide set.
                if (slideList.get(index).text != null) {
                    // show forward button
                    int i=index, count=slideList.size;
                    // The scan stops just past the first text-less slide at or after index. Extra
                    // forward shows only if that slide is not the last. With captions [T,T,N,T] at
                    // index 0, the scan stops at i=3 < 4, so the button is shown.
                    while (i < count) {
                        if (slideList.get(i++).text == null) {
                            break;
                        }
                    }
                    if (i < count) {
                        addActor(extraForwardButton);
                    } else {
                        removeActor(extraForwardButton);
                    }
                    // show backward button
                    if (index > 0) {
                        addActor(extraBackwardButton);
                    } else {
                        removeActor(extraBackwardButton);
                    }
                }
            }
        }

        private void finish() {
            if (listener != null) {
                // List and info slideshows are not recorded as watched; only the other types call
                // markVideoWatched.
                if ((type != 3) &&
                        (type != 4)) {
                    Prefs.markVideoWatched(name);
                }
                if (extraForwardButton != null) {
                    removeActor(extraForwardButton);
                    removeActor(extraBackwardButton);
                }
                // Textures are released before onDone so the callback may drop or replace this
                // group.
                picture.dispose();
                picture = null;
                if (cloudPicture != null) {
                    cloudPicture.dispose();
                    cloudPicture = null;
                }
                listener.onDone(type, name);
                invalidate();
            }
        }

        void advance() {
            index++;
            // Running past the last slide finishes the show. Otherwise the slide at the new index
            // is loaded.
            if (index >= slideList.size) {
                finish();
            } else {
                showSlide();
            }
        }

        void setListener(IntroScreen.Callback listener) {
            this.listener = listener;
        }

        public void fitHeight(float h) {
            scale = 1;
            // Shrinks only, never enlarges. For a 500-pixel-tall picture, the preferred height is
            // 586. With h=400, scale = 400 / (586 + 43), which is about 0.636. If h is 629 or
            // more, scale stays 1.
            if (h < getPrefHeight() + paddingY) {
                scale = h / (getPrefHeight() + paddingY);
            }
        }

        @Override
        public void act(float delta) {
            if (!isVisible()) return;

            // A hidden group drops its picture in setVisible, so the current slide is reloaded on
            // the first act after showing.
            if (picture == null) showSlide();

            super.act(delta);

            Slide iv = slideList.get(index);
            if (iv.duration > 0) {
                elapsed += delta;
                if (elapsed >= iv.duration) {
                    // Subtracting keeps any overshoot. With a 2-second slide and elapsed at 2.1,
                    // the next slide starts with 0.1 already counted.
                    elapsed -= iv.duration;
                    advance();
                }
            }
        }

        @Override
        public float getHeight() {
            // Both size getters return the laid-out size times scale, which is what layout and
            // setCenter work with.
            return super.getHeight() * scale;
        }

        @Override
        public float getPrefHeight() {
            return (picture != null) ? picture.getHeight() + paddingY*2 : 0;
        }

        @Override
        public float getPrefWidth() {
            return (picture != null) ? picture.getWidth() + paddingX*2 : 0;
        }

        @Override
        public float getWidth() {
            return super.getWidth() * scale;
        }

        @Override
        public boolean handle(Event e) {
            if (e instanceof ChangeListener.ChangeEvent) {
                Actor actor = e.getListenerActor();
                if (actor == closeButton) {
                    finish();
                    return true;
                } else if (actor == forwardButton) {
                    // A manual step resets the timer so the next slide gets its full duration.
                    elapsed = 0;
                    advance();
                    return true;
                } else if (actor == extraForwardButton) {
                    int count = slideList.size;
                    // jump to next group
                    while (index < count - 1 && slideList.get(index).text != null) { index++; }
                    while (index < count - 1 && slideList.get(index).text == null) { index++; }
                    // advance
                    elapsed = 0;
                    showSlide();
                    return true;
                } else if (actor == extraBackwardButton) {
                    // jump to prev group
                    while (index > 0 && slideList.get(index-1).text == null) { index--; }
                    while (index > 0 && slideList.get(index-1).text != null) { index--; }
                    // advance
                    elapsed = 0;
                    showSlide();
                    return true;
                }
            }
            return false;
        }

        @Override
        public void layout() {
            if (picture == null) showSlide();

            float w = getWidth();
            float h = getHeight();

            borderImage.setBounds(0, 0,
                    w, h);

            pictureImage.setBounds(paddingX, paddingY,
                    w - paddingX * 2,
                    h - paddingY * 2);
            pictureImage.validate();

            if (textStack.isVisible()) {
                textLabel.setFontScale(scale);
                // The cloud keeps its image size times scale, centred horizontally and pinned to
                // the top edge. The label font is scaled by the same factor.
                textStack.setBounds((w - cloudImage.getPrefWidth() * scale) / 2,
                        h - cloudImage.getPrefHeight() * scale,
                        cloudImage.getPrefWidth() * scale,
                        cloudImage.getPrefHeight() * scale);
                textStack.validate();
            }

            // The buttons sit on the right border, and the extra pair sits on the bottom edge.
            // They overhang the frame by a sixth of the close button's width.
            float offsetY = closeButton.getWidth() / 6;
            closeButton.setPosition(w - paddingX,
                    h - closeButton.getHeight() + offsetY);
            closeButton.validate();

            forwardButton.setPosition(w - paddingX,
                    (h - closeButton.getHeight()) / 2);
            forwardButton.validate();

            if (extraForwardButton != null) {
                extraForwardButton.setPosition(w - paddingX, -offsetY);
                extraForwardButton.validate();
            }

            if (extraBackwardButton != null) {
                // The backward button is placed left of the left padding by its own width,
                // mirroring the forward button.
                extraBackwardButton.setPosition(paddingX - extraBackwardButton.getPrefWidth(), -offsetY);
                extraBackwardButton.validate();
            }

        }

        @Override
        public void setVisible(boolean visible) {
            if (visible) {
                if (picture == null) showSlide();
            } else {
                // Hiding disposes the picture, and showing again reloads the current slide.
                if (picture != null) picture.dispose();
                picture = null;
                pictureImage.setDrawable(null);
            }
            super.setVisible(visible);
        }

        /**
         * One slide: a full asset path under interface/intro/, an optional bundle key for the
         * caption, and a display time in seconds.
         */
        static class Slide {
            String path;
            String text;
            float duration; // if duration == 0 then it is infinite

            Slide(String path, String text, float duration) {
                this.path = path;
                this.text = text;
                this.duration = duration;
            }
        }
    }

    /**
     * Receives the slideshow's numeric type and its video id once it ends.
     */
    interface Callback {
        void onDone(int type, String name);
    }

}
