/*
 * A scene2d group that stacks its Layout children at one spot when collapsed and spreads them
 * vertically when expanded, animating over 0.2 seconds. act moves progress toward 0.2 or 0 and
 * calls layout on each frame it changes. layout sizes the group to its widest and tallest child
 * and places children along the center column. Only children implementing Layout are measured or
 * moved.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class ExpandableGroup extends WidgetGroup {
    private boolean expanded;
    /**
     * Seconds into the animation, kept within 0..0.2. At 0 the children are stacked; at 0.2 they
     * are fully spread.
     */
    private float progress;

    public void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            this.expanded = expanded;
            layout();
        }
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Example: expanded, progress 0.15 and delta 0.1 give min(0.25, 0.2) = 0.2. The clamp
        // keeps layout from overshooting.
        float value = this.progress;
        if (this.expanded) {
            if (!(value < 0.2f)) {
                return;
            } else {
                value = Math.min(value + delta, 0.2f);
            }
        } else if (!(value > 0.0f)) {
            return;
        } else {
            value = Math.max(value - delta, 0.0f);
        }
        this.progress = value;
        layout();
    }

    @Override
    public float getMaxHeight() {
        // Sum of preferred heights, plus 10 for each Layout child not at index 0. Example: three
        // Layout children of height 40 give 140.
        Array<Actor> children = getChildren();
        float height = 0.0f;
        int count = children.size;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                Actor actor = children.get(i);
                if (actor instanceof Layout) {
                    height += ((Layout) actor).getPrefHeight();
                    if (i != 0) {
                        height += 10.0f;
                    }
                }
            }
        }
        return height;
    }

    @Override
    public float getMinHeight() {
        // Height of the tallest Layout child, which is the span when fully stacked.
        Array<Actor> children = getChildren();
        float height = 0.0f;
        int count = children.size;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                Actor actor = children.get(i);
                if (actor instanceof Layout) {
                    height = Math.max(height, ((Layout) actor).getPrefHeight());
                }
            }
        }
        return height;
    }

    @Override
    public float getPrefHeight() {
        return getMinHeight();
    }

    @Override
    public float getPrefWidth() {
        Array<Actor> children = getChildren();
        float width = 0.0f;
        int count = children.size;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                Actor actor = children.get(i);
                if (actor instanceof Layout) {
                    width = Math.max(width, ((Layout) actor).getPrefWidth());
                }
            }
        }
        return width;
    }

    @Override
    public void layout() {
        float prefWidth = getPrefWidth();
        float prefHeight = getPrefHeight();
        float centerX = prefWidth / 2.0f;
        float minHeight = getMinHeight();
        float maxHeight = getMaxHeight();
        setSize(prefWidth, prefHeight);
        Array<Actor> children = getChildren();
        int count = children.size;
        // With one child or none, nothing is positioned.
        if (count > 1) {
            // children spread apart from stacked to fully expanded as progress goes from 0 to 0.2
            float expandedHeight = minHeight + (((maxHeight - minHeight) * progress) / 0.2f);
            // Example: min 40, max 140, three children and progress 0.1 give expandedHeight 90 and
            // step 25. Children from last to first sit at y 20, -5 and -30.
            float step = (expandedHeight - minHeight) / (count - 1);
            float y = minHeight / 2.0f;
            // Walks from the last child down, so the last child is highest. Non-Layout children
            // take no step.
            for (int i = count - 1; i >= 0; i--) {
                Actor actor = children.get(i);
                if (actor instanceof Layout) {
                    actor.setPosition(centerX, y, Align.center);
                    y -= step;
                }
            }
        }
    }
}
