/**
 * Holds fixed tables of small integers, read by row and column elsewhere, and four label arrays
 * filled from GameData strings. final fixes only each table reference, so a write to any element
 * changes it for every reader. The label arrays stay null until initLabels runs, and each call
 * replaces all four with new arrays.
 */
public final class GameData2 {
    public static final int[][] unitStats = {{85, 100, 80, 80},
                                             {60,  70, 50, 60},
                                             {70,  80, 70, 70},
                                             {80,  60, 60, 100},
                                             {50, 100, 70, 50},
                                             {80,  60, 100, 90},
                                             {100, 50, 80, 80}};

    public static final int[][] skillTable = {{40, 60, 30}, {50, 80, 50}, {60, 50, 80}, {30, 90, 40}, {50, 40, 90}, {90, 30, 80}};

    /**
     * Every column rises or stays level from the first row to the last; the fourth, for example,
     * runs from -49 up to 10.
     */
    public static final int[][] offsetTable = {
                                               {-20,  0, -10, -49,  10},
                                               {-10,  5,   0, -30,  30},
                                               {  0, 10,  10, -10,  50},
                                               {  0, 15,  15,   0,  70},
                                               { 10, 20,  20,   5,  90},
                                               { 10, 30,  25,  10,  95}};

    /**
     * The first six entries of a row are values, with any -1 placed after them. The seventh equals
     * how many of the six are not -1: row {5, 1, 6, 3, -1, -1, 4} holds four values, so a reader
     * can loop up to the seventh entry without testing for -1.
     */
    public static final int[][] formationTable = {
                                                  {1, 2, 3, -1, -1, -1, 3},
                                                  {2, 3, 4, -1, -1, -1, 3},
                                                  {5, 1, 6,  3, -1, -1, 4},
                                                  {2, 4, 5,  6, -1, -1, 4},
                                                  {2, 3, 4,  5,  6, -1, 5},
                                                  {4, 2, 3,  6,  5, -1, 5}};

    /**
     * The first column is 100 in every row.
     */
    public static final int[][] levelTable = {
                                              {100, 100, 65, 60,  90},
                                              {100, 90,  70, 70,  85},
                                              {100, 80,  80, 80,  85},
                                              {100, 70, 100, 60,  75},
                                              {100, 60,  65, 70, 100},
                                              {100, 50,  90, 90,  90}};

    public static final int[][] costTable = {{80, 30, 30}, {50, 50, 50}, {40, 80, 60}, {20, 40, 90}, {90, 50, 30}, {30, 90, 60}};

    public static String[] menuLabels;
    public static String[] helpLabels;
    public static String[] optionLabels;
    public static String[] titleLabels;

    /**
     * Each array keeps the string-index order, so menuLabels[0] is string 42 and titleLabels takes
     * indices 36 to 41. The arrays hold the strings returned when this runs, so they change only
     * when it runs again.
     */
    public static void initLabels() {
        menuLabels = new String[] {
            GameData.getString(42), GameData.getString(43), GameData.getString(44),
            GameData.getString(45), GameData.getString(46), GameData.getString(47)};
        helpLabels = new String[] {
            GameData.getString(48), GameData.getString(49), GameData.getString(50),
            GameData.getString(51), GameData.getString(52), GameData.getString(53), GameData.getString(54)};
        optionLabels = new String[] {
            GameData.getString(55), GameData.getString(56), GameData.getString(57),
            GameData.getString(58), GameData.getString(59), GameData.getString(60)};
        titleLabels = new String[] {
            GameData.getString(36), GameData.getString(37), GameData.getString(38),
            GameData.getString(39), GameData.getString(40), GameData.getString(41)};
    }

}
