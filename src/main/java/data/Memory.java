/*
 * Holds one memory sample as long counters stamped with its creation time in milliseconds; Graph
 * plots the five memory_ fields divided by 1024.
 */
package data;

public class Memory
{
	public long memory_free = 0;
	public long memory_used = 0;
	public long memory_buffer = 0;
	public long memory_cache = 0;
	public long memory_commit = 0;
	public long buffers_free = 0;
	public long buffers_used = 0;
	public long timestamp = 0;
	public Memory(long free, long used, long buffer, long cache, long commit)
	{
		this.memory_free = free;
		this.memory_used = used;
		this.memory_buffer = buffer;
		this.memory_cache = cache;
		this.memory_commit = commit;
		this.timestamp = System.currentTimeMillis();
	}
	public Memory(Memory mem)
	{
		this.memory_free = mem.memory_free;
		this.memory_used = mem.memory_used;
		this.memory_buffer = mem.memory_buffer;
		this.memory_cache = mem.memory_cache;
		this.memory_commit = mem.memory_commit;
		this.timestamp = mem.timestamp;
	}
	/**
	 * buffers_free and buffers_used are set only here; neither constructor sets them, so new
	 * samples and copies hold 0 until this runs.
	 */
	public void appendBuffers(long free, long used)
	{
		this.buffers_free = free;
		this.buffers_used = used;
	}
}
