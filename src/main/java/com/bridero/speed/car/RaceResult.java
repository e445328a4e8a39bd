/*
 * Carries one race's outcome for display: the result and best-time texts, level, rank, multiplier,
 * record and first-clear flags and the game mode. All fields are public and mutable, so a screen
 * can read or adjust them directly.
 */
package com.bridero.speed.car;

/**
 * valid is false on an entry built with new; only create sets it true.
 */
public final class RaceResult {
    public boolean valid;
    public boolean firstClear;
    // Result values
    public String resultText;
    public String goalText;
    public String bestTimeText;
    public int level;
    public int rank;
    public int multiplier;
    public boolean newRecord;
    public int gameMode;

    /**
     * The parameter order differs from the field order, with multiplier after gameMode and
     * firstClear last. create never sets goalText, so it stays null.
     */
    public static RaceResult create(String resultText, String bestTimeText,
                                         int level, int rank, boolean newRecord,
                                         int gameMode, int multiplier, boolean firstClear) {
        // Each call returns a new object, so callers can keep or change it without touching any
        // other result.
        final RaceResult result = new RaceResult();
        result.valid = true;
        result.resultText = resultText;
        result.bestTimeText = bestTimeText;
        result.level = level;
        result.rank = rank;
        result.newRecord = newRecord;
        result.gameMode = gameMode;
        result.multiplier = multiplier;
        result.firstClear = firstClear;
        return result;
    }

}
