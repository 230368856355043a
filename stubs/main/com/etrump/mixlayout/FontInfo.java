// Stand-in for the etrump font engine's FontInfo: one loaded font, from its own folder.
package com.etrump.mixlayout;

import android.graphics.Typeface;

public final class FontInfo {
    private final String name;
    private final String folder;
    final Typeface typeface;

    FontInfo(String name, String folder, Typeface typeface) {
        this.name = name;
        this.folder = folder;
        this.typeface = typeface;
    }

    public String getName() {
        return name;
    }

    public String getFolder() {
        return folder;
    }
}
