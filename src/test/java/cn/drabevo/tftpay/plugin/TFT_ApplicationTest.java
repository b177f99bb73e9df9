/*
 * Checks that the application Robolectric creates is the instance getInstance returns, that its
 * pay ways equal the payWays string array resource, and that its version code reads "1".
 */
package cn.drabevo.tftpay.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TFT_ApplicationTest {

	@Test
	public void onCreateLoadsPayWaysAndVersion() {
		TFT_Application app = (TFT_Application) RuntimeEnvironment.getApplication();
		assertSame(app, TFT_Application.getInstance());
		assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.payWays)), app.getPayWays());
		assertEquals("1", app.getVersionCode());
	}
}
