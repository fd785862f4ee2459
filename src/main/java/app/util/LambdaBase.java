/*
 * Serializable base whose toString names the first interface the runtime subclass directly
 * implements; a subclass with no direct interface makes the [0] lookup throw.
 */
package app.util;

import java.io.Serializable;

public abstract class LambdaBase implements Serializable {
    @Override
    public String toString() {
        // Name of the implemented function interface, without its package
        String asString = getClass().getGenericInterfaces()[0].toString();
        // The prefix is 21 characters long, so kotlin.jvm.functions.Function1 becomes Function1.
        if (asString.startsWith("kotlin.jvm.functions.")) {
            asString = asString.substring(21);
        }
        NullChecks.checkNotNull(asString, "Reflection.renderLambdaToString(this)");
        return asString;
    }

    public LambdaBase(int arity) {
    }
}
