package data;

import java.util.ArrayList;

/**
 * The newest statistics of the server, as CollectThread stores them. read is false while a parsed
 * cycle has not been added to the graph history yet.
 */
public class Server {

	public ArrayList<Drive> drive = new ArrayList<Drive>();
	public Memory memory = new Memory(0, 0, 0, 0, 0);
	public CPU cpu = new CPU(0, 0, 0, 0, 0, 0);
	public Network network = new Network(0, 0);
	public double load_1 = 0;
	public double load_5 = 0;
	public double load_15 = 0;
	public int ps = 0;
	public int ps_apache = 0;
	public int apache_rps_old = 0;
	public int apache_rps_total = 0;
	public int apache_active = 0;
	public int apache_idle = 0;
	public boolean read = true;

	public void clearDrives()
	{
		drive.clear();
	}

	/**
	 * The status text. Memory comes from sar -r in kB, the buffers from free -m in MB.
	 */
	public String toString()
	{
		String tmp = "";
		// A copy, since CollectThread refills the list while the page is written.
		for(Drive d : drive.toArray(new Drive[0]))
		{
			tmp += "drive " + d.drive + ": read " + d.blocks_read + " kB, written " + d.blocks_written + " kB\n";
		}
		tmp += String.format("memory: free %d kB, used %d kB, buffer %d kB, cache %d kB, commit %d kB\n",
				memory.memory_free, memory.memory_used, memory.memory_buffer, memory.memory_cache, memory.memory_commit);
		tmp += String.format("buffers: free %d MB, used %d MB\n", memory.buffers_free, memory.buffers_used);
		tmp += String.format("cpu: user %.2f%%, nice %.2f%%, system %.2f%%, iowait %.2f%%, steal %.2f%%, idle %.2f%%\n",
				cpu.user, cpu.nice, cpu.system, cpu.iowait, cpu.steal, cpu.idle);
		tmp += String.format("network: received %d bytes, sent %d bytes\n", network.received, network.sent);
		tmp += String.format("load: %.2f %.2f %.2f\n", load_1, load_5, load_15);
		tmp += String.format("processes: %d, apache %d\n", ps, ps_apache);
		tmp += String.format("apache: active %d, idle %d, total %d\n", apache_active, apache_idle, apache_rps_total);
		return tmp;
	}
}
