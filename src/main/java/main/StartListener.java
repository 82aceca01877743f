package main;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import data.CPU;
import data.Graph;
import data.Memory;
import data.Server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;

/**
 * The agent: collects the statistics with a CollectThread, keeps their history and serves them
 * as a page. GET /configure also starts the one-time server setup.
 */
public class StartListener implements HttpHandler {
	
	Server server = new Server();
	int interval = 10;
	String installer = "-";
	String mediawiki = "-";
	boolean configured_done = false;
	int configured = 0;
	int conf_errors = 0;
	ConfigureThread configure = null;
	
	//History for the graphs, one entry a parsed cycle.
	ArrayList<CPU> cpu = new ArrayList<CPU>();
	ArrayList<Memory> memory = new ArrayList<Memory>();
	ArrayList<double[]> rps = new ArrayList<double[]>();
	
	/**
	 * java -cp target/classes main.StartListener [port] [interval]
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		StartListener listener = new StartListener();
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8080;
		if (args.length > 1)
			listener.interval = Integer.parseInt(args[1]);
		new CollectThread(listener).start();
		listener.listen(port);
		while (true) {
			Thread.sleep(1000);
			listener.record();
		}
	}
	
	/**
	 * Serves the page on the port; port 0 takes a free one.
	 * @param port
	 * @return The started server.
	 */
	HttpServer listen(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this);
		http.start();
		return http;
	}
	
	/**
	 * Adds the newest parsed cycle to the history, once.
	 */
	synchronized void record() {
		if (!server.read) {
			cpu.add(new CPU(server.cpu));
			memory.add(new Memory(server.memory));
			rps.add(new double[] { server.apache_active, server.apache_idle, server.ps_apache,
					(server.apache_rps_total - server.apache_rps_old) / (double) interval, server.cpu.timestamp });
			server.read = true;
		}
	}
	
	public void handle(HttpExchange exchange) throws IOException {
		if (exchange.getRequestURI().getPath().equals("/configure") && configure == null) {
			configure = new ConfigureThread(this);
			configure.start();
		}
		Graph graph = new Graph();
		synchronized (this) {
			graph.addGraphCpu(cpu);
			graph.addGraphRPS(rps);
			graph.addGraphMemory(memory);
		}
		String page = "<html><body><pre>"
				+ "configured: " + configured_done + ", installer " + installer + ", mediawiki " + mediawiki
				+ ", commands " + configured + ", errors " + conf_errors + "\n"
				+ server + "</pre>\n"
				+ graph.getJavascript() + "\n" + graph.getGraphs() + "</body></html>\n";
		byte[] body = page.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
