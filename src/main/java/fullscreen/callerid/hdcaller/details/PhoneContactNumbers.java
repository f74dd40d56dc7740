package fullscreen.callerid.hdcaller.details;

/**
 * A contact, or a stored photo row of DBManager: there contact is the display name and photoId
 * the path of the photo file.
 */
public class PhoneContactNumbers {
	public String id;
	public String name;
	public String contact;
	public String photoId;

	public PhoneContactNumbers() {
	}
}
