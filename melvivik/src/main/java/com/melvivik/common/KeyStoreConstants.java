package com.melvivik.common;

/**
 * This interface defines commonly shared constants to be used
 * for the proper initialization of a KeyStore.
 */
public interface KeyStoreConstants
{

	/**
	 * Alias to be used for the Certification Authority's RSA KeyPair.
	 */
	public final static String CA_RSA = "CA.RSA";

	/**
	 * Alias to be used for the Certification Authority's DSA KeyPair.
	 */
	public final static String CA_DSA = "CA.DSA";

	/**
	 * Alias to be used for an RSA KeyPair with a keysize of 512 bits.
	 */
	public final static String RSA_512 = "RSA.512";

	/**
	 * Alias to be used for an RSA KeyPair with a keysize of 1024 bits.
	 */
	public final static String RSA_1024 = "RSA.1024";

	/**
	 * Alias to be used for an RSA KeyPair with a keysize of 2048 bits.
	 */
	public final static String RSA_2048 = "RSA.2048";

	/**
	 * Alias to be used for a DSA KeyPair with a keysize of 512 bits.
	 */
	public final static String DSA_512 = "DSA.512";

	/**
	 * Alias to be used for a DSA KeyPair with a keysize of 1024 bits.
	 */
	public final static String DSA_1024 = "DSA.1024";

	/**
	 * Alias to be used for a DSA KeyPair with a keysize of 2048 bits.
	 */
	public final static String DSA_2048 = "DSA.2048";

	/**
	 * Alias to be used for a Diffie-Hellman KeyPair with a keysize of 512 bits.
	 */
	public final static String DH_512 = "DH.512";

	/**
	 * Alias to be used for a Diffie-Hellman KeyPair with a keysize of 1024 bits.
	 */
	public final static String DH_1024 = "DH.1024";

	/**
	 * Alias to be used for a Diffie-Hellman KeyPair with a keysize of 2048 bits.
	 */
	public final static String DH_2048 = "DH.2048";

	/**
	 * The Filename to be used to store the KeyStore.
	 */
	public final static String KS_FILENAME = "jce.keystore";

	/**
	 * The Password to be used to decrypt the KeyStore's content.
	 */
	public final static char[] KS_PASSWORD = "<KEYSTORE_PASSWORD>".toCharArray();
}
