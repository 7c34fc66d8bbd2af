package unnamed;

/**
 * One page of the quest board (scene 14): the quests it offers, as ids into
 * RecipeTable.recipeTable. Game.questIndex picks chapters[questIndex - 1]; Battle.reset loads them.
 */
public final class Chapter {
    public static Chapter[] chapters;
    public short[] questIds;
    /**
     * Always questIds.length, as Battle.reset sets it.
     */
    public int questCount;
}
