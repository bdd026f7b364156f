/*
 * Sends the stored high score to a server in a background task and reports the player's rank on
 * the menu. run builds a query string from the player's name, tag and score, encodes it with
 * Crypter, POSTs the bytes, reads the whole reply and parses it as an integer rank. The static
 * busy flag is set at the start and cleared on every exit path shown, with a repaint after each
 * change so the menu can show progress.
 */
package httpconnector;

import galtavan.GaltaVan;
import galtavan.SaveStore;
import galtavan.MenuCanvas;
import galtavan.LogCanvas;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ScoreSubmitter implements Runnable {
    boolean debug;
    String url;
    /**
     * Last rank parsed from the server; it stays -1 until a submission returns a number.
     */
    static int rank = -1;
    public static boolean busy = false;
    private MenuCanvas canvas;

    public ScoreSubmitter(final MenuCanvas canvas, final String url) {
        this.canvas = canvas;
        this.url = url;
    }

    public final void run() {
        busy = true;
        canvas.repaint();
        final int highScore = SaveStore.getHighScore();
        // Nothing is sent when there is no positive high score, and busy is reset before
        // returning.
        if (highScore <= 0) {
            MenuCanvas.showMessage("You don't have scores yet");
            busy = false;
            canvas.repaint();
            return;
        }
        final String params = "sw=bttet&un=" + GaltaVan.playerName + "&pw=" + GaltaVan.playerTag + "&score=" + highScore;
        final byte[] data = Crypter.encrypt(params);

        System.out.println("CRYPT=" + data);

        HttpConnection httpConn = null; //HttpConnection object to be used throughout

        try {
            if (this.debug) System.out.println(this.url);
            httpConn = (HttpConnection) Connector.open(this.url, Connector.READ_WRITE);
            httpConn.setRequestMethod(HttpConnection.POST);

            DataOutputStream os = httpConn.openDataOutputStream();
            for (int i = 0; i < data.length; i++) os.writeByte(data[i]);
            os.close();
            //create an input stream to read the response from the server
            InputStream is = httpConn.openInputStream();

            // getLength returns -1 when the server sends no length, so a 200-byte buffer is used
            // as a starting guess.
            int len = (int) httpConn.getLength();

            if (len <= 0) len = 200;

            byte[] resp = new byte[len];

            int readNow = 0;

            int total = 0;
            while ((readNow = is.read(resp, total, len - total)) > 0) {
                total += readNow;
                // The buffer doubles once fewer than 20 bytes remain free; for example, with len
                // 200, a total of 181 grows it to 400 and copies the bytes read so far.
                if (total > len - 20) {
                    len *= 2;
                    final byte[] n = new byte[len];
                    System.arraycopy(resp, 0, n, 0, resp.length);
                    resp = n;
                }

            }
            is.close();
            httpConn.close();
            try {
                final String s = new String(resp, 0, total, "UTF-8");
                LogCanvas.getInstance("http").debug("RESPONSE=" + s);
                if (s.trim().equals("NO USER")) {
                    MenuCanvas.showMessage("Buy yourNEWLINEown software!");
                    busy = false;
                    canvas.repaint();
                    return;
                }
                // A reply that is not a number throws here and lands in the catch below, which
                // shows a connection failure.
                rank = Integer.parseInt(s.trim());

                // Picks the English ordinal suffix; the %100 checks keep 11, 12 and 13 (and 111,
                // 112, 113) on "th", so 21 gives "21st" and 112 gives "112th".
                if ((rank % 10) == 1 && (rank % 100) != 11) {
                    MenuCanvas.showMessage("Your are ranked" + "NEWLINE" + rank + "st!");
                } else if ((rank % 10) == 2 && (rank % 100) != 12) {
                    MenuCanvas.showMessage("Your are ranked" + "NEWLINE" + rank + "nd!");
                } else if ((rank % 10) == 3 && (rank % 100) != 13) {
                    MenuCanvas.showMessage("Your are ranked" + "NEWLINE" + rank + "rd!");
                } else {
                    MenuCanvas.showMessage("Your are ranked" + "NEWLINE" + rank + "th!");
                }
            } catch (final Throwable t) {
                MenuCanvas.showMessage("Connection Failure!");
            }
            busy = false;
            canvas.repaint();

        } catch (final IOException ioe) {
            System.out.println("EXCEPTION = " + ioe.toString());
            busy = false;
            MenuCanvas.showMessage("Connection failure!");
            canvas.repaint();
        } catch (final SecurityException se) {
            System.out.println("EXCEPTION = " + se.toString());
            busy = false;
            MenuCanvas.showMessage("You need to allowNEWLINEnetwork connection");
            canvas.repaint();
        }
    }
}
