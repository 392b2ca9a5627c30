/*
 * versionModifier builds a new FreeVersionModifier on every call and caches nothing.
 */
package com.cyrebex.pixelmaker;

import com.cyrebex.pixelmaker.version.FreeVersionModifier;
import com.cyrebex.pixelmaker.version.VersionModifier;

public class VersionModifierHolder {

    public static VersionModifier versionModifier() {
        return new FreeVersionModifier();
    }
}
