package com.sellarel.input.supporter;

/**
 * Data for one built-in skin entry: its asset preview, title and skin id.
 */
final class SkinInfo {
    /** file path in assets dir, not the real path in file system. */
    public String assetPath;
    public String title;
    public String skinId;
}
