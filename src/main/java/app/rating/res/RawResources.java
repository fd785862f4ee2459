/*
 * Holds the raw resource id bip, assigned at class initialisation rather than inlined.
 */
package app.rating.res;

public final class RawResources {
    public static final int bip;

    static {
        bip = 2131689472;
    }
}
