/*
 * Pairs a drive name with its read and written block counts.
 */
package data;

public class Drive {

	public String drive = "-";
	long blocks_read = 0;
	long blocks_written = 0;
	public Drive(String drv, long read, long write)
	{
		drive = drv;
		blocks_read = read;
		blocks_written = write;
	}
}
