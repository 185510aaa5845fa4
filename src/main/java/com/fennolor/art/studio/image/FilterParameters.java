package com.fennolor.art.studio.image;

import com.fennolor.art.studio.navigation.EffectParams;

/**
 * The effect settings that the editor keeps for its photo.
 */
public class FilterParameters extends EffectParams {

    public FilterParameters() {
        super();
    }

    public FilterParameters(EffectParams other) {
        super(other);
    }
}
