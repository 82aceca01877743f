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
	/**
	 * The copy keeps the original timestamp instead of taking the current time.
	 */
	public Network(Network serialObj)
	{
		this.received = serialObj.received;
		this.sent = serialObj.sent;
		this.timestamp = serialObj.timestamp;
	}
}
