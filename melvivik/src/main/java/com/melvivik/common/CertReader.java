/*
 * Lets a user pick a PKCS#11 driver library, a token and a signing key, then returns either the
 * key's certificate or the private key itself. Both getters run the same sequence: choose a
 * library through a dialog, load and initialize the module, select a token, require RSA_PKCS with
 * signing, open an authorized session, select a key and certificate with a signing template, then
 * close the session and finalize the module. Console streams carry the interactive token and key
 * selection. Dialogs report fatal conditions, and each of those ends the JVM through
 * System.exit(0).
 */
package com.melvivik.common;

import melvivik.web.hash.CACertStore;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.MechanismInfo;
import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.x509.X509Certificate;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CertReader extends JPanel
{

	/**
	 * Created by the constructor and consulted only by GetSelCertificateFromToken, to decide
	 * whether the selected certificate is returned.
	 */
	private CACertStore m_certStore = null;

	public CertReader()
	{
		m_certStore = new CACertStore();
	}

	/**
	 * Shows a modal choice dialog and returns a PKCS#11 library file name; both token getters call
	 * it first, so every call asks the user again.
	 */
	public static String GetDriverFromDialog()
	{
		String result = null;
		String[] items =
		{
			"ST InCard Driver", "Gemplus Driver", "G&D Driver"
		};
		// Any choice other than the first two items, or none, maps to the third library. The initial
		// value "none" is not one of the items.
		String drivername = (String) JOptionPane.showInputDialog(null, "Pick a Driver from the following dropdown listbox:\n", "Select Driver", JOptionPane.PLAIN_MESSAGE, null, items, "none");
		// Map the chosen token vendor to its PKCS#11 library
		if (items[0].equals(drivername))
			result = "incryptoki2.dll";
		else if (items[1].equals(drivername))
			result = "gclib.dll";
		else
			result = "aetpkss1.dll";
		return result;
	}

	public X509Certificate GetSelCertificateFromToken()
	{
		String pkcs11modulename = GetDriverFromDialog();
		X509Certificate selectedCert = null;

		// Console writer with automatic flushing and a reader over standard input; the token and
		// key selection helpers below use them to talk to the user.
		PrintWriter output_ = new PrintWriter(System.out, true);
		BufferedReader input_ = new BufferedReader(new InputStreamReader(System.in));

		X509PublicKeyCertificate correspondingCertificate = null;
		try
		{
			// The module must be initialized before a token is selected, and it is finalized at
			// the end only after the session has been closed.
			Module pkcs11Module = Module.getInstance(pkcs11modulename);
			pkcs11Module.initialize(null);

			Token token = PKIUtil.selectToken(pkcs11Module, output_, input_);
			if (token == null)
			{
				JOptionPane.showMessageDialog(null, "We have no token to proceed. Finished.", "Inane error", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}

			// Three separate gates follow: RSA_PKCS must be listed, its info must be non-null, and
			// it must allow signing; failing any one shows the same dialog and exits.
			HashSet supportedMechanisms = new HashSet(Arrays.asList(token.getMechanismList()));
			MechanismInfo signatureMechanismInfo = null;
			if (supportedMechanisms.contains(Mechanism.RSA_PKCS))
			{
				signatureMechanismInfo = token.getMechanismInfo(Mechanism.RSA_PKCS);

			}
			else
			{	
				JOptionPane.showMessageDialog(null, "The token does not support mechanism RSA_PKCS. Going to exit.", "Inane error", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}

			if (signatureMechanismInfo == null)
			{
				JOptionPane.showMessageDialog(null, "The token does not support mechanism RSA_PKCS. Going to exit.", "Inane error", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
			else
			{
				if (!signatureMechanismInfo.isSign())
				{
					JOptionPane.showMessageDialog(null, "The token does not support mechanism RSA_PKCS. Going to exit.", "Inane error", JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}
			}

			Session session = PKIUtil.openAuthorizedSession(token, false, output_, input_);
			// Private-key template with the sign attribute set to true, handed to the key and
			// certificate selection below.
			RSAPrivateKey templateSignatureKey = new RSAPrivateKey();
			templateSignatureKey.getSign().setBooleanValue(Boolean.TRUE);

			KeyAndCertificate selectedSignatureKeyAndCertificate = PKIUtil.selectKeyAndCertificate(session, templateSignatureKey, output_, input_, correspondingCertificate);
			if (selectedSignatureKeyAndCertificate == null)
			{
				JOptionPane.showMessageDialog(null, "We have no signature key to proceed. Finished.", "Inane error", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}

			// A certificate the store does not accept becomes a null result rather than an error,
			// so callers must check for null.
			selectedCert = selectedSignatureKeyAndCertificate.getX509Cert();
			if (!m_certStore.isMPCertificate(selectedCert))
			{
				selectedCert = null;
			}

			session.closeSession();

			pkcs11Module.finalize(null);
		}
		catch (Exception e)
		{
			// Failures from the PKCS#11 calls are only printed; the method then returns
			// selectedCert, which is null if the failure came before the certificate was read.
			System.out.println(e);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return selectedCert;
	}

	/**
	 * Repeats the certificate getter's driver, token and mechanism checks, but returns the chosen
	 * private key, and no certificate-store filter applies.
	 */
	public RSAPrivateKey GetSelPrivateKeyFromToken()
	{
		String pkcs11modulename = GetDriverFromDialog();

		RSAPrivateKey templateSignatureKey = null;
		
		PrintWriter output_ = new PrintWriter(System.out, true);
		BufferedReader input_ = new BufferedReader(new InputStreamReader(System.in));

		X509PublicKeyCertificate correspondingCertificate = null;
		try
		{
			Module pkcs11Module = Module.getInstance(pkcs11modulename);
			pkcs11Module.initialize(null);

			Token token = PKIUtil.selectToken(pkcs11Module, output_, input_);
			if (token == null)
			{
				JOptionPane.showMessageDialog(null, "We have no token to proceed. Finished.", "Inane error", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}

			HashSet supportedMechanisms = new HashSet(Arrays.asList(token.getMechanismList()));
			MechanismInfo signatureMechanismInfo = null;
			if (supportedMechanisms.contains(Mechanism.RSA_PKCS))
			{
				signatureMechanismInfo = token.getMechanismInfo(Mechanism.RSA_PKCS);

			}
			else
			{	
				JOptionPane.showMessageDialog(null, "The token does not support mechanism RSA_PKCS. Going to exit.", "Inane error", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}

			if (signatureMechanismInfo == null)
			{
				JOptionPane.showMessageDialog(null, "The token does not support mechanism RSA_PKCS. Going to exit.", "Inane error", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
			else
			{
				if (!signatureMechanismInfo.isSign())
				{
					JOptionPane.showMessageDialog(null, "The token does not support mechanism RSA_PKCS. Going to exit.", "Inane error", JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}
			}

			Session session = PKIUtil.openAuthorizedSession(token, false, output_, input_);
			templateSignatureKey = new RSAPrivateKey();
			templateSignatureKey.getSign().setBooleanValue(Boolean.TRUE);
			// the key the user picks on the token replaces the search template
			KeyAndCertificate selectedSignatureKeyAndCertificate = PKIUtil.selectKeyAndCertificate(session, templateSignatureKey, output_, input_, correspondingCertificate);
			// Unlike the certificate getter, an empty selection here gives a null return instead
			// of an exit.
			templateSignatureKey = selectedSignatureKeyAndCertificate == null ? null : (RSAPrivateKey)selectedSignatureKeyAndCertificate.getKey();

			session.closeSession();
			pkcs11Module.finalize(null);
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return templateSignatureKey;
	}

	public boolean isMPCert(X509Certificate cert)
	{
		boolean bRtn = false;

		return bRtn;
	}

}
