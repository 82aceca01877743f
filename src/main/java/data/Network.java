/*
 * Holds received and sent counters with the sample's creation time; the copy constructor keeps the
 * source's time.
 */
package data;

public class Network
{
	public long received = 0;
	public long sent = 0;
	public long timestamp = 0;
	public Network(long r, long s)
	{
		this.received = r;
		this.sent = s;
		this.timestamp = System.currentTimeMillis();
	}
	public Network(Network network)
	{
		this.received = network.received;
		this.sent = network.sent;
		this.timestamp = network.timestamp;
	}
}
