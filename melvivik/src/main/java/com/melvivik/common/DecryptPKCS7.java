package com.melvivik.common;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;

import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;

/**
 * Opens a PKCS#7 EnvelopedData with the RSA private key of the key store that KeyStoreConstants
 * names.
 */
public class DecryptPKCS7
{

	/**
	 * Returns the plain bytes, or null on failure.
	 */
	public byte[] decry(byte[] envelopedData)
	{
		try
		{
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			FileInputStream fis = new FileInputStream(KeyStoreConstants.KS_FILENAME);
			keyStore.load(fis, KeyStoreConstants.KS_PASSWORD);
			fis.close();
			PrivateKey key = (PrivateKey)keyStore.getKey(KeyStoreConstants.RSA_2048, KeyStoreConstants.KS_PASSWORD);

			RecipientInformation recipient = (RecipientInformation)new CMSEnvelopedData(envelopedData).getRecipientInfos().getRecipients().iterator().next();
			return recipient.getContent(new JceKeyTransEnvelopedRecipient(key));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
