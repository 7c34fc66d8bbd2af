/*
 * refresh rebuilds the list from scratch, according to mode: mode 0, 2 and 3 take bag entities
 * whose getKind is 0, 4 and 1 respectively, mode 1 takes every itemsByKey entity, and mode 7 takes
 * the player's equipment slots. Every other mode leaves the list empty. After each rebuild, cursor
 * is pulled back into range, so callers can switch tabs with fill or re-read the current tab with
 * refresh.
 */
package unnamed;

import java.util.Enumeration;

/**
 * Two shared tab lists; mode chooses which source fills items and cursor is the index kept within
 * it.
 */
public final class TabType {

    public static TabType primary = new TabType();
    public static TabType secondary = new TabType();
    public int mode;
    public int cursor;
    private ObjectVector items;

    private TabType() {
        items = new ObjectVector(this);
    }

    public final void refresh() {
        items.clear();
        PlayScene g = Game.player;
        Enumeration keys = null;
        Entity e = null;
        switch (this.mode) {
            case 0:
                keys = PlayScene.bagItems.keys();
                while (keys.hasMoreElements()) {
                    e = (Entity) PlayScene.bagItems.get(keys.nextElement());
                    if (e.getKind() == 0) {
                        items.add(e);
                    }
                }
                break;
            case 7:
                // Equipment slots are added as they are, including null slots, so getSelected() can
                // return null with size above zero.
                for (int i = 0; i < g.equipSlots.length; i++) {
                    items.add(g.equipSlots[i]);
                }
                break;
            case 2:
                keys = PlayScene.bagItems.keys();
                while (keys.hasMoreElements()) {
                    e = (Entity) PlayScene.bagItems.get(keys.nextElement());
                    if (e.getKind() == 4) {
                        items.add(e);
                    }
                }
                break;
            case 3:
                keys = PlayScene.bagItems.keys();
                while (keys.hasMoreElements()) {
                    e = (Entity) PlayScene.bagItems.get(keys.nextElement());
                    if (e.getKind() == 1) {
                        items.add(e);
                    }
                }
                break;
            case 1:
                // Unlike the bag modes, nothing is filtered here, and each entry's key is printed
                // as it is added.
                keys = PlayScene.itemsByKey.keys();
                while (keys.hasMoreElements()) {
                    e = (Entity) PlayScene.itemsByKey.get(keys.nextElement());
                    System.out.println("g.getkey:" + e.getKey());
                    items.add(e);
                }
                break;
        }
        clampIndex();
    }

    public final void fill(int i) {
        // The byte cast wraps values outside -128 to 127, so fill(300) sets mode 44, which refresh
        // treats as an empty tab.
        this.mode = (byte) i;
        this.cursor = 0;
        this.refresh();
    }

    /**
     * On an empty list cursor becomes -1; getSelected() guards this through count(), but get callers
     * must check.
     */
    private void clampIndex() {
        // With 5 items, a cursor of 7 becomes 4 and a cursor of -3 becomes 0. A cursor already on
        // the last index is simply reassigned to itself.
        if (cursor >= this.items.count - 1) {
            cursor = this.items.count - 1;
        } else if (cursor < 0) {
            cursor = 0;
        }
    }

    public final Entity getSelected() {
        if (this.count() > 0) {
            return (Entity) this.items.get(cursor);
        }
        return null;
    }

    public final int count() {
        return this.items.count;
    }

    /**
     * Out-of-range indices print a message and return null instead of throwing.
     */
    public final Entity get(int index) {
        if (index < 0 || index >= this.count()) {
            System.out.println("List.elementAt(index), index illgal,index = " + index);
            return null;
        }
        return (Entity) this.items.get(index);
    }
}
