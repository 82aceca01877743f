/*
 * Parses the shared OUTPUT, records one cycle, serves the page on a free port and checks both the
 * status text and the graph script.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;

public class StartListenerTest {

	@Test
	public void pageShowsARecordedCycle() throws Exception {
		StartListener listener = new StartListener();
		new CollectThread(listener).parseStatistics(CollectThreadTest.OUTPUT);
		// Old 100 and total 150 make 50 requests, which record divides by the default interval.
		listener.server.apache_rps_old = 100;
		listener.server.apache_rps_total = 150;
		listener.record();
		// Nothing new was parsed since.
		listener.record();
		assertEquals(1, listener.cpu.size());
		assertEquals(1, listener.memory.size());
		assertEquals(1, listener.rps.size());
		// Port 0 takes a free port; its number is read back from getAddress.
		HttpServer http = listener.listen(0);
		try {
			InputStream in = new URL("http://127.0.0.1:" + http.getAddress().getPort() + "/").openStream();
			String page = new String(in.readAllBytes(), "UTF-8");
			in.close();
			assertTrue(page.contains("sda: read 1000 kB, written 2000 kB"));
			assertTrue(page.contains("cpu: user 1.50%"));
			assertTrue(page.contains("apache: active 0, idle 0, total 150"));
			assertTrue(page.contains("function drawPlot("));
			assertTrue(page.contains("<canvas id=\"plot0\""));
			assertTrue(page.contains("<canvas id=\"plot1\""));
			assertTrue(page.contains("<canvas id=\"plot2\""));
			// 50 requests over the 10 second interval.
			assertTrue(page.contains("var line4 = [5.00];"));
			// line1 holds cpu.user from the [CPU] Average row.
			assertTrue(page.contains("var line1 = [1.50];"));
		}
		finally {
			// Stopped in finally, so the port is released even when an assertion fails.
			http.stop(0);
		}
	}
}
