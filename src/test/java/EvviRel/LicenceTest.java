/*
 * Checks that a made-up user and key fail the licence check with a message, and that a malformed
 * key leaves the licence type undefiend.
 */
package EvviRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LicenceTest {

	@AfterEach
	void clear() {
		// The credentials are shared state, so they are emptied after each test.
		authentication.setUser("");
		authentication.setSerial("");
	}

	@Test
	void madeUpKeyIsRefusedWithItsReason() {
		authentication.User("Some User");
		authentication.Serial("12345-678-901234-5678901");
		assertFalse(ByteUtils.LicenceCheck.isLicenceValid());
		assertTrue(authentication.LicenceMessage().startsWith("Wrong username or serialkey!"));
		assertEquals(authentication.LicenceMessage(), authentication.getLicenceMessage());

		authentication.setSerial("not a key");
		assertFalse(ByteUtils.LicenceCheck.isLicenceValid());
		assertEquals(LicenceType.undefiend, ByteUtils.LicenceCheck.getLicenceType());
	}
}
