/*
 * Holds a resource reference with a running count, which subclasses pair with an image and a name;
 * toMergedMap sums counts that share an id.
 */
package com.oblanix.bubbles;

import java.util.HashMap;

import com.badlogic.gdx.utils.Array;

public abstract class CostItem extends ItemDef.ItemRef{

    protected com.badlogic.gdx.graphics.Texture image;
    private int count;

    CostItem(ItemDef item) {
        super(item);
    }

    CostItem(ItemDef item, int count) {
        super(item);
        this.count = count;
    }

    CostItem(CostItem inst) {
        super(inst.item);
        this.image = inst.image;
        this.count = inst.count;
    }

    public abstract CostItem copy();

    public abstract com.badlogic.gdx.graphics.Texture getImage();

    public abstract String getName();

    public void addCount(int val) {
        count+= val;
    }
    public int getCount() {
        return count;
    }

    /**
     * The first cost seen for an id is stored as cost.copy(), and later counts are added into that
     * stored object, so the input entries are not changed; for example gold 3, gold 2 and wood 1
     * give gold 5 and wood 1.
     */
    public static HashMap<String, CostItem> toMergedMap(Array<CostItem> array) {
        HashMap<String, CostItem> map = new HashMap<String, CostItem>();

        for(CostItem cost : array) {
            CostItem orig = map.get(cost.id);
            if(orig != null) {
                orig.addCount(cost.count);
            } else {
                CostItem newCost = cost.copy();
                map.put(cost.id, newCost);
            }
        }

        return map;
    }
}
