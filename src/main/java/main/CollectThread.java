package main;

import data.CPU;
import data.Drive;
import data.Memory;
import data.Network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Daemon that repeatedly runs shell statistics commands and the Apache status fetch, then stores
 * the parsed values in parent.server.
 */
public class CollectThread extends Thread {
	
	StartListener parent;
	
	//Used to decode output from the statistics commands.
	enum Block {
		IOSTAT, MEM, CPU, NETWORK, LOAD, PS
	}
	
	/**
	 * Constructor
	 * @param parent
	 */
	public CollectThread(StartListener parent) {
		// Daemon status keeps this endless loop from holding the JVM open.
		this.setDaemon(true);
		this.parent=parent;
	}
	
	/**
	 * Reads all statistics all parent.interval seconds
	 */
	public void run() {
		// Never exits; any exception is printed and the next cycle starts.
		while (true) {
			try {
				// The echo markers split the output into blocks for parseStatistics. Because of
				// &&, a failing command skips everything after it. "sar -u 1 10" alone takes about
				// ten seconds. The quotes in apach''e keep this shell's own command line out of the
				// apache count.
				Process process = Runtime.getRuntime().exec(new String[] { "/bin/sh", "-c", "echo [IO] && iostat -k"
						+ " && echo [MEM] && sar -r 1 1 && free -m " + "&& echo [CPU] && sar -u 1 10"
						+ " && echo [NETWORK] && ifconfig | grep bytes && echo [LOAD] && uptime"
						+ " && echo [PS] && ps -fA | wc -l && ps -fA | grep apach''e | wc -l" });
				BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
				getApacheInformation();
				// The commands run while this thread sleeps, so one cycle takes roughly the longer
				// of the interval and the command runtime.
				Thread.sleep(parent.interval * 1000);
				String output = "";
				String line;
				while ((line = input.readLine()) != null)
					output += (line + "\n");
				if (process.waitFor() >= 0)
					parseStatistics(output);
			}
			catch (Exception e) {
				System.out.println(e);
			}
		}
	}
	
	/**
	 * Fetches and parses the Apache server status webpage.
	 */
	public void getApacheInformation() {
		// The ?auto form returns plain "Key: value" lines.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(
				"http://127.0.0.1/server-status?auto").openStream()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Splitting on single spaces turns "Total Accesses: 123" into [Total, Accesses:,
				// 123] and "BusyWorkers: 5" into [BusyWorkers:, 5]. A line with one field, such as
				// the server name that Apache 2.4 prints first, is passed over.
				String[] split = line.trim().split(" ");
				if (split.length < 2)
					continue;
				if (split[1].startsWith("Access")) {
					// The previous total is kept so a rate can be taken from the difference. On
					// the first read old equals total, so the first difference is zero.
					parent.server.apache_rps_old = parent.server.apache_rps_total;
					parent.server.apache_rps_total = Integer.parseInt(split[2]);
					if (parent.server.apache_rps_old == 0)
						parent.server.apache_rps_old = parent.server.apache_rps_total;
				}
				if (split[0].startsWith("Busy"))
					parent.server.apache_active = Integer.parseInt(split[1]);
				if (split[0].startsWith("Idle")) {
					parent.server.apache_idle = Integer.parseInt(split[1]);
					// Stops reading at the Idle line, so any later lines are ignored.
					break;
				}
			}
		}
		catch (IOException e) {
		} catch (NumberFormatException e) {
		}
	}
	
	/**
	 * Decodes statistics from the command output.
	 * The data is added to parent.server.
	 * @param output
	 */
	void parseStatistics(String output) {
		parent.server.clearDrives();
		
		//Some initializations
		Block type = Block.IOSTAT;
		boolean network=false;
		int ps=-1;
		byte ignore_device = 0;
		
		String[] line = output.split("\n");
		for (int i = 0; i < line.length; i++) {
			// Collapses whitespace runs so a single-space split gives stable column indexes.
			line[i]=removeExtraSpaces(line[i]);
			String[] col = line[i].split(" ");
			//If the line matches a block marker, then the type should change.
			if (line[i].startsWith("[MEM"))
				type = Block.MEM;
			else if (line[i].startsWith("[CPU"))
				type = Block.CPU;
			else if (line[i].startsWith("[NETWORK"))
				type = Block.NETWORK;
			else if (line[i].startsWith("[LOAD"))
				type = Block.LOAD;
			else if (line[i].startsWith("[PS"))
				type = Block.PS;
			//Decode IOSTAT output
			else if (type == Block.IOSTAT) {
				// For iostat -k device rows, columns 4 and 5 are the cumulative kB read and kB
				// written.
				if (line[i].startsWith("sd") || line[i].startsWith("xvd"))
					parent.server.drive.add(new Drive(col[0], Long.parseLong(col[4]), Long.parseLong(col[5])));
			}
			//Decode sar -r output
			else if (type == Block.MEM) {
				// Summary line of sar -r. The following "-/+" line of free -m needs memory to have
				// been set here first.
				if (line[i].startsWith("Ave"))
					parent.server.memory = new Memory(Long.parseLong(col[1]), Long.parseLong(col[2]), Long
							.parseLong(col[4]), Long.parseLong(col[5]), Long.parseLong(col[6]));
				//Decode the -/+ buffers/cache line of free -m
				else if (line[i].startsWith("-/+"))
					parent.server.memory.appendBuffers(Long.parseLong(col[3]), Long.parseLong(col[2]));
			}
			//Decode sar -u output
			else if (type == Block.CPU) {
				if (line[i].startsWith("Ave"))
					parent.server.cpu = new CPU(Float.parseFloat(col[2]), Float.parseFloat(col[3]),
							Float.parseFloat(col[4]), Float.parseFloat(col[5]), Float.parseFloat(col[6]),
							Float.parseFloat(col[7]));
			}
			//Decode network statistics output
			else if (type == Block.NETWORK) {
				// Only the first interface's RX/TX line is used. In "RX bytes:123 ... TX
				// bytes:456", the text after each ':' starts with the byte count.
				if (line[i].contains("RX") && !network) {
					network=true;
					String[] tmp = line[i].split(":");
					parent.server.network = new Network(Long.parseLong(tmp[1].split(" ")[0]), Long.parseLong(tmp[2]
							.split(" ")[0]));
				}
			} 
			//Decode uptime output
			else if (type == Block.LOAD) {
				try {
					// The load averages follow the last ": " in the uptime line, for example
					// "0.10, 0.20, 0.30".
					String[] tmp=line[i].split(": ");
					String[] numbers=tmp[tmp.length-1].split(", ");
					parent.server.load_1=Double.parseDouble(numbers[0]);
					parent.server.load_5=Double.parseDouble(numbers[1]);
					parent.server.load_15=Double.parseDouble(numbers[2]);
				} catch (NumberFormatException e){}
			}
			else if (type == Block.PS) {
				try {
					// The first count drops the ps header line, so 120 becomes 119. The second
					// drops the grep process matching itself. Both values are stored only once the
					// second count is read.
					if (ps==-1)
						ps = Integer.parseInt(line[i]) - 1;
					else {
						int ps_apache = Integer.parseInt(line[i]) - 1;
						parent.server.ps = ps;
						parent.server.ps_apache = ps_apache;
					}
				} catch (NumberFormatException e){}
			}
		}
		parent.server.read=false;
	}
	
	/**
	 * Utility to remove extra spaces in command line outputs.
	 * @param line The line to remove extra spaces.
	 * @return The line without extra spaces.
	 */
	String removeExtraSpaces(String line) {
		Pattern pattern = Pattern.compile("\\s+");
		Matcher matcher = pattern.matcher(line);
		return matcher.replaceAll(" ");
	}
}
