/*
 * Prepares the host once: runs a fixed series of shell commands, logs each command with its
 * standard output to out.txt and its error output to err.txt, and records results on the shared
 * listener. The output line count from runCommand drives the choices: which package manager to
 * use, which running services to stop, and which mediawiki path to record. Progress reaches the
 * listener through the configured and conf_errors counters, and configured_done is set only after
 * every step runs without an IOException.
 */
package main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConfigureThread extends Thread {
	
	StartListener listener;
	BufferedWriter out;
	BufferedWriter err;
	
	public ConfigureThread(StartListener listener) {
		this.listener=listener;
	}
	
	public void run() {
		long start=System.currentTimeMillis();	
		
		try {
			// Both writers must be open before the first runCommand call, because it writes to
			// them unconditionally.
			out=new BufferedWriter(new FileWriter("out.txt"));
			err=new BufferedWriter(new FileWriter("err.txt"));
			runCommand("ulimit -SHn 20000");
			int tmp=runCommand("apt-get");
			// More than three output lines from the bare apt-get command is taken to mean apt-get
			// exists; otherwise yum is used.
			if (tmp>3) {
				listener.installer="apt-get";
				runCommand("apt-get install --yes sysstat gnuplot nginx memcached");
			}
			else {
				listener.installer="yum";
				runCommand("yum install --yes sysstat gnuplot nginx memcached");		
			}
			// The grep process always matches itself, so a count above 1 means a real process is
			// running. The quotes keep the shell's own command line from matching.
			tmp=runCommand("ps -fA | grep memcache''d");
			if (tmp>1)
				runCommand("kill -9 `pidof memcached`");
			tmp=runCommand("ps -fA | grep mysq''l");
			if (tmp>1)
				runCommand("service mysql stop");
			tmp=runCommand("ps -fA | grep apach''e");
			if (tmp>1)
				runCommand("service apache2 stop");
			tmp=runCommand("ps -fA | grep ngin''x");
			if (tmp>1)
				runCommand("nginx -s stop");
			runCommand("mkdir /etc/nginx");
			runCommand("chmod -R 755 /root");
			runCommand("chmod -R 755 /mnt");
			runCommand("chmod -R 755 /etc/apache2");
			runCommand("chmod -R 755 /etc/php5");
			runCommand("chmod -R 755 /etc/nginx");
			runCommand("chmod -R 755 /var/log/apache2");
			runCommand("chmod -R 755 /var/log/nginx");
			runCommand("chmod -R 755 /img");
			tmp=runCommand("cd /var/www/mediawiki && pwd");
			// Zero output lines means pwd printed nothing, so the cd failed and the /img path is
			// chosen.
			if (tmp==0)
				listener.mediawiki="/img/www/mediawiki/";
			else
				listener.mediawiki="/var/www/mediawiki/";
			listener.configured_done=true;
			out.write(String.format("Server configured in %.3f seconds\n", (System.currentTimeMillis()-start)/1000.0));
			out.close();
			err.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the count of standard output lines, or 0 when no process was started; standard
	 * output is read to its end before error output is read. Each command with any output bumps
	 * configured, and each with any error output bumps conf_errors.
	 */
	public int runCommand(String command) throws IOException {
		Process p= CommandThread.runCommand(command);
		int lines=0;
		if (p!=null) {
			BufferedReader reader=new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			boolean tmp=false;
			out.write(">"+command+"\n");
			while ((line=reader.readLine())!=null) {
				lines++;
				out.write("  "+line+"\n");
				tmp=true;
			}
			if (tmp)
				listener.configured++;
			reader=new BufferedReader(new InputStreamReader(p.getErrorStream()));
			tmp=false;
			err.write(">"+command+"\n");
			while ((line=reader.readLine())!=null) {
				err.write("  "+line+"\n");
				tmp=true;
			}
			if (tmp)
				listener.conf_errors++;
		}
		else
			err.write("Cannot run command "+command);
		return lines;
	}
}
