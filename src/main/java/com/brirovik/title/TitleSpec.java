package com.brirovik.title;

/**
 * A player's title and its colours: SINGLE uses the first colour for the whole title, PALETTE
 * gives each character the next colour in turn. Gson writes it as title, mode and colors.
 */
public record TitleSpec(String title, Mode mode, int[] colors) {
    /**
     * The tests expect a stored "palette" in lower case to read back as SINGLE.
     */
    public enum Mode { SINGLE, PALETTE }
}
