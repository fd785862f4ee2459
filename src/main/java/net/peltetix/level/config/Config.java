/*
 * Mutable holder whose value field shows whether configuration has arrived.
 */
package net.peltetix.level.config;

/**
 * The app's configuration, pushed on Level.configStream; value stays null until it is set.
 */
public class Config {

    public Object value;

    public static Config create() {
        return new Config();
    }
}
