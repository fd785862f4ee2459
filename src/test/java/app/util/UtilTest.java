/*
 * Checks two helpers: that a LambdaBase subclass prints as the function interface it implements,
 * and that NullChecks failures carry the expected message and a stack trace starting outside
 * NullChecks.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.function.Transformer;

import org.junit.Test;

public class UtilTest {

    static class Identity extends LambdaBase implements Transformer {
        Identity() {
            super(1);
        }

        @Override
        public Object transform(Object value) {
            return value;
        }
    }

    @Test
    public void lambdaNamesItsFunctionInterface() {
        // Expects the interface's Class.toString form, with the "interface " prefix.
        assertEquals("interface app.function.Transformer", new Identity().toString());
    }

    @Test
    public void nullChecksThrowWithTheLabelAndATrimmedStack() {
        // A non-null value returns without throwing.
        NullChecks.checkNotNull("value", "unused");
        try {
            NullChecks.checkNotNull(null, "config");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("config must not be null", e.getMessage());
            // Frame 0 is the test method, so the checker's own frames are cut from the trace.
            assertEquals("nullChecksThrowWithTheLabelAndATrimmedStack", e.getStackTrace()[0].getMethodName());
        }
        try {
            requireName(null);
            fail();
        } catch (IllegalArgumentException e) {
            // The message names the test method, which is the caller of requireName, rather than
            // requireName itself, followed by the parameter name.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Parameter specified as non-null is null: method "
                    + UtilTest.class.getName() + ".nullChecksThrowWithTheLabelAndATrimmedStack, parameter name"));
            assertNotEquals(NullChecks.class.getName(), e.getStackTrace()[0].getClassName());
        }
    }

    private static void requireName(String name) {
        if (name == null) {
            NullChecks.throwParameterNotNull("name");
        }
    }
}
