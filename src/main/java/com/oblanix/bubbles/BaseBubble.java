/*
 * Holds a bubble's integer map position; the default hit test never hits, so subclasses override
 * hitTest.
 */
package com.oblanix.bubbles;

public class BaseBubble extends ItemDef.ItemRef {
    int posX;
    int posY;

    public boolean hitTest(float x, float y) {
        return false;
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    BaseBubble(ItemDef _map) {
        super(_map);
    }
}
