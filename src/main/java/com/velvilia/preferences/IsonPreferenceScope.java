package com.velvilia.preferences;

/**
 * Under DEFAULT, save, reload and every setter that calls checkScope throw.
 */
enum IsonPreferenceScope {
    /**
     * The settings are loaded from and saved to the preference-store of the current instance.
     */
    INSTANCE,
    /**
     * The settings hold the default values and cannot be changed.
     */
    DEFAULT;
}
