/*
 * Checks that the first face name maps to face_01 in the smiley table and that the second name
 * maps to nothing.
 */
package com.talmeria.venues.common.utils;

import static org.junit.Assert.assertEquals;

import com.talmeria.venues.R;

import org.junit.Test;

import java.util.HashMap;

public class ExpressUtilTest {

	@Test
	public void namesAreBoundToTheIconsThereAre() {
		HashMap<String, Integer> icons = ExpressUtil.getmSmileyToRes();
		assertEquals(Integer.valueOf(R.drawable.face_01), icons.get(ExpressUtil.express_face[0]));
		assertEquals(null, icons.get(ExpressUtil.express_face[1]));
	}
}
