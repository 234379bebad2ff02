/*
 * Calls every public method of WsUrl by reflection with dummy arguments picked by parameter type,
 * and checks that each URL begins with the dummy base and keeps no unfilled ${ placeholder.
 */
package fr.ixsator.android_v2.ws;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.ixsator.android_v2.app.G;

@RunWith(RobolectricTestRunner.class)
public class WsUrlTest {

	/**
	 * Every URL builder fills each ${...} of its url_* template: a name that differs between the
	 * code and the template stays in the URL as it is.
	 */
	@Test
	public void everyTemplateIsFilledWithItsParameters() throws Exception {
		int builders = 0;
		for (Method m : WsUrl.class.getDeclaredMethods()) {
			if (!Modifier.isPublic(m.getModifiers())) {
				continue;
			}
			Class<?>[] types = m.getParameterTypes();
			Object[] args = new Object[types.length];
			// A parameter of a type not listed gets null.
			for (int i = 0; i < types.length; i++) {
				if (types[i] == String.class) {
					// Each String is a base URL ending in its own index, so whichever String a
					// builder puts first, the result starts with the shared prefix.
					args[i] = "http://127.0.0.1:18093/api/x" + i;
				} else if (types[i] == int.class) {
					args[i] = 11;
				} else if (types[i] == double.class) {
					args[i] = 43.4;
				} else if (types[i] == Date.class) {
					args[i] = new Date();
				} else if (types[i] == Collection.class) {
					args[i] = Arrays.asList(11, 21);
				} else if (types[i] == Context.class) {
					args[i] = G.app.context;
				}
			}
			// invoke(null, ...) needs each public method to be static; getRoadLinksDetails is
			// skipped only after this call, so it must still run without throwing.
			String url = String.valueOf(m.invoke(null, args));
			if (m.getName().equals("getRoadLinksDetails")) {
				continue; // a JSON body, not a URL
			}
			assertTrue(m.getName() + ": " + url, url.startsWith("http://127.0.0.1:18093/"));
			assertFalse(m.getName() + ": " + url, url.contains("${"));
			builders++;
		}
		// More than 40 builders must have been checked, so the loop cannot pass by checking none.
		assertTrue(builders > 40);
	}
}
