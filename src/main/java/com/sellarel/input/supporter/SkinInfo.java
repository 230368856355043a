package com.sellarel.input.supporter;

/**
 * Data for one skin entry: its preview image, title and skin id.
 */
final class SkinInfo {
    /** A path in the assets for a built-in skin, a file path for the custom skin. */
    public String previewPath;
    public String title;
    public String skinId;
}
