package com.beltedex.welraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The packed resources answer to the numbers R.java gives them. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void resourcesAreFoundByTheIdsOfRJava() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// AboutPage formats this string with the version name
		assertTrue(String.format(res.getString(R.string.suduliaolianxi), "1.0").contains("1.0"));
		assertEquals("suduliaolianxi", res.getResourceEntryName(R.string.suduliaolianxi));
		assertEquals(0xFF000000, res.getColor(R.color.black));
		assertEquals("comfort10", res.getResourceEntryName(R.color.comfort10));
		BitmapDrawable zan = (BitmapDrawable) res.getDrawable(R.drawable.zan);
		BitmapDrawable zanno = (BitmapDrawable) res.getDrawable(R.drawable.zanno);
		assertNotNull(zan.getBitmap());
		// liked and not liked show different colours
		assertTrue(zan.getBitmap().getPixel(16, 16) != zanno.getBitmap().getPixel(16, 16));
	}
}
