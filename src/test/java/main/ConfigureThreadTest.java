/*
 * Drives ConfigureThread.runCommand with out and err swapped for in-memory writers, checking its
 * return value, the listener's two counters and the log written to out.
 */
package main;

import static org.junit.Assert.assertEquals;

import java.io.BufferedWriter;
import java.io.StringWriter;

import org.junit.Test;

public class ConfigureThreadTest {

	@Test
	public void runCommandCountsLinesOutputAndErrors() throws Exception {
		StartListener listener = new StartListener();
		ConfigureThread configure = new ConfigureThread(listener);
		StringWriter out = new StringWriter();
		configure.out = new BufferedWriter(out);
		configure.err = new BufferedWriter(new StringWriter());
		// Three lines of standard output return 3 and count as one configured command.
		assertEquals(3, configure.runCommand("printf 'a\\nb\\nc\\n' | cat"));
		assertEquals(1, listener.configured);
		assertEquals(0, listener.conf_errors);
		// Output on standard error counts an error and returns 0.
		assertEquals(0, configure.runCommand("echo failed >&2"));
		assertEquals(1, listener.configured);
		assertEquals(1, listener.conf_errors);
		// A command with no output changes neither counter.
		assertEquals(0, configure.runCommand("true"));
		assertEquals(1, listener.configured);
		assertEquals(1, listener.conf_errors);
		configure.out.flush();
		// Each command is logged after ">" and each output line indented by two spaces; standard
		// error text does not reach out.
		assertEquals(">printf 'a\\nb\\nc\\n' | cat\n  a\n  b\n  c\n>echo failed >&2\n>true\n", out.toString());
	}
}
