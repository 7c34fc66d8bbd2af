package unnamed;

import java.io.DataInputStream;

/**
 * One entry per id, loaded from a binary table into recipeTable.
 */
public final class RecipeTable
{
    public static RecipeTable[] recipeTable = new RecipeTable[127];
    public short id;
    public byte category;
    public String name;
    public String description;
    public String iconName;
    public String note;
    public short statAMin;
    public short statAMax;
    public short statBMin;
    public short statBMax;
    public short statCMin;
    public short statCMax;
    public short statDMin;
    public short statDMax;
    
    public RecipeTable()
    {
        // -32768 marks a minimum bound as absent. The maximum bounds stay 0, and category -1 means
        // none until loaded.
        statAMin = -32768;
        statBMin = -32768;
        statCMin = -32768;
        statDMin = -32768;
        category = -1;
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
            recipeTable[id].category = category;
            recipeTable[(int) id].name = dataInputStream.readUTF();
            recipeTable[(int) id].description = dataInputStream.readUTF();
            recipeTable[(int) id].iconName = dataInputStream.readUTF();
            recipeTable[(int) id].note = dataInputStream.readUTF();
            // two unused bytes
            dataInputStream.readByte();
            dataInputStream.readByte();

            // Each stat block starts with a flag byte, and only 1 is followed by data. A and B
            // carry one extra byte between min and max while C and D do not, so the byte layout
            // must match exactly.
            if (dataInputStream.readByte() == 1)
            {
                recipeTable[(int) id].statAMin = (short)dataInputStream.readShort();
                dataInputStream.readByte();
                recipeTable[(int) id].statAMax = (short)dataInputStream.readShort();
            }
            if (dataInputStream.readByte() == 1)
            {
                recipeTable[(int) id].statBMin = (short)dataInputStream.readShort();
                dataInputStream.readByte();
                recipeTable[(int) id].statBMax = (short)dataInputStream.readShort();
            }
            if (dataInputStream.readByte() == 1)
            {
                recipeTable[(int) id].statCMin = (short)dataInputStream.readShort();
                recipeTable[(int) id].statCMax = (short)dataInputStream.readShort();
            }
            if (dataInputStream.readByte() == 1)
            {
                recipeTable[(int) id].statDMin = (short)dataInputStream.readShort();
                recipeTable[(int) id].statDMax = (short)dataInputStream.readShort();
            }
        }
    }
}
