/*
 * Checks that OperationResult turns a result code string into a quality, a message and diagnostic
 * log entries, and that every quality has its own message in the resource bundle.
 */
package EvviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

import EvviRel.OperationResult.eQuality;

class OperationResultTest {

	@Test
	void resultCodeGivesQualityMessageAndLog() {
		OperationResult r = new OperationResult();
		r.applyResultCode("0");
		assertEquals(eQuality.GOOD, r.Quality());
		assertEquals("Good", r.Message());
		assertTrue(r.isSuccessful());

		// The same object is reused, so each applyResultCode replaces the quality and message that
		// the previous code set.
		r.applyResultCode("-11043");
		assertEquals(eQuality.BAD_LICENSE_ERROR, r.Quality());
		assertEquals("Bad: licence error", r.Message());
		assertFalse(r.isSuccessful());

		// A code with no quality of its own falls back to BAD, with the code written into the
		// message.
		r.applyResultCode("12345");
		assertEquals(eQuality.BAD, r.Quality());
		assertEquals("Bad, error code 12345!", r.Message());

		// A code that is not a number still gives BAD. After the four codes the log is expected to
		// hold three entries, an information entry first and an error third.
		r.applyResultCode("not a number");
		assertEquals(eQuality.BAD, r.Quality());
		assertEquals(3, r.getDiagnosticLog().size());
		assertEquals(eLogLevel.Information, r.getDiagnosticLog().get(0).getLevel());
		assertEquals(eLogLevel.Error, r.getDiagnosticLog().get(2).getLevel());
	}

	@Test
	void everyQualityHasItsOwnMessage() {
		ResourceBundle bundle = ResourceBundle.getBundle("EvviRel.resources.OperationResult");
		// Each constant needs a bundle key equal to its name, and changeQuality must give that
		// bundle text as the message. A quality added without a bundle entry therefore fails here.
		for (eQuality quality : eQuality.values()) {
			assertTrue(bundle.containsKey(quality.name()), quality.name());
			OperationResult r = new OperationResult();
			r.changeQuality(quality);
			assertEquals(bundle.getString(quality.name()), r.Message());
		}
	}
}
