package net.peltetix.level;

/**
 * Stand-in for the analytics tracker, a service that is not here: LevelStandard only reads
 * Level.tracker, and nothing is sent anywhere.
 */
public class Tracker {
}
