/*
 * Runs the local score server on port 8765 and submits from the menu four times. It checks the
 * message shown with no scores, for an unknown user, for a registered user and with the server
 * stopped.
 */
package galtavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import httpconnector.ScoreSubmitter;
import scoreserver.ScoreServer;

public class ScoreTest {
	Phone phone;

	/**
	 * This waits up to 5 s for a message with the submitter idle. FIRE then clears the message so
	 * the next choose can move in the menu.
	 */
	private String submit() {
		phone.choose("Submit Score");
		for (int i = 0; i < 500 && (MenuCanvas.message == null || ScoreSubmitter.busy); i++) {
			Phone.waitFor(10);
		}
		assertFalse(ScoreSubmitter.busy);
		String message = MenuCanvas.message;
		phone.press(Phone.FIRE);
		return message;
	}

	@Test
	public void submissionShowsTheServersAnswer() throws Exception {
		HttpServer server = ScoreServer.start(8765);
		phone = Phone.start(null);
		assertEquals("You don't have scores yet", submit());

		SaveStore.addHighScore(500);
		assertEquals("Buy yourNEWLINEown software!", submit());

		ScoreServer.register("ann", "tag");
		GaltaVan.playerName = "ann";
		GaltaVan.playerTag = "tag";
		assertEquals("Your are rankedNEWLINE1st!", submit());

		server.stop(0);
		assertEquals("Connection failure!", submit());
	}
}
