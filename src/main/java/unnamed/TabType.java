package unnamed;

import java.util.Enumeration;

/**
 * Two shared tab lists; mode chooses which source fills items and index is the cursor kept within
 * it.
 */
public final class TabType {

    public static TabType primary = new TabType();
    public static TabType secondary = new TabType();
    public int mode;
    public int index;
    private ObjectVector items;

    private TabType() {
        items = new ObjectVector(this);
    }

    /**
     * Rebuilds the list from the current bag each time; order follows the Hashtable enumeration,
     * so it can differ between calls.
     */
    public final void refresh() {
        items.clear();
        PlayScene g = Game.scene;
        Enumeration keys = null;
        Entity e = null;
        switch (this.mode) {
            case 0:
                keys = PlayScene.bagItems.keys();
                while (keys.hasMoreElements()) {
                    e = (Entity) PlayScene.bagItems.get(keys.nextElement());
                    // Modes 0, 2 and 3 filter bag entries by kind 0, 4 and 1; a null entry in the
                    // bag would throw here.
                    if (e.getKind() == 0) {
                        items.add(e);
                    }
                }
                break;
            case 7:
                // Equipment slots are added as they are, including null slots, so current() can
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
                keys = PlayScene.itemsByKey.keys();
                while (keys.hasMoreElements()) {
                    e = (Entity) PlayScene.itemsByKey.get(keys.nextElement());
                    System.out.println("g.getkey:" + e.getLevel());
                    items.add(e);
                }
                break;
        }
        clampIndex();
    }

    /**
     * Mode is narrowed through byte, so values outside -128..127 wrap before the switch.
     */
    public final void setMode(int i) {
        this.mode = (byte) i;
        this.index = 0;
        this.refresh();
    }

    /**
     * On an empty list index becomes -1; current() guards this through size(), but itemAt callers
     * must check.
     */
    private void clampIndex() {
        if (index >= this.items.count - 1) {
            index = this.items.count - 1;
        } else if (index < 0) {
            index = 0;
        }
    }

    public final Entity current() {
        if (this.size() > 0) {
            return (Entity) this.items.get(index);
        }
        return null;
    }

    public final int size() {
        return this.items.count;
    }

    public final Entity itemAt(int index) {
        if (index < 0 || index >= this.size()) {
            System.out.println("List.elementAt(index), index illgal,index = " + index);
            return null;
        }
        return (Entity) this.items.get(index);
    }
}
