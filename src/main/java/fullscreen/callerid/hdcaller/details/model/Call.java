/*
 * Holds one call entry's text fields and a selection flag; toString gives the name and throws if
 * the name is null.
 */
package fullscreen.callerid.hdcaller.details.model;

public class Call
{
	public String callType;
	public String name;
	public String contact;
	public String date;
	public String duration;
	public String time;
	public boolean isCheck = false;

	@Override
	public String toString()
	{
		return name.toString();
	}
	
}
