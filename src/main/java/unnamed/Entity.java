/*
 * Describes one game object whose kind, held in info[0], picks the GameData tables that give its
 * name, kind, icon and bonus values. create is the entry point: it records the kind and index,
 * then fills values (and baseValues for kind 0) from a table row. Kind 1 draws its name from the
 * local names array and gets its level slot flagged. For kind 0 and kind 2, computeBonus and
 * refresh add level-based bonuses into values, and getBonuses returns that same array.
 */
package unnamed;

public final class Entity {
    /**
     * Slot 3 is written by setSlot and setFlaggedLevel and read by getKey. Slot 4 is the level
     * that refresh reads: create sets it to 1 for kind 0, and setExtra overwrites it. Slot 5 is
     * set to 10 only for kind 0.
     */
    public int[] info = new int[6];//0代表种类；

    //1代表索引<类型索引值>：
    //2代表子索引；
    //3代表等级;
    public int[] baseValues = new int[12];// 12项属性值
    /**
     * For kind 0 this starts as a copy of the same row as baseValues, and for kind 2 as a copy of
     * a levelNeed row. refresh adds to it, so it drifts from baseValues while baseValues stays as
     * created.
     */
    public int[] values = new int[12];// 12项属性值
    /**
     * Each pair holds two indices, and every index is below 8, so all of them fall within the
     * first eight entries of names.
     */
    public static final int[][] combinePairs = {

        {2, 4}, {3, 4}, {4, 7},
        {0, 1}, {0, 5}, {1, 6}, {5, 6}

    };
    /**
     * Kind 1 entities are looked up here by info[1]; getKind reports indices 0 to 7 as kind 1 and
     * later indices as kind 4.
     */
    public static final String[] names = {

        "蛇皮", "毛线", "树枝", "龟壳", "果冻", "狼牙", "熊掌", "熊胆", "生命药剂", "体力药剂", "无敌药剂", "卡片毛毛虫", "卡片狼", "卡片熊", "钥匙",
        "封印之剑", "变身腰带", "火箭靴"

    };
    public static final String[][] descriptions = {

        {"蛇皮：合成材料之一&蛇皮+毛线=蛇皮腰带&蛇皮+狼牙=狼牙护腕"},
        {"毛线：合成材料之一&毛线+蛇皮=蛇皮腰带&毛线+熊掌=恶魔皮靴"},
        {"树枝：合成材料之一&树枝+果冻=生命药剂"},
        {"龟壳：合成材料之一&龟壳+果冻=体力药剂"},
        {"果冻：合成材料之一&合成药剂的必备材料！"},
        {"狼牙：合成材料之一&狼牙+蛇皮=狼牙护腕&狼牙+熊掌=野兽拳套"},
        {"熊掌：合成材料之一&熊掌+毛线=恶魔皮靴&熊掌+狼牙=野兽拳套"},
        {"熊胆：合成材料之一&熊胆+果冻=无敌药水"},
        {"生命药剂：可恢复50%生命&当生命低于30%时自动使用&是否现在使用？"},
        {"体力药剂：可增加50%体力&是否现在使用？"},
        {"无敌药剂：短时间内无敌&是否现在使用？"},
        {"变身卡片：毛毛虫&是否现在使用？"},
        {"变身卡片：狼&是否现在使用？"},
        {"变身卡片：熊&是否现在使用？"},
        {"钥匙：关键物品"},
        {"封印之剑：关键物品"},
        {"是否合成“生命药剂”&成功率80%"},
        {"是否合成“体力药剂”&成功率50%"},
        {"是否合成“无敌药水”&成功率30%"},
        {"已合成“生命药剂”&是否继续合成？"},
        {"已合成“体力药剂”&是否继续合成？"},
        {"已合成“无敌药水”&是否继续合成？"},
        {"很遗憾，合成失败&是否继续合成？"},
        {"所需材料不足"},
        {"蛇皮腰带", "狼牙护腕", "恶魔皮靴", "野兽拳套"},
        {"是否合成“蛇皮腰带”&成功率100%"},
        {"是否合成“狼牙护腕”&成功率100%"},
        {"是否合成“恶魔皮靴”&成功率100%"},
        {"是否合成“野兽拳套”&成功率100%"},
        {"已合成“蛇皮腰带”&当前等级1，生命+50"},
        {"已合成“狼牙护腕”&当前等级1，攻击+10"},
        {"已合成“恶魔皮靴”&当前等级1，防御+10"},
        {"已合成“野兽拳套”&当前等级1，勇气值+2"},
        {"所需材料不足"},
        {"，生命+"},
        {"，攻击+"},
        {"，防御+"},
        {"，勇气值+"},
        {"&是否用材料升级它？&成功率"},
        {"&是否用材料升级它？&成功率"},
        {"&是否用材料升级它？&成功率"},
        {"&是否用材料升级它？&成功率"},
        {"“蛇皮腰带”升级成功&当前等级"},
        {"“狼牙护腕”升级成功&当前等级"},
        {"“恶魔皮靴”升级成功&当前等级"},
        {"“野兽拳套”升级成功&当前等级"},};

    public final int textIndex() {
        return info[1];
    }

    public final int quantity() {
        return info[2];
    }

    /**
     * Any kind other than 0, 1 or 2 gets the same fallback name, so matches treats two such
     * entities as equal.
     */
    public final String getName() {
        switch (info[0]) {
            case 0:
                return GameData.item_Names[info[1]][0];
            case 1:
                return names[info[1]];
            case 2:
                return GameData.name_desc[info[1]][0];
            default:
                return "未命名";
        }
    }

    public final short getKind() {
        switch (info[0]) {
            case 0:
                return GameData.item_SocialsBox[info[1]][3];
            case 1:
                return (short) (info[1] < 8 ? 1 : 4);
            case 2:
                return GameData.item_NameD[info[1]][1];
            default:
                return -1;
        }
    }

    /**
     * Kind 3 yields icon 0 even though getKind returns -1 for the same kind.
     */
    public final short iconId() {
        switch (info[0]) {
            case 0:
                return GameData.item_SocialsBox[info[1]][0];
            case 1:
                return (short) info[1];
            case 2:
                return GameData.item_NameD[info[1]][0];
            case 3:
                return 0;
            default:
                return -1;
        }
    }

    /**
     * For kinds 0 and 2 the caller gets the entity's own values array, so writing into the result
     * changes the entity. Kind 1 gets a GameData row instead.
     */
    public final int[] getBonuses() {
        switch (info[0]) {
            case 0:
                return values;
            case 1:
                return GameData.grpIndex[info[1]];
            case 2:
                return values;
            default:
                return null;
        }
    }

    /**
     * Any negative kind or index returns null. Kinds other than 0, 1 and 2 come back with only
     * info[0] and info[1] set.
     */
    public static final Entity create(int kind, int index) {
        if (index < 0 || kind < 0) {
            return null;
        }
        Entity e = new Entity();
        e.info[0] = kind;
        e.info[1] = index;
        if (e.info[0] == 0) {
            // The source row must hold at least 12 ints, or arraycopy throws.
            System.arraycopy(GameData.dens[e.info[1]], 0, e.baseValues, 0, e.baseValues.length);
            System.arraycopy(GameData.dens[e.info[1]], 0, e.values, 0, e.values.length);
            e.info[4] = 1;

            e.info[5] = 10;
        } else if (e.info[0] == 2) {
            System.arraycopy(GameData.levelNeed[e.info[1]], 0, e.values, 0, e.values.length);
        } else if (e.info[0] == 1) {
            // The index itself is stored as the flagged level, so index 5 gives info[3] = 4096 | 5
            // = 4101.
            e.setFlaggedLevel(index);
        }
        return e;
    }

    public final int getKey() {
        return info[3];
    }

    public static final boolean matches(Entity a, Entity b) {
        return a.getName().equals(b.getName());
    }

    /**
     * Sums a per-level step for every level below lvl. For lvl 4 the count starts at 3: kind 0
     * adds 5·3+5·2+5·1 = 30 to slot 4, kind 1 adds 24 to slot 5, and kind 4 adds 12 to slot 6. lvl
     * 1 or less, or any other kind, gives all zeros.
     */
    public final int[] computeBonus(int lvl) {
        lvl--;
        int bonus[] = new int[12];
        switch (this.getKind()) {
            case 0:
                while (lvl > 0) {
                    bonus[4] += (5 * lvl);
                    lvl--;
                }
                break;
            case 1:
                while (lvl > 0) {
                    bonus[5] += (4 * lvl);
                    lvl--;
                }
                break;
            case 4:
                while (lvl > 0) {
                    bonus[6] += (2 * lvl);
                    lvl--;
                }
        }
        return bonus;
    }

    public final void setSlot(int lvl) {
        info[3] = lvl;
    }

    public final void setFlaggedLevel(int lvl) {
        // Sets bit 12 above the level; the short cast keeps only the low 16 bits of the result.
        info[3] = (short) (1 << 12 | lvl);
    }

    /**
     * Adds on top of the current values rather than recomputing from baseValues, so each extra
     * call adds the same bonus again.
     */
    public final void refresh() {
        int bonus[] = this.computeBonus(info[4]);
        for (int i = 0; i < values.length; i++) {
            values[i] += bonus[i];
        }
    }

    public final void setExtra(short i) {
        info[4] = i;
    }
}
