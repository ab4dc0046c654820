/*
 * Looks up a string resource by name: app_name must resolve to R.string.app_name, and an unknown
 * name must give 0 instead of throwing.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cc.fentefen.youbiquan.R;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilTest {
    @Test
    public void looksUpResourcesByName() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.string.app_name, ResourceUtil.getStringResource(context, "app_name"));
        assertEquals(0, ResourceUtil.getStringResource(context, "no_such_string"));
    }
}
