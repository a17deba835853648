package com.gw.android.fhrm;

import static org.junit.Assert.assertNotNull;

import com.gw.android.fhrm.app.Main.UI.FlashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void flash() {
        Robolectric.buildActivity(FlashActivity.class).setup();
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
