/*
 * Runs two classes' main methods with standard output captured, then checks the printed lines.
 */
package com.sylevik.geometricapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import com.sylevik.geometricapi.service.impl.ResidentialGeometricEngineImpl;

class MainMethodsTest {

	/**
	 * Swaps System.out for a buffer while main runs. The finally block restores it even if main
	 * throws, so later tests still print normally.
	 */
	private static String[] run(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		// Splitting on \R accepts any line terminator; a trailing newline leaves no empty last
		// element.
		return buffer.toString().split("\\R");
	}

	@Test
	void configHolderAndResidentialEngineMainsPrint() {
		assertEquals("20", run(() -> ConfigHolder.main(new String[0]))[0]);
		// 18 points sorted by y, then x; x and y are joined by a hidden separator, empty in this build
		String[] lines = run(() -> ResidentialGeometricEngineImpl.main(new String[0]));
		assertEquals(18, lines.length);
		assertEquals("1.02.0", lines[0]);
		assertEquals("6.02.0", lines[5]);
		assertEquals("1.03.0", lines[6]);
		assertEquals("6.04.0", lines[17]);
	}
}
