/*
 * Keeps a list of log lines, each prefixed with its level, prints each to standard output, writes
 * it to a record store when persistent is set, and shows the list on a full-screen canvas.
 * getInstance creates the single viewer, which logs its own start line and then loads stored
 * records ahead of it. show records the display and the previous screen, and sizes the visible
 * window. keyPressed then scrolls, pans, clears or returns to that screen. appendToStore and
 * clearLog share the store name, and the store is wiped past 200 record ids unless an error was
 * logged.
 */
package galtavan;

import java.util.Vector;

import input.KeyInput;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class LogViewer extends Canvas{

    public Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Vector entries;
    /**
     * Index of the first entry drawn; keyPressed keeps it between 0 and entries.size() -
     * visibleRows.
     */
    int scrollOffset = 0;
    /**
     * Pixel pan applied to every line; zero or negative, moved in steps of 10.
     */
    int horizontalOffset = 0;
    Display display;
    Displayable previous;
    /**
     * Stays 5 until show recomputes it from the screen height.
     */
    int visibleRows = 5;

    static LogViewer instance;

    /**
     * Only the first call builds the viewer; later calls return it whatever title they pass.
     */
    public static LogViewer getInstance(String logTitle){
        if (instance == null) {
            instance = new LogViewer(logTitle);
        }
        return instance;
    }

    private LogViewer(String logTitle) {
        this.entries = new Vector();
        // Runs before loadLog, so stored lines are placed ahead of this one; persistent is still
        // false, so this line is not stored.
        logInfo("Logger Initialized");
        loadLog();
    }

    public final void logDebug(Object line) {
        entries.addElement("[DEBUG] " + line.toString());
        appendToStore("[DEBUG] " + line.toString());
        System.out.println("[DEBUG] " + line.toString());
    }

    /**
     * Set by logError and not cleared here; once true, appendToStore stops wiping the log.
     */
    boolean hasError = false;

    public final void logError(Object line) {
        entries.addElement("[ERROR] " + line.toString());
        appendToStore("[ERROR] " + line.toString());
        System.out.println("[ERROR] " + line.toString());
        hasError = true;

    }

    public final void logInfo(Object line) {
        entries.addElement("[INFO] " + line.toString());
        appendToStore("[INFO] " + line.toString());
        System.out.println("[INFO] " + line.toString());
    }

    public final void show(Display display) {
        this.display = display;
        previous = display.getCurrent();
        this.setFullScreenMode(true);
        // Example: height 320 and font height 14 give 320 / 16 - 1 = 19.
        visibleRows = (this.getHeight() / (font.getHeight()+2)) - 1;
        // Example: 30 entries with 19 rows start at entry 11, so the newest lines are shown.
        scrollOffset = entries.size() - visibleRows < 0 ? 0 : (entries.size() - visibleRows);
        display.setCurrent(instance);
    }
    
    private void restorePrevious(){
        display.setCurrent(previous);
    }

    public final void paint(Graphics g) {
        g.setFont(font);
        g.setColor(255,255,255);
        g.fillRect(0,0,this.getWidth(),this.getHeight());
        g.setColor(0);
        int y = 0;
        // The break comes after drawing, so up to visibleRows + 1 lines appear, the first one font
        // height below the top.
        for (; y + scrollOffset < entries.size(); y++) {
            g.drawString((String) entries.elementAt(y+scrollOffset), 2+horizontalOffset, 2 + (1 + y) * font.getHeight(), Graphics.TOP | Graphics.LEFT);
            if (y >= visibleRows)
                break;
        }
        int scrollbarSize = this.getHeight();
        int scrollBarOffset = 0;
        if(entries.size()>visibleRows){
            // Example: height 320, 19 rows and 38 entries give a thumb of 160 pixels.
            scrollbarSize = this.getHeight()*visibleRows/entries.size();
            scrollBarOffset = this.getHeight()*scrollOffset/entries.size();
        }
        g.setColor(255, 255, 255);
        g.fillRect(this.getWidth()-5, 0, 5, this.getHeight());
        g.setColor(0, 0, 0);
        g.fillRect(this.getWidth()-5, scrollBarOffset, 5, scrollbarSize);
        // Labels sit at the corners of the soft keys that keyPressed maps to Back and Clear.
        g.drawString("Back", this.getWidth() - 6, this.getHeight()-1, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawString("Clear", 2, this.getHeight()-1, Graphics.LEFT | Graphics.BOTTOM);
    }

    public final void keyPressed(int keyCode) {

        if (this.getGameAction(keyCode) == DOWN && scrollOffset + visibleRows < entries.size()) {
            scrollOffset++;
        } else if (this.getGameAction(keyCode) == UP && scrollOffset > 0) {
            scrollOffset--;
        }else if(KeyInput.isRightSoftKey(keyCode)){
            restorePrevious();
        }else if(KeyInput.isLeftSoftKey(keyCode)){
            clearLog();
        }else if (this.getGameAction(keyCode) == LEFT && horizontalOffset < 0) {
            horizontalOffset += 10;
        }else if (this.getGameAction(keyCode) == RIGHT) {
            horizontalOffset-=10;
        }
        this.repaint();
    }

    /**
     * Store writes are skipped unless this is true.
     */
    boolean persistent = false;

    private void appendToStore(String line) {
        if(!persistent){
            return;
        }
        // opened tells the code below whether the store still needs closing after an exception.
        boolean opened = false;
        RecordStore store = null;
        int id = 0;
        try {
            store = RecordStore.openRecordStore("logStore", true);
            opened = true;
            // getBytes here and new String in loadLog both use the platform default encoding.
            byte[] data = line.getBytes();
            // Record ids rise by one from the store's creation, so the returned id serves as a
            // record count.
            id = store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            opened = false;
            // Wipe the log once it grows large, unless an error is being kept
            if(id > 200 && !hasError){
                // clearLog also empties the in-memory list, dropping the line just added.
                clearLog();
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        if(opened){
            try {
                store.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }

    private void clearLog(){
        entries = new Vector();
        try {
            // Deleting the whole store restarts record ids, so the 200 limit counts afresh.
            RecordStore.deleteRecordStore("logStore");
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    private void loadLog() {
        boolean opened = false;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("logStore", true);
            opened = true;
            RecordEnumeration re = store.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                byte[] data = re.nextRecord();
                String line = new String(data);
                // Inserting at 0 reverses the enumeration order; enumerateRecords without a
                // comparator promises no order.
                entries.insertElementAt(line, 0);
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        // opened is still true here only when an exception came after the store was opened.
        if (opened) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }
}
