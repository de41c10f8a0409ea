package com.melvivik.common;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

/**
 * Wraps a text in a PKCS#7 EnvelopedData for the RSA key pair of the key store that
 * KeyStoreConstants names.
 */
public class EncryptPKCS7EnvelopedData
{

	/**
	 * Returns the DER encoded EnvelopedData, or null on failure.
	 */
	public byte[] encry(String text)
	{
		try
		{
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			FileInputStream fis = new FileInputStream(KeyStoreConstants.KS_FILENAME);
			keyStore.load(fis, KeyStoreConstants.KS_PASSWORD);
			fis.close();
			X509Certificate recipient = (X509Certificate)keyStore.getCertificate(KeyStoreConstants.RSA_2048);

			CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
			generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipient));
			return generator.generate(new CMSProcessableByteArray(text.getBytes()),
					new JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC).build()).getEncoded();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
