/*
 * Subclass of Level.RateHelper; the static instance field holds the shared one.
 */
package net.peltetix.level;

/**
 * The app's settings; its shared instance is the rate helper.
 */
final class Settings extends Level.RateHelper {

    static Settings instance;
}
