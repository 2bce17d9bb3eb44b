/*
 * Checks how the cloud flag in AppSettings meets force-disable: a true once stored outlasts a
 * later false, force-disable hides it, and a true set while force-disabled is dropped.
 */
package com.selletor.music.down;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    Context context = RuntimeEnvironment.getApplication();
    AppSettings settings = new AppSettings();

    @Test
    public void cloudOnceEnabledStaysEnabledUntilForceDisabled() {
        // Robolectric gives each test fresh preferences, so the flag starts out false.
        assertFalse(settings.getIsCloudEnabled(context));
        settings.setisCloudEnabled(context, true);
        settings.setisCloudEnabled(context, false);
        assertTrue(settings.getIsCloudEnabled(context));

        settings.setForceDisable(context, true);
        assertFalse(settings.getIsCloudEnabled(context));
    }

    @Test
    public void cloudEnabledWhileForceDisabledIsNotRemembered() {
        settings.setForceDisable(context, true);
        settings.setisCloudEnabled(context, true);
        settings.setForceDisable(context, false);
        settings.setisCloudEnabled(context, false);
        // Had the true set under force-disable been kept, this would read true, as in the first
        // test.
        assertFalse(settings.getIsCloudEnabled(context));
    }
}
