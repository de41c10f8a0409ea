/*
 * Starts the HTTPS server from ServicesStandIn once for the class and stops it afterwards, then
 * runs clienthash and clientocsp against it. Their results are read from the message boxes that
 * Dialogs records. Each run first answers the driver, PIN and key dialogs.
 */
package melvivik.web.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsServer;

import melvivik.Dialogs;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testpki.WorkFolder;
import webservices.ServicesStandIn;

/**
 * The hash check and the OCSP check against the web services stand-in.
 */
public class WebClientsTest
{
	private static HttpsServer server;

	@BeforeClass
	public static void start() throws Exception
	{
		server = ServicesStandIn.start();
	}

	@AfterClass
	public static void stop()
	{
		server.stop(0);
	}

	@Test
	public void hashCheckOkFailThenExceeded()
	{
		assertEquals("The result is OK", hashCheck(WorkFolder.KNOWN_BIRTHDAY));
		// A birthday that does not match the known ID gives Fail.
		assertEquals("The result is Fail", hashCheck("19800102"));
		// This third query's result is not checked; the fourth must then be refused, so queries
		// are counted across these calls.
		hashCheck(WorkFolder.KNOWN_BIRTHDAY);
		assertEquals("Exceed number of allowed inquiry", hashCheck(WorkFolder.KNOWN_BIRTHDAY));
	}

	@Test
	public void ocspCheckGivesTimeAndState()
	{
		Dialogs.answer("Gemplus Driver", "1234", " CN=Chan Tai Man");
		new clientocsp().run();
		// (?s) lets .* cross the newline; the time must start with two three-letter words, as day
		// and month appear in Date's text form.
		assertTrue(Dialogs.allMessages(), Dialogs.messages.get(0).toString().matches("(?s)The OCSP Time  is:\\w{3} \\w{3} .*\nThe OCSP State is:Good"));

		Dialogs.answer("Gemplus Driver", "1234", " CN=Chan Tai Man Revoked");
		new clientocsp().run();
		assertTrue(Dialogs.allMessages(), Dialogs.messages.get(0).toString().endsWith("\nThe OCSP State is:Revoked"));
	}

	private static String hashCheck(String birthday)
	{
		Dialogs.answer("Gemplus Driver", "1234", " CN=Chan Tai Man");
		new clienthash().run(WorkFolder.KNOWN_ID, birthday);
		// The result is the second message box shown during the run.
		return (String)Dialogs.messages.get(1);
	}
}
