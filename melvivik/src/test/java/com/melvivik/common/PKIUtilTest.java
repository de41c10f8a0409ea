/*
 * Exercises PKIUtil against certificates read with Card.certificate, and against a PKCS#11 module
 * whose dialogs Dialogs answers from a queue. The chain, revocation and field helpers take a
 * certificate directly. The token tests need a fixed order: initialize the module, select a token,
 * open an authorized session (which takes a queued PIN), select a key (which takes a queued
 * subject suffix), then finalize the module. Dialogs.lastChoices keeps the list the last dropdown
 * offered, so tests can check which keys were listed.
 */
package com.melvivik.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.x509.X509Certificate;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;

import melvivik.Card;
import melvivik.Dialogs;

import org.junit.Test;

import testpki.WorkFolder;

public class PKIUtilTest
{
	@Test
	public void chainWithRootAndWithRootAndIntermediate() throws Exception
	{
		X509Certificate valid = Card.certificate("card.p12", "valid");
		assertTrue(PKIUtil.checkCertChain(valid, "root.cer"));
		assertTrue(PKIUtil.checkCertChain(valid, "root.cer", "immedate.cer"));
		// issued by the top root, not by root.cer
		X509Certificate other = Card.certificate("othercard.p12", "other");
		assertFalse(PKIUtil.checkCertChain(other, "root.cer"));
	}

	@Test
	public void revocationFromTheFixedAndTheGivenCRL() throws Exception
	{
		assertEquals("Not Revoked", PKIUtil.getCertRevokeStatus(Card.certificate("card.p12", "valid")));
		assertEquals("Revoked", PKIUtil.getCertRevokeStatus(Card.certificate("card.p12", "revoked")));
		// The offline check reads the CRL at the given path. For a file that cannot be found it
		// returns an empty string rather than throwing, as the next assertion requires.
		assertEquals("Revoked", PKIUtil.getCertRevokeStatusOffLine(Card.certificate("card.p12", "revoked"), "c:\\LatestCRL.crl"));
		assertEquals("", PKIUtil.getCertRevokeStatusOffLine(Card.certificate("card.p12", "revoked"), "missing.crl"));
	}

	@Test
	public void certificateFieldHelpers() throws Exception
	{
		X509Certificate valid = Card.certificate("card.p12", "valid");
		// The valid certificate must carry the hash of the known ID and birthday both as its
		// subject alternative name and under the second OID checked below.
		String hash = WorkFolder.hashOf(WorkFolder.KNOWN_ID, WorkFolder.KNOWN_BIRTHDAY);
		assertEquals(hash, PKIUtil.getSubjectAlternativeName(valid));
		assertEquals("Personal Signing", PKIUtil.getOIDvalue(valid, "1.3.6.1.4.15108.2.3.3.2.2"));
		assertEquals(hash, PKIUtil.getOIDvalue(valid, "1.3.6.1.4.15108.2.3.3.2.3"));
		// An OID the certificate does not carry yields an empty string.
		assertEquals("", PKIUtil.getOIDvalue(valid, "1.2.3.4"));
		assertTrue(PKIUtil.getQcStatementValue(valid).contains("Amount: 5"));
		assertTrue(PKIUtil.getCertificatePolicesValue(valid).contains("1.3.6.1.4.15108.1.1.1"));
		assertEquals("Valid", PKIUtil.getCertStatusCode(valid));
		// Each byte of the BigInteger's two's-complement form is written as two lowercase hex
		// digits and a space. 128 is 0x80, which needs a leading 00 byte to stay positive, giving
		// "00 80 ". 271 is 0x010f, giving "01 0f ".
		assertEquals("00 80 ", PKIUtil.getSerialNoinHex(BigInteger.valueOf(128)));
		assertEquals("01 0f ", PKIUtil.getSerialNoinHex(BigInteger.valueOf(271)));
	}

	@Test
	public void keyUsageText()
	{
		// The nine flags follow X.509 key-usage bit order, and set flags are joined by commas in
		// that order. Bits 0 and 1 give digitalSignature,nonRepudiation; bits 1 and 2 give
		// nonRepudiation,keyEncipherment.
		assertEquals("digitalSignature,nonRepudiation", PKIUtil.generateKeyUsageValue(new boolean[] { true, true, false, false, false, false, false, false, false }));
		assertEquals("nonRepudiation,keyEncipherment", PKIUtil.generateKeyUsageValue(new boolean[] { false, true, true, false, false, false, false, false, false }));
		// When no flag is set the result is null, not an empty string.
		assertNull(PKIUtil.generateKeyUsageValue(new boolean[9]));
	}

	@Test
	public void tokenSignatureVerifiesWithTheCertificate() throws Exception
	{
		Module module = Module.getInstance("gclib.dll");
		module.initialize(null);
		// The console streams carry nothing; the PIN and the key are answered through the dialog
		// answers queued below.
		PrintWriter output = new PrintWriter(new StringWriter());
		BufferedReader input = new BufferedReader(new StringReader(""));
		Token token = PKIUtil.selectToken(module, output, input);
		// Queues the PIN for openAuthorizedSession, then the subject suffix for
		// selectKeyAndCertificate, in the order their dialogs open.
		Dialogs.answer("1234", " CN=Chan Tai Man");
		Session session = PKIUtil.openAuthorizedSession(token, false, output, input);
		// The template limits the search to private keys whose sign attribute is true.
		RSAPrivateKey template = new RSAPrivateKey();
		template.getSign().setBooleanValue(Boolean.TRUE);
		KeyAndCertificate pair = PKIUtil.selectKeyAndCertificate(session, template, output, input, null);
		// each key listed once, the first entry included
		assertTrue(Dialogs.lastChoices[0].toString().endsWith(" CN=Chan Tai Man"));
		assertTrue(Dialogs.lastChoices[1].toString().endsWith(" CN=Chan Tai Man Revoked"));
		// Exactly two entries shows the card's two keys are each offered once.
		assertEquals(2, Dialogs.lastChoices.length);

		byte[] signature = PKIUtil.signData(pair.getKey(), session, "data".getBytes());
		assertTrue(PKIUtil.verifySignedData("data".getBytes(), pair.getX509Cert(), signature));
		// The same signature must fail against changed data.
		assertFalse(PKIUtil.verifySignedData("other data".getBytes(), pair.getX509Cert(), signature));
		session.closeSession();
		module.finalize(null);
	}

	@Test
	public void elevenKeysAndShortSubjectsListedAndClosingPicksNone() throws Exception
	{
		// Builds a card with eleven holders whose subjects have one, two or three parts, and
		// points the pkcs11.card property at it. The finally block restores card.p12 so that later
		// tests see the usual card.
		Card.make("elevenkeys.p12", Card.holders(11));
		System.setProperty("pkcs11.card", "elevenkeys.p12");
		Module module = Module.getInstance("gclib.dll");
		try
		{
			module.initialize(null);
			PrintWriter output = new PrintWriter(new StringWriter());
			BufferedReader input = new BufferedReader(new StringReader(""));
			// Dialogs marks every entry ending with the answer, so the last match wins. The suffix
			// must single out the wanted entry among eleven.
			Dialogs.answer("1234", " CN=Holder 10");
			Session session = PKIUtil.openAuthorizedSession(PKIUtil.selectToken(module, output, input), false, output, input);
			RSAPrivateKey template = new RSAPrivateKey();
			template.getSign().setBooleanValue(Boolean.TRUE);
			KeyAndCertificate pair = PKIUtil.selectKeyAndCertificate(session, template, output, input, null);
			// All eleven keys must be offered.
			assertEquals(11, Dialogs.lastChoices.length);
			assertTrue(pair.getX509Cert().getSubjectDN().toString().contains("CN=Holder 10"));
			// A second selection in the same session takes the next queued answer. The returned
			// subject must equal holder 0's one-part subject exactly.
			Dialogs.answer(",CN=Holder 0");
			assertTrue(PKIUtil.selectKeyAndCertificate(session, template, output, input, null).getX509Cert().getSubjectDN().toString().equals("CN=Holder 0"));
			// closing the dialog picks no key
			Dialogs.answer("no such certificate");
			assertNull(PKIUtil.selectKeyAndCertificate(session, template, output, input, null));
		}
		finally
		{
			// Finalizing in finally releases the module even when an assertion fails, so later
			// tests can initialize it again.
			module.finalize(null);
			System.setProperty("pkcs11.card", "card.p12");
		}
	}

	@Test
	public void certificateFromTokenNeedsTheRightPin()
	{
		// GetSelCertificateFromToken opens three dialogs in turn (driver choice, PIN, certificate
		// choice), so the answers are queued in that order.
		Dialogs.answer("Gemplus Driver", "1234", " CN=Chan Tai Man Revoked");
		X509Certificate cert = PKIUtil.GetSelCertificateFromToken();
		assertNotNull(cert);
		assertTrue(cert.getSubjectDN().toString().contains("CN=Chan Tai Man Revoked"));

		// With a wrong PIN no certificate dialog follows, so only two answers are queued, and the
		// result must be null.
		Dialogs.answer("Gemplus Driver", "4321");
		assertNull(PKIUtil.GetSelCertificateFromToken());

		// closing the driver dialog takes the default driver
		Dialogs.answer("no driver", "1234", " CN=Chan Tai Man");
		assertNotNull(PKIUtil.GetSelCertificateFromToken());
	}
}
