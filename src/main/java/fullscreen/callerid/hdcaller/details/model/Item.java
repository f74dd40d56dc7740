/*
 * Marks list rows so a list can tell section headers from entries.
 */
package fullscreen.callerid.hdcaller.details.model;

public interface Item {
    public boolean isSection();

    
}
