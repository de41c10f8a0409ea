/*
 * Checks certificate validation in two ways: through RMI, by looking the service up in a registry
 * on port 1099 after building CertificateValidatorServer, and through a direct
 * CertificateValidator. Both must accept the card's "valid" entry and reject its "revoked" one.
 */
package com.melvivik.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;

import melvivik.Card;

import org.junit.Test;

public class CertificateValidatorTest
{
	@Test
	public void remoteValidatorThroughTheRegistry() throws Exception
	{
		// The registry must exist before the server is built and the name is looked up, since both
		// go through it.
		LocateRegistry.createRegistry(1099);
		new CertificateValidatorServer();
		ICertificateValidator validator = (ICertificateValidator)Naming.lookup("rmi://localhost:1099/CertificateValidatorService");
		assertTrue(validator.isCertOK(Card.certificate("card.p12", "valid")));
		assertFalse(validator.isCertOK(Card.certificate("card.p12", "revoked")));
	}

	@Test
	public void localValidator() throws Exception
	{
		CertificateValidator validator = new CertificateValidator();
		assertTrue(validator.isCertOK(Card.certificate("card.p12", "valid")));
		assertFalse(validator.isCertOK(Card.certificate("card.p12", "revoked")));
		// valid and unrevoked, but not chained to root.cer
		assertFalse(validator.isCertOK(Card.certificate("othercard.p12", "other")));
	}
}
