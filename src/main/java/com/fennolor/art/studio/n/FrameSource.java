/*
 * Describes a frame that comes either from a numeric id or from a named asset. The constructor
 * used sets isAsset to match.
 */
package com.fennolor.art.studio.n;

public class FrameSource {

    private String name;

    public boolean isAsset = false;

    public int id;

    public String assetName;

    private boolean hidden;

    public String getName() {
        return name;
    }

    /**
     * The hidden flag wins and shows None, and the internal name _default_frame shows as Default.
     * After the id-only constructor, name is null, so this call throws unless the frame is hidden.
     */
    public String getDisplayName() {
        if (hidden) {
            return "None";
        }

        if (name.equals("_default_frame")) {
            return "Default";
        }

        return name;
    }

    private boolean packed;

    /**
     * Packed frames carry a .dat suffix, so an asset named border becomes border.dat.
     */
    public String getFilePath() {
        if (packed) {
            return assetName + ".dat";
        }
        return assetName;
    }

    public boolean isPacked() {
        return packed;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public FrameSource(int id, String name, boolean packed) {
        this.id = id;
        this.isAsset = false;
        this.name = name;
        this.packed = packed;
    }

    public FrameSource(int id) {
        this.id = id;
        this.isAsset = false;
    }

    public FrameSource(String assetName, String name, boolean packed) {
        this.assetName = assetName;
        this.isAsset = true;
        this.name = name;
        this.packed = packed;
    }
}
