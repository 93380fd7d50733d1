package org.solrenex.fta.android.app.jdenew;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 37: the other screens open under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test
    public void demoActivityOpens() {
        DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
        assertFalse(activity.isFinishing());
    }
}
