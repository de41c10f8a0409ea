/*
 * Checks the issuer lookups of two certificate stores. CACertStore takes IAIK certificates and
 * PKCS#12 objects, and CheckCertStore takes JDK certificates. The token test sets the dialog
 * answers first and then reads the chosen certificate or key through CertReader. It also switches
 * the card file through the pkcs11.card system property and restores it afterwards.
 */
package com.melvivik.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import iaik.pkcs.pkcs12.PKCS12;
import iaik.x509.X509Certificate;

import java.io.FileInputStream;
import java.security.cert.CertificateFactory;

import melvivik.Card;
import melvivik.Dialogs;
import melvivik.web.hash.CACertStore;

import org.junit.Test;

/**
 * CACertStore, its twin CheckCertStore, and CertReader's token certificate filtered by
 * CACertStore.
 */
public class CertStoreTest
{
	@Test
	public void issuerLookups() throws Exception
	{
		CACertStore store = new CACertStore();
		X509Certificate valid = Card.certificate("card.p12", "valid");
		X509Certificate other = Card.certificate("othercard.p12", "other");
		// The "valid" entry of card.p12 comes from a known CA named qcperissuer.cer. The
		// certificate from othercard.p12 gives a null name and is not accepted.
		assertEquals("qcperissuer.cer", store.getIssuerCAName(valid));
		assertTrue(store.isMPCertificate(valid));
		assertFalse(store.isMPEncCertificate(valid));
		assertNull(store.getIssuerCAName(other));
		assertFalse(store.isMPCertificate(other));
		assertEquals(new X509Certificate(new FileInputStream("root.cer")), store.getIssuerCACert(valid));
		// The PKCS#12 overload is opened with PIN 1234 and judges the file by its certificate.
		assertTrue(store.isMPCertificate(new PKCS12(new FileInputStream("card.p12"), "1234".toCharArray())));
		assertFalse(store.isMPCertificate(new PKCS12(new FileInputStream("othercard.p12"), "1234".toCharArray())));
	}

	@Test
	public void checkCertStoreOnJdkCertificates() throws Exception
	{
		CheckCertStore store = new CheckCertStore();
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		// The IAIK certificate is turned into a JDK one by feeding its encoding to a JDK
		// CertificateFactory.
		java.security.cert.X509Certificate valid = (java.security.cert.X509Certificate)factory.generateCertificate(
				new java.io.ByteArrayInputStream(Card.certificate("card.p12", "valid").getEncoded()));
		assertEquals("qcperissuer.cer", store.getIssuerCAName(valid));
		assertTrue(store.isMPCertificate(valid));
		assertFalse(store.isMPEncCertificate(valid));
		assertFalse(store.isMPCertificate((java.security.cert.X509Certificate)factory.generateCertificate(new FileInputStream("immedate.cer"))));
	}

	@Test
	public void tokenCertificateFilteredByTheStore() throws Exception
	{
		// Sets the answers in order: the driver name, the PIN and the subject to pick.
		Dialogs.answer("Gemplus Driver", "1234", " CN=Chan Tai Man");
		assertEquals(Card.certificate("card.p12", "valid"), new CertReader().GetSelCertificateFromToken());
		// closing the driver dialog takes the default driver
		Dialogs.answer("no driver", "1234", " CN=Chan Tai Man Revoked");
		assertEquals(Card.certificate("card.p12", "revoked"), new CertReader().GetSelCertificateFromToken());
		Dialogs.answer("Gemplus Driver", "1234", " CN=Chan Tai Man Revoked");
		// The key's id bytes spell the entry name, which shows the revoked entry's key was chosen.
		assertEquals("revoked", new String(new CertReader().GetSelPrivateKeyFromToken().getId().getByteArrayValue()));

		// The finally block puts card.p12 back so that later tests read the default card.
		System.setProperty("pkcs11.card", "othercard.p12");
		try
		{
			Dialogs.answer("Gemplus Driver", "1234", " CN=Other Holder");
			// The holder in othercard.p12 has no known issuer, so the store filters the
			// certificate out and the result is null.
			assertNull(new CertReader().GetSelCertificateFromToken());
		}
		finally
		{
			System.setProperty("pkcs11.card", "card.p12");
		}
	}
}
