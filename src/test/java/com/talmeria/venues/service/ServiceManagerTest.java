/*
 * Checks under Robolectric that destroy, called right after create on the ServiceManager
 * singleton, clears it so that getInstance returns null.
 */
package com.talmeria.venues.service;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

	@Test
	public void destroyBeforeAnyConnectionEndsTheManager() {
		ServiceManager.create(RuntimeEnvironment.getApplication());
		ServiceManager.getInstance().destroy();
		assertNull(ServiceManager.getInstance());
	}
}
