/*
 * Feeds one cycle of sectioned command output into CollectThread.parseStatistics and checks each
 * field it sets on the listener's Server, then runs two tests against the live machine: a full
 * collection cycle compared with a ps count, and two reads of the Apache status page. Each test
 * builds its own StartListener, so they share no state, and OUTPUT is reused by StartListenerTest.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;

public class CollectThreadTest {

	// One cycle in the formats the parsers were written for: sysstat 9, procps 3.2, net-tools 1.60.
	static final String OUTPUT = "[IO]\n"
			+ "avg-cpu:  %user   %nice %system %iowait  %steal   %idle\n"
			+ "           1.00    0.00    0.50    0.10    0.00   98.40\n"
			+ "Device:            tps    kB_read/s    kB_wrtn/s    kB_read    kB_wrtn\n"
			+ "sda               1.20         3.40         5.60       1000       2000\n"
			+ "xvda              0.50         0.10         0.20        300        400\n"
			+ "dm-0              0.50         0.10         0.20        500        600\n"
			+ "[MEM]\n"
			+ "12:00:01 kbmemfree kbmemused  %memused kbbuffers  kbcached  kbcommit   %commit\n"
			+ "Average:       100000    900000     90.00     20000    300000    400000     20.00\n"
			+ "             total       used       free     shared    buffers     cached\n"
			+ "Mem:           976        878         97          0         19        292\n"
			+ "-/+ buffers/cache:        566        409\n"
			+ "[CPU]\n"
			+ "Average:        all      1.50      0.25      2.00      0.75      0.10     95.40\n"
			+ "[NETWORK]\n"
			+ "          RX bytes:123456 (120.5 KiB)  TX bytes:654321 (639.0 KiB)\n"
			+ "          RX bytes:1 (1.0 B)  TX bytes:2 (2.0 B)\n"
			+ "[LOAD]\n"
			+ " 10:00:00 up 5 days,  2:03,  1 user,  load average: 0.10, 0.20, 0.30\n"
			+ "[PS]\n"
			+ "120\n"
			+ "3\n";

	@Test
	public void parseStatisticsSetsEveryField() {
		StartListener listener = new StartListener();
		// The parser writes into listener.server in place, so the test reads its results back from
		// there.
		new CollectThread(listener).parseStatistics(OUTPUT);
		data.Server server = listener.server;
		// Only sd and xvd rows are drives.
		assertEquals(2, server.drive.size());
		// Going through toString checks that the kB_read and kB_wrtn totals (1000, 2000) are
		// taken, not the per-second columns.
		assertTrue(server.toString().contains("sda: read 1000 kB, written 2000 kB"));
		assertTrue(server.toString().contains("xvda: read 300 kB, written 400 kB"));
		// These come from the sar Average row, which skips the percentage columns: 100000, 900000,
		// then 20000, 300000, 400000 after %memused.
		assertEquals(100000, server.memory.memory_free);
		assertEquals(900000, server.memory.memory_used);
		assertEquals(20000, server.memory.memory_buffer);
		assertEquals(300000, server.memory.memory_cache);
		assertEquals(400000, server.memory.memory_commit);
		// On the "-/+ buffers/cache" line used comes first (566) and free second (409), so the
		// order is swapped here.
		assertEquals(409, server.memory.buffers_free);
		assertEquals(566, server.memory.buffers_used);
		// The [CPU] Average row gives 1.50, not the iostat avg-cpu row's 1.00; a delta of 0
		// demands an exact match.
		assertEquals(1.5f, server.cpu.user, 0);
		assertEquals(0.25f, server.cpu.nice, 0);
		assertEquals(2f, server.cpu.system, 0);
		assertEquals(0.75f, server.cpu.iowait, 0);
		assertEquals(0.1f, server.cpu.steal, 0);
		assertEquals(95.4f, server.cpu.idle, 0);
		// The first interface only.
		assertEquals(123456, server.network.received);
		assertEquals(654321, server.network.sent);
		// The three numbers after "load average:", split at the commas.
		assertEquals(0.1, server.load_1, 0);
		assertEquals(0.2, server.load_5, 0);
		assertEquals(0.3, server.load_15, 0);
		// Less the ps header and the grep itself.
		assertEquals(119, server.ps);
		assertEquals(2, server.ps_apache);
		// The new cycle is marked unread, so the next StartListener.record takes it into the
		// history.
		assertFalse(server.read);
	}

	@Test
	public void parseStatisticsReplacesTheDrives() {
		StartListener listener = new StartListener();
		CollectThread collect = new CollectThread(listener);
		collect.parseStatistics(OUTPUT);
		// A second parse with one sdb row leaves one drive, not three, so each parse replaces the
		// list.
		collect.parseStatistics("[IO]\nsdb 1 2 3 4 5\n");
		assertEquals(1, listener.server.drive.size());
		assertEquals("sdb", listener.server.drive.get(0).drive);
	}

	// One real cycle, with stubs/bin first on PATH as the pom sets it for the tests.
	@Test
	public void runCountsApacheProcessesWithoutItsOwnShell() throws Exception {
		// The expected count is every ps -fA line naming apache, taken just before the collector
		// runs its own command.
		int apache = 0;
		Process ps = new ProcessBuilder("ps", "-fA").start();
		for (String line : new String(ps.getInputStream().readAllBytes()).split("\n"))
			if (line.contains("apache"))
				apache++;
		StartListener listener = new StartListener();
		listener.interval = 0;
		new CollectThread(listener).start();
		// Waits until a cycle has been parsed; there is no timeout, so a cycle that never parses
		// blocks the test.
		while (listener.server.read)
			Thread.sleep(100);
		// Raised once the cycle is in, as the thread keeps running after the test.
		listener.interval = 3600;
		assertEquals(apache, listener.server.ps_apache);
	}

	/**
	 * Sends count GET requests to the local Apache on port 80 and reads each body fully.
	 */
	static void requestApache(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			InputStream in = new URL("http://127.0.0.1/").openStream();
			in.readAllBytes();
			in.close();
		}
		// Apache counts a request just after answering it.
		Thread.sleep(500);
	}

	// Needs a local Apache with mod_status, as .ci/run starts it.
	@Test
	public void getApacheInformationReadsTheStatusPage() throws Exception {
		StartListener listener = new StartListener();
		CollectThread collect = new CollectThread(listener);
		requestApache(3);
		collect.getApacheInformation();
		int first = listener.server.apache_rps_total;
		// Apache's total counts every request since it started, so only a lower bound is known.
		assertTrue(first >= 3);
		requestApache(20);
		collect.getApacheInformation();
		// The second call keeps the earlier total as apache_rps_old, which record subtracts to get
		// the rate.
		assertEquals(first, listener.server.apache_rps_old);
		assertTrue(listener.server.apache_rps_total >= first + 20);
		// The status request itself keeps a worker busy.
		assertTrue(listener.server.apache_active >= 1);
		assertTrue(listener.server.apache_idle >= 1);
	}
}
