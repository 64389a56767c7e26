/*
 * Holds a count of one resource item and loads its icon lazily. The copy constructor keeps the
 * subclass when an item is copied, and the display name is the plain id.
 */
package com.oblanix.bubbles;

import com.badlogic.gdx.graphics.Texture;

/**
 * A count of one resource (a {@code type=res} item such as crystal or amber). Its icon is the
 * def's {@code image}, a file under {@code interface/}.
 */
public class ResourceItem extends CostItem {

    public ResourceItem(ItemDef item) {
        super(item);
    }

    public ResourceItem(ItemDef item, int count) {
        super(item, count);
    }

    ResourceItem(ResourceItem inst) {
        super(inst);
    }

    @Override
    public CostItem copy() {
        return new ResourceItem(this);
    }

    @Override
    public Texture getImage() {
        // The texture is loaded once and cached in image. A def that is not a ResourceDef leaves
        // image null and returns null.
        if (image == null && item instanceof ItemDef.ResourceDef) {
            image = Assets.loadTexture("interface/" + ((ItemDef.ResourceDef) item).image);
        }
        return image;
    }

    @Override
    public String getName() {
        return id;
    }
}
