/*
 * A list row that is never a section, carrying an Integer title fixed at construction.
 */
package fullscreen.callerid.hdcaller.details.model;

public class EntryItem implements Item{
    
	public final Integer title;
    
    public EntryItem(Integer title) {
        this.title = title;
        
    }

    @Override
    public boolean isSection() {
        return false;
    }

}
