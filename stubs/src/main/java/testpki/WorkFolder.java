/*
 * Test PKI and working folder: stands in for the CA, the issued smart card and the key stores the
 * programs open. Lays them into a folder under the Windows-style names the code opens (each name
 * one file, backslashes included), with the settings files copied from the data folder.
 * Usage: java testpki.WorkFolder <data folder> <working folder>
 */
package testpki;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.Iso4217CurrencyCode;
import org.bouncycastle.asn1.x509.qualified.MonetaryValue;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * lay builds a two-level PKI: a self-signed root, then an issuing CA signed by the root, and every
 * card, server, client and web-service certificate signed by one of those two. All keys are
 * generated afresh on each run, so files from an earlier run no longer match new ones, and the
 * folder has to be laid again as a whole.
 */
public class WorkFolder
{
	/** CACertStore's Personal Qualified issuer, spelt as its table spells it. */
	public static final String ISSUER_DN = "CN=Macao Post melviVik Personal Qualified Certificate CA,"
			+ "OU=Terms of use at https://www.melvivik.com/CPS (c)03,OU=Macao Post melviVik Services,O=Macao Post,C=MO";
	public static final String ROOT_DN = "CN=melviVik Test Root CA,O=Macao Post,C=MO";
	public static final String CARD_PIN = "1234";
	public static final String SERVICES_PASSWORD = "changeit";
	public static final String KNOWN_ID = "1234567(8)";
	public static final String KNOWN_BIRTHDAY = "19800101";
	public static final String AUTHORIZATION = "Personal Signing";

	/**
	 * Milliseconds in one day, used for certificate validity and for the CRL's next update. For
	 * example, 30 * DAY is 2,592,000,000 ms, computed in long because DAY is long.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * One shared generator, used for the random serial numbers made in builder.
	 */
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Target folder: every name passed to save, write and copy is resolved under it.
	 */
	private File folder;

	/**
	 * The hash a card certificate carries for its holder, and that the hash service checks: SHA-1
	 * of ID and birthday, in upper-case hex.
	 */
	public static String hashOf(String id, String birthday) throws Exception
	{
		// ID and birthday are joined with no separator before hashing, so the digest covers the ID
		// text followed directly by the birthday digits.
		byte[] digest = MessageDigest.getInstance("SHA-1").digest((id + birthday).getBytes("UTF-8"));
		// Signum 1 reads the digest as a positive number. toString(16) drops leading zero digits,
		// so a digest whose first byte is 0x0A gives 39 hex digits, not 40. Any hash compared with
		// this one must be produced the same way.
		return new BigInteger(1, digest).toString(16).toUpperCase();
	}

	public static void main(String[] args) throws Exception
	{
		// The first argument is the data folder and the second the working folder, the reverse of
		// the order in which the constructor and lay receive them.
		new WorkFolder(new File(args[1])).lay(new File(args[0]));
	}

	public WorkFolder(File folder)
	{
		this.folder = folder;
	}

	public void lay(File data) throws Exception
	{
		// Creates the working folder and any missing parents. If it cannot be made, the copy and
		// write calls below fail with an IOException.
		folder.mkdirs();
		// REPLACE_EXISTING lets lay run again over a folder it laid before. write and save also
		// overwrite.
		copy(new File(data, "ViewDB.properties"), "melvivik\\certificate\\ViewDB.properties");
		copy(new File(data, "hosts"), "hosts");

		KeyPair rootKeys = keys();
		// Self-signed: subject and issuer are both ROOT_DN, and the root key pair signs its own
		// public key. The ca flag adds basic constraints and certificate-signing key usage.
		X509Certificate root = certificate(x500(ROOT_DN), rootKeys.getPublic(), x500(ROOT_DN), rootKeys, true);
		KeyPair caKeys = keys();
		X500Name caName = x500(ISSUER_DN);
		// The issuing CA has subject ISSUER_DN and is signed by the root key, so a card chain runs
		// card, then CA, then root.
		X509Certificate ca = certificate(caName, caKeys.getPublic(), x500(ROOT_DN), rootKeys, true);
		// root.cer receives the issuing CA's encoding and immedate.cer receives the root's. The
		// same CA encoding also goes to both qcperissuer.cer names.
		write("root.cer", ca.getEncoded());
		write("immedate.cer", root.getEncoded());
		write("melvivik\\certificate\\qcperissuer.cer", ca.getEncoded());
		write("C:\\Security\\CACert\\qcperissuer.cer", ca.getEncoded());

		// Both card keys carry this same holder hash, so a check by ID and birthday matches either
		// certificate; only the CRL tells them apart.
		String hash = hashOf(KNOWN_ID, KNOWN_BIRTHDAY);
		KeyPair validKeys = keys();
		X509Certificate valid = cardCertificate("chan.taiman@example.mo", "Chan Tai Man", hash, validKeys, caName, caKeys, ca);
		KeyPair revokedKeys = keys();
		X509Certificate revoked = cardCertificate("chan.taiman@example.mo", "Chan Tai Man Revoked", hash, revokedKeys, caName, caKeys, ca);
		// Each entry holds only its end certificate, with no CA or root, so a reader of the card
		// gets a chain of one element.
		KeyStore card = store("PKCS12");
		card.setKeyEntry("valid", validKeys.getPrivate(), CARD_PIN.toCharArray(), new Certificate[] { valid });
		card.setKeyEntry("revoked", revokedKeys.getPrivate(), CARD_PIN.toCharArray(), new Certificate[] { revoked });
		// The store and each key entry use CARD_PIN, which must equal the fixed PIN that
		// Card.certificate loads with.
		save(card, "card.p12", CARD_PIN);

		// a card with one key, issued by a CA that CACertStore does not list
		KeyPair otherKeys = keys();
		// Signed directly by the root, so its issuer is ROOT_DN rather than ISSUER_DN; it reuses
		// the same holder hash.
		X509Certificate other = cardCertificate("other@example.mo", "Other Holder", hash, otherKeys, x500(ROOT_DN), rootKeys, root);
		KeyStore otherCard = store("PKCS12");
		otherCard.setKeyEntry("other", otherKeys.getPrivate(), CARD_PIN.toCharArray(), new Certificate[] { other });
		save(otherCard, "othercard.p12", CARD_PIN);

		Date now = new Date();
		// The CRL names the issuing CA as issuer and is signed with the CA key, so it verifies
		// against ca and not against root. It lists only the revoked card's serial, dated now,
		// with reason key compromise.
		X509v2CRLBuilder crlBuilder = new X509v2CRLBuilder(caName, now);
		crlBuilder.setNextUpdate(new Date(now.getTime() + 30 * DAY));
		crlBuilder.addCRLEntry(revoked.getSerialNumber(), now, CRLReason.keyCompromise);
		byte[] crl = new JcaX509CRLConverter().getCRL(crlBuilder.build(signer(caKeys.getPrivate()))).getEncoded();
		// The same CRL bytes are written under both names.
		write("c:\\windows\\LatestCRL.crl", crl);
		write("c:\\LatestCRL.crl", crl);

		KeyPair wsKeys = keys();
		// No email is given, so name yields only C, O and CN. With ca false the certificate gets
		// neither basic constraints nor key usage.
		X509Certificate ws = certificate(name(null, "samplews001"), wsKeys.getPublic(), x500(ROOT_DN), rootKeys, false);
		KeyStore pfx = store("PKCS12");
		// The chain stored with the key is ws followed by root, end entity first.
		pfx.setKeyEntry("samplews001", wsKeys.getPrivate(), "<pfx-password>".toCharArray(), new Certificate[] { ws, root });
		save(pfx, "melvivik\\certificate\\samplews001.pfx", "<pfx-password>");

		KeyPair clientKeys = keys();
		X509Certificate client = certificate(name(null, "sampleclient01"), clientKeys.getPublic(), x500(ROOT_DN), rootKeys, false);
		KeyStore clientStore = store("PKCS12");
		clientStore.setKeyEntry("sampleclient01", clientKeys.getPrivate(), "<keystore-password>".toCharArray(), new Certificate[] { client, root });
		save(clientStore, "melvivik\\certificate\\sampleclient01.ks", "<keystore-password>");
		// JKS, so that the certificates are read without a password
		KeyStore trust = store("JKS");
		// The only trusted entry is the root, which also signs the server certificate built below.
		trust.setCertificateEntry("root", root);
		save(trust, "melvivik\\certificate\\sampleclient01.ts", SERVICES_PASSWORD);

		KeyPair serverKeys = keys();
		// Built without the ca flag but with a DNS subject alternative name and the
		// server-authentication extended key usage, so a TLS client matching the host name
		// webapps.service.example against it finds both.
		JcaX509v3CertificateBuilder serverBuilder = builder(x500("CN=webapps.service.example"), serverKeys.getPublic(), x500(ROOT_DN));
		serverBuilder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, "webapps.service.example")));
		serverBuilder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
		X509Certificate server = convert(serverBuilder, rootKeys);
		KeyStore services = store("PKCS12");
		services.setKeyEntry("tls", serverKeys.getPrivate(), SERVICES_PASSWORD.toCharArray(), new Certificate[] { server, root });
		// The ocsp entry reuses the issuing CA's own key and certificate, so anything signed with
		// it verifies against the same certificate that issued the cards.
		services.setKeyEntry("ocsp", caKeys.getPrivate(), SERVICES_PASSWORD.toCharArray(), new Certificate[] { ca, root });
		services.setCertificateEntry("root", root);
		// A certificate entry with no key, so ws can be looked up in this store by its alias.
		services.setCertificateEntry("samplews001", ws);
		save(services, "webservices.p12", SERVICES_PASSWORD);

		KeyPair envelopeKeys = keys();
		// Self-signed: subject and issuer are both RSA.2048 and its own key signs it. The entry's
		// alias matches that name.
		X509Certificate envelope = certificate(name(null, "RSA.2048"), envelopeKeys.getPublic(), name(null, "RSA.2048"), envelopeKeys, false);
		KeyStore jce = store("PKCS12");
		jce.setKeyEntry("RSA.2048", envelopeKeys.getPrivate(), "<KEYSTORE_PASSWORD>".toCharArray(), new Certificate[] { envelope });
		save(jce, "jce.keystore", "<KEYSTORE_PASSWORD>");
	}

	/**
	 * Builds a holder certificate with these extensions: key identifiers; critical
	 * digital-signature and non-repudiation usage; an email plus an otherName carrying the hash; a
	 * policy; a CRL location; QC statements; and two private extensions holding the authorisation
	 * text and the hash again. issuerCert supplies the authority key identifier, so it must be the
	 * certificate that belongs to issuerKeys.
	 */
	private X509Certificate cardCertificate(String email, String cn, String hash, KeyPair keys, X500Name issuer, KeyPair issuerKeys, X509Certificate issuerCert) throws Exception
	{
		JcaX509v3CertificateBuilder builder = builder(name(email, cn), keys.getPublic(), issuer);
		JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
		builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(keys.getPublic()));
		builder.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(issuerCert));
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		ASN1EncodableVector otherName = new ASN1EncodableVector();
		otherName.add(new ASN1ObjectIdentifier("1.3.6.1.4.15108.2.1"));
		// Explicit tag [0] around a UTF8String, so a reader of this otherName value gets a tagged
		// object whose inner element is the hash text.
		otherName.add(new DERTaggedObject(true, 0, new DERUTF8String(hash)));
		builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
			new GeneralName(GeneralName.rfc822Name, email), new GeneralName(GeneralName.otherName, new DERSequence(otherName)) }));
		builder.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(
				new ASN1ObjectIdentifier("1.3.6.1.4.15108.1.1.1"), new DERSequence(new PolicyQualifierInfo("https://www.melvivik.com/CPS")))));
		builder.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(
				new DistributionPointName(new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, "http://www.melvivik.com/crl/LatestCRL.crl"))), null, null) }));
		ASN1EncodableVector statements = new ASN1EncodableVector();
		statements.add(new QCStatement(ETSIQCObjectIdentifiers.id_etsi_qcs_QcCompliance));
		// Amount 5 with exponent 3 means 5 × 10^3, that is a limit of 5000 MOP.
		statements.add(new QCStatement(ETSIQCObjectIdentifiers.id_etsi_qcs_LimiteValue, new MonetaryValue(new Iso4217CurrencyCode("MOP"), 5, 3)));
		builder.addExtension(Extension.qCStatements, false, new DERSequence(statements));
		// Both private extensions hold DER UTF8Strings; CheckCertificate prints the first one
		// through getOIDvalue.
		builder.addExtension(new ASN1ObjectIdentifier("1.3.6.1.4.15108.2.3.3.2.2"), false, new DERUTF8String(AUTHORIZATION));
		builder.addExtension(new ASN1ObjectIdentifier("1.3.6.1.4.15108.2.3.3.2.3"), false, new DERUTF8String(hash));
		return convert(builder, issuerKeys);
	}

	/**
	 * Plain certificate. With ca true it gains critical basic constraints marking a CA, and key
	 * usage for signing certificates, CRLs and data.
	 */
	private X509Certificate certificate(X500Name subject, PublicKey key, X500Name issuer, KeyPair issuerKeys, boolean ca) throws Exception
	{
		JcaX509v3CertificateBuilder builder = builder(subject, key, issuer);
		if (ca)
		{
			builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
			builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature));
		}
		return convert(builder, issuerKeys);
	}

	private static JcaX509v3CertificateBuilder builder(X500Name subject, PublicKey key, X500Name issuer)
	{
		Date now = new Date();
		// The serial is a random 63-bit value plus one, so it lies between 1 and 2^63 and is never
		// zero. Validity starts one day back, so the certificate is already valid on a clock that
		// is somewhat behind, and it ends 3650 days ahead.
		return new JcaX509v3CertificateBuilder(issuer, new BigInteger(63, random).add(BigInteger.ONE),
				new Date(now.getTime() - DAY), new Date(now.getTime() + 3650 * DAY), subject, key);
	}

	private static X509Certificate convert(X509v3CertificateBuilder builder, KeyPair issuerKeys) throws Exception
	{
		return new JcaX509CertificateConverter().getCertificate(builder.build(signer(issuerKeys.getPrivate())));
	}

	private static ContentSigner signer(PrivateKey key) throws Exception
	{
		// Every certificate and the CRL are signed with SHA256withRSA.
		return new JcaContentSignerBuilder("SHA256withRSA").build(key);
	}

	private static X500Name x500(String rfc2253)
	{
		// Parsing through X500Principal encodes an RFC 2253 string such as ROOT_DN as the JDK
		// does; the encoding is then rewrapped for BouncyCastle.
		return X500Name.getInstance(new X500Principal(rfc2253).getEncoded());
	}

	/** Subject in the order EMAILADDRESS=..., CN=..., O=..., C=MO as the JDK prints it. */
	private static X500Name name(String email, String cn)
	{
		// RDNs are added in encoding order, C first and email last; printing reverses that order.
		X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
		builder.addRDN(BCStyle.C, new DERPrintableString("MO"));
		builder.addRDN(BCStyle.O, "melviVik");
		builder.addRDN(BCStyle.CN, cn);
		if (email != null)
			builder.addRDN(BCStyle.EmailAddress, new DERIA5String(email));
		return builder.build();
	}

	private static KeyPair keys() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// Every key made here is 2048-bit RSA.
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	private static KeyStore store(String type) throws Exception
	{
		KeyStore store = KeyStore.getInstance(type);
		// Loading with null creates an empty store; a store must be loaded before entries can be
		// set.
		store.load(null, null);
		return store;
	}

	private void save(KeyStore store, String name, String password) throws Exception
	{
		OutputStream out = new FileOutputStream(new File(folder, name));
		store.store(out, password.toCharArray());
		out.close();
	}

	private void write(String name, byte[] data) throws IOException
	{
		// Files.write creates the file or truncates an existing one, so a second run overwrites
		// earlier output.
		Files.write(new File(folder, name).toPath(), data);
	}

	private void copy(File from, String name) throws IOException
	{
		Files.copy(from.toPath(), new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
