/*
 * Checks that settings stored before a restart replace the defaults and that the main menu is
 * shown.
 */
package galtavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void storedSettingsReplaceTheDefaultsAndTheMenuShows() throws Exception {
		Phone phone = Phone.start(Phone.KEYS);
		assertArrayEquals(Phone.KEYS, GaltaVan.settings);
		assertTrue(phone.screen() instanceof MenuCanvas);
	}
}
