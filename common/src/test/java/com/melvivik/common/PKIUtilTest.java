/*
 * Tests the library PKIUtil of the common module against certificates, a CRL and PKCS#11 cards.
 * Two tests read the CA certificates and the CRL from the files PKIUtil names. Two tests open a
 * module session and then pass it to selectKeyAndCertificate. The last test checks the pure text
 * helpers.
 */
package com.melvivik.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import melvivik.Card;
import melvivik.Dialogs;

import org.junit.Test;

/**
 * The library variant of PKIUtil, on the test PKI; a dialog that no test answers stalls the test
 * until the fork times out.
 */
public class PKIUtilTest
{
	@Test
	public void chainCheckGivesSuccessOrFail() throws Exception
	{
		assertEquals("Success", PKIUtil.checkCertChain(Card.certificate("card.p12", "valid")));
		// Any certificate that does not chain to root.cer and immedate.cer gives "Fail" rather
		// than an exception.
		assertEquals("Fail", PKIUtil.checkCertChain(Card.certificate("othercard.p12", "other")));
	}

	@Test
	public void revocationFromItsCRL() throws Exception
	{
		assertEquals("Not Revoked", PKIUtil.getCertRevokeStatus(Card.certificate("card.p12", "valid")));
		assertEquals("Revoked", PKIUtil.getCertRevokeStatus(Card.certificate("card.p12", "revoked")));
	}

	@Test
	public void singleKeyIsChosenWithoutADialog() throws Exception
	{
		System.setProperty("pkcs11.card", "othercard.p12");
		Module module = Module.getInstance("gclib.dll");
		module.initialize(null);
		// The test logs in with a fixed PIN on its own session, which avoids the PIN dialog that
		// openAuthorizedSession would show.
		Session session = module.getSlotList(true)[0].getToken().openSession(true, false, null, null);
		session.login(true, "1234".toCharArray());
		RSAPrivateKey template = new RSAPrivateKey();
		template.getSign().setBooleanValue(Boolean.TRUE);
		StringWriter output = new StringWriter();
		// With exactly one matching key, no dialog is shown and nothing is read from input. The
		// certificate text is printed to output instead.
		KeyAndCertificate pair = PKIUtil.selectKeyAndCertificate(session, template, new PrintWriter(output, true), new BufferedReader(new StringReader("")), null);
		assertEquals(Card.certificate("othercard.p12", "other"), pair.getX509Cert());
		assertTrue(output.toString().startsWith("Version: 3"));
		module.finalize(null);
	}

	@Test
	public void elevenKeysAndShortSubjectsListedAndClosingPicksNone() throws Exception
	{
		Card.make("elevenkeys.p12", Card.holders(11));
		System.setProperty("pkcs11.card", "elevenkeys.p12");
		Module module = Module.getInstance("gclib.dll");
		module.initialize(null);
		try
		{
			Session session = module.getSlotList(true)[0].getToken().openSession(true, false, null, null);
			session.login(true, "1234".toCharArray());
			RSAPrivateKey template = new RSAPrivateKey();
			template.getSign().setBooleanValue(Boolean.TRUE);
			PrintWriter output = new PrintWriter(new StringWriter());
			BufferedReader input = new BufferedReader(new StringReader(""));
			Dialogs.answer(",CN=Holder 0");
			KeyAndCertificate pair = PKIUtil.selectKeyAndCertificate(session, template, output, input, null);
			assertEquals(11, Dialogs.lastChoices.length);
			// "CN=Holder 0" has no comma, so both indexOf calls return -1. The first DN part is
			// then empty and the second is the whole DN, which gives the entry
			// "(handle)serial,,CN=Holder 0".
			assertEquals("CN=Holder 0", pair.getX509Cert().getSubjectDN().toString());
			// closing the dialog picks no key
			Dialogs.answer("no such certificate");
			assertNull(PKIUtil.selectKeyAndCertificate(session, template, output, input, null));
		}
		finally
		{
			// The finally block finalizes the module even when an assertion fails.
			module.finalize(null);
			System.setProperty("pkcs11.card", "card.p12");
		}
	}

	@Test
	public void oidValueAndKeyUsageText() throws Exception
	{
		// getOIDvalue drops the first two characters of the decoded value, which leaves only the
		// text.
		assertEquals("Personal Signing", PKIUtil.getOIDvalue(Card.certificate("card.p12", "valid"), "1.3.6.1.4.15108.2.3.3.2.2"));
		// Without bit 0, the text starts as "null,nonRepudiation", and the leading "null," is then
		// cut.
		assertEquals("nonRepudiation", PKIUtil.generateKeyUsageValue(new boolean[] { false, true, false, false, false, false, false, false, false }));
		// Bits 0, 5 and 6 are set, so the names are appended in that order.
		assertEquals("digitalSignature,keyCertSign,cRLSign", PKIUtil.generateKeyUsageValue(new boolean[] { true, false, false, false, false, true, true, false, false }));
	}
}
