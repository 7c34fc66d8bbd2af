package unnamed;

import java.io.DataInputStream;

/**
 * One entry per id, loaded from a binary table into recipeTable: the quests of the quest board
 * (Chapter) and of the quest log. Battle.reset calls loadTable; the "RAII" record keeps status.
 */
public final class RecipeTable
{
    public static RecipeTable[] recipeTable = new RecipeTable[127];
    public short id;
    public byte kind;
    public String title;
    public String description;
    public String acceptText;
    public String completeText;
    public short rewardType1;
    public short rewardValue1;
    public short rewardType2;
    public short rewardValue2;
    public short itemId;
    public short itemCount;
    public short equipId;
    public short equipCount;
    /** 0 not accepted, 1 accepted, 99 goal met (set by map events), 100 handed in. */
    public int status;
    
    public RecipeTable()
    {
        // -32768 marks a reward slot as absent. The counts and values stay 0, and kind -1 means
        // none until loaded.
        rewardType1 = -32768;
        rewardType2 = -32768;
        itemId = -32768;
        equipId = -32768;
        kind = -1;
    }

    public final static void loadTable(DataInputStream dataInputStream)
            throws Exception
    {
        // Record count. Each id must be 0..126 to fit the table, and a repeated id replaces the
        // earlier entry.
        short readShort = dataInputStream.readShort();
        for (int i = 0; i < readShort; ++i)
        {
            byte id = dataInputStream.readByte();
            byte category = dataInputStream.readByte();
            recipeTable[id] = new RecipeTable();
            recipeTable[id].kind = category;
            recipeTable[id].title = dataInputStream.readUTF();
            recipeTable[(int) id].description = dataInputStream.readUTF();
            recipeTable[id].acceptText = dataInputStream.readUTF();
            recipeTable[id].completeText = dataInputStream.readUTF();
            // two unused bytes
            dataInputStream.readByte();
            dataInputStream.readByte();

            // Each block starts with a flag byte, and only 1 is followed by data. Both rewards
            // carry one extra byte between type and value; item and equip do not, so the byte layout
            // must match exactly.
            if (dataInputStream.readByte() == 1)
            {
                recipeTable[id].rewardType1 = dataInputStream.readShort();
                dataInputStream.readByte();
                recipeTable[id].rewardValue1 = dataInputStream.readShort();
            }
            if (dataInputStream.readByte() == 1)
            {
                recipeTable[id].rewardType2 = dataInputStream.readShort();
                dataInputStream.readByte();
                recipeTable[id].rewardValue2 = dataInputStream.readShort();
            }
            if (dataInputStream.readByte() == 1)
            {
                recipeTable[id].itemId = dataInputStream.readShort();
                recipeTable[id].itemCount = dataInputStream.readShort();
            }
            if (dataInputStream.readByte() == 1)
            {
                recipeTable[id].equipId = dataInputStream.readShort();
                recipeTable[id].equipCount = dataInputStream.readShort();
            }
        }
    }
}
