/*
 * Tests SerialPort end to end. socat links two pseudo-terminals, each test opens one port per end
 * at 115200, and closePair closes both ports before stopping socat and removing the links. socat
 * must be on the PATH.
 */
package com.zentemex.rp1100.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/** Two ports on a pseudo-terminal pair made by socat. */
public class SerialPortTest {

	private Path dir;
	private Process socat;
	private SerialPort a;
	private SerialPort b;

	@Before
	public void openPair() throws Exception {
		dir = Files.createTempDirectory("serial");
		Path ttyA = dir.resolve("a");
		Path ttyB = dir.resolve("b");
		// raw and echo=0 pass bytes through unchanged and send nothing back, so each end reads
		// exactly what the other end wrote.
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + ttyA, "pty,raw,echo=0,link=" + ttyB)
				.inheritIO().start();
		// Waits up to 100 × 50 ms = 5 s for both links to appear; if they never do, the
		// constructors below fail.
		for (int i = 0; i < 100 && !(Files.exists(ttyA) && Files.exists(ttyB)); i++)
			Thread.sleep(50);
		a = new SerialPort(ttyA.toString(), 115200);
		b = new SerialPort(ttyB.toString(), 115200);
	}

	@After
	public void closePair() throws Exception {
		a.close();
		b.close();
		socat.destroy();
		socat.waitFor();
		Files.deleteIfExists(dir.resolve("a"));
		Files.deleteIfExists(dir.resolve("b"));
		Files.delete(dir);
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.US_ASCII);
	}

	@Test
	public void bytesCrossBothWays() {
		assertEquals(5, a.write(bytes("hello"), 5));
		byte[] buff = new byte[16];
		assertEquals(5, b.read(buff, 16, 2000));
		assertArrayEquals(bytes("hello"), Arrays.copyOf(buff, 5));

		assertEquals(3, b.write(bytes("abc"), 3));
		// Reads into buff from index 4, up to 10 bytes. "abc" overwrites the "o", so "hello"
		// becomes "hellabc".
		assertEquals(3, a.read(buff, 4, 10, 2000));
		assertArrayEquals(bytes("hellabc"), Arrays.copyOf(buff, 7));

		assertEquals(8, b.write(bytes("one\ntwo\n"), 8));
		// readln stops after the newline, so one write of two lines comes back in two reads.
		assertEquals(4, a.readln(buff, 16, 2000));
		assertArrayEquals(bytes("one\n"), Arrays.copyOf(buff, 4));
		assertEquals(4, a.readln(buff, 16, 2000));
		assertArrayEquals(bytes("two\n"), Arrays.copyOf(buff, 4));

		assertTrue(a.version().length() > 0);
	}

	@Test
	public void readWithNothingToReadTimesOut() {
		long start = System.nanoTime();
		assertEquals(0, a.read(new byte[8], 8, 200));
		assertEquals(0, a.readln(new byte[8], 8, 200));
		long elapsedMs = (System.nanoTime() - start) / 1_000_000;
		// Two reads of 200 ms each must take at least 390 ms in all, which leaves 10 ms of slack,
		// and must stay under 2000 ms.
		assertTrue("took " + elapsedMs + " ms", elapsedMs >= 390 && elapsedMs < 2000);
	}

	@Test
	public void badPathAndClosedPortFail() {
		try {
			new SerialPort(dir.resolve("missing").toString(), 9600);
			fail("opened a missing tty");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Error -"));
		}

		// The first close returns 0 and a second returns -1; after that, every read and write on
		// the port returns -1.
		assertEquals(0, a.close());
		assertEquals(-1, a.close());
		assertEquals(-1, a.write(bytes("x"), 1));
		assertEquals(-1, a.read(new byte[1], 1, 10));
		assertEquals(-1, a.read(new byte[1], 0, 1, 10));
		assertEquals(-1, a.readln(new byte[1], 1, 10));
	}

}
