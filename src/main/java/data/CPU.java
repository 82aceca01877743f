/*
 * Holds one CPU sample as six float usage shares stamped with its creation time in milliseconds;
 * Graph plots these on a 0–100 scale.
 */
package data;

public class CPU
{
	public float user = 0;
	public float nice = 0;
	public float system = 0;
	public float iowait = 0;
	public float steal = 0;
	public float idle = 0;
	public long timestamp = 0;

	public CPU(float u, float n, float s, float i, float st, float idl)
	{
		this.user = u;
		this.nice = n;
		this.system = s;
		this.iowait = i;
		this.steal = st;
		this.idle = idl;
		this.timestamp = System.currentTimeMillis();
	}
	/**
	 * Keeps the source's timestamp rather than taking a new one.
	 */
	public CPU(CPU cpu)
	{
		this.user = cpu.user;
		this.nice = cpu.nice;
		this.system = cpu.system;
		this.iowait = cpu.iowait;
		this.steal = cpu.steal;
		this.idle = cpu.idle;
		this.timestamp = cpu.timestamp;
	}
}
