/*
 * Checks the Level application's static state after Robolectric starts it: the rate helper, the
 * default promo, and the two streams that replace the config and the promo reference.
 */
package net.peltetix.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import net.peltetix.level.config.Config;
import net.peltetix.level.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {

    @Test
    public void startSetsTheRateHelperAndThePromo() {
        // Robolectric has already created the application before the test runs, so these fields
        // reflect its startup.
        Level app = (Level) RuntimeEnvironment.getApplication();
        assertSame(Settings.instance, Level.rateHelper);
        assertTrue(Level.hasRateDialog);
        assertNull(Level.promo.link);
        assertEquals(R.drawable.globe, Level.promo.iconRes);
        assertEquals(app.getString(R.string.promo_geo), Level.promo.message);
    }

    @Test
    public void streamsSetTheConfigAndThePromo() {
        Config config = Config.create();
        Level.configStream.onNext(config);
        assertSame(config, Level.getConfig());
        // isConfigured reads the current value on each call: false while it is null, true once it
        // is set on the same object.
        assertFalse(Level.isConfigured());
        config.value = "set";
        assertTrue(Level.isConfigured());

        AtomicReference<Level.Promo> promo = new AtomicReference<>(Level.promo);
        Level.promoRefStream.onNext(promo);
        assertSame(promo, Level.getPromoRef());
    }
}
