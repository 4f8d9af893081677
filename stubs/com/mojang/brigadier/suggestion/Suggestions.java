// Stand-in for Brigadier's Suggestions: the suggested texts.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> texts;

    public Suggestions(List<String> texts) { this.texts = texts; }

    /** stand-in: the texts (the real list holds Suggestion objects) */
    public List<String> getList() { return texts; }

    public boolean isEmpty() { return texts.isEmpty(); }

    @Override public String toString() { return texts.toString(); }
}
