/* Stand-in for IAIK-JCE's iaik.x509.V3Extension: one certificate extension, parsed and shown as
   text with BouncyCastle. */
package iaik.x509;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.util.ASN1Dump;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.Iso4217CurrencyCode;
import org.bouncycastle.asn1.x509.qualified.MonetaryValue;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.util.encoders.Hex;

/**
 * Every extension is this one class here, while IAIK-JCE hands out a subclass for each known
 * extension type, such as its KeyUsage or BasicConstraints classes, that callers can cast to; such
 * casts fail with this stub.
 */
public class V3Extension
{
	private static final String[][] NAMES = {
		{ "2.5.29.14", "SubjectKeyIdentifier" },
		{ "2.5.29.15", "KeyUsage" },
		{ "2.5.29.32", "CertificatePolicies" },
		{ "2.5.29.31", "CRLDistributionPoints" },
		{ "1.3.6.1.5.5.7.1.3", "QCStatements" },
		{ "2.16.840.1.113730.1.1", "NetscapeCertType" },
		{ "2.5.29.19", "BasicConstraints" },
		{ "2.5.29.18", "IssuerAltName" },
		{ "2.5.29.17", "SubjectAltName" },
		{ "2.5.29.35", "AuthorityKeyIdentifier" },
		{ "2.5.29.37", "ExtendedKeyUsage" } };

	private Extension ext;
	private ASN1Primitive value;

	V3Extension(Extension ext)
	{
		this.ext = ext;
		value = ext.getParsedValue().toASN1Primitive();
	}

	boolean isCritical()
	{
		return ext.isCritical();
	}

	/** The extension's name, or its dotted object identifier when it has none here. */
	String getName()
	{
		String id = ext.getExtnId().getId();
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i][0].equals(id)) {
				return NAMES[i][1];
			}
		}
		return id;
	}

	public ASN1Object toASN1Object() throws X509ExtensionException
	{
		try {
			return DerCoder.decode(ext.getExtnValue().getOctets());
		} catch (IOException e) {
			throw new X509ExtensionException(e.getMessage());
		}
	}

	/**
	 * The value as lines indented by two spaces, except a QC limit value, which gives the lines
	 * "Amount: N" and "Exponent: E" at the line start.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		String id = ext.getExtnId().getId();
		Object text;
		if (id.equals("1.3.6.1.5.5.7.1.3")) {
			ASN1Sequence statements = ASN1Sequence.getInstance(value);
			for (int i = 0; i < statements.size(); i++) {
				QCStatement qc = QCStatement.getInstance(statements.getObjectAt(i));
				indent(sb, qc.getStatementId().getId());
				if (qc.getStatementId().equals(ETSIQCObjectIdentifiers.id_etsi_qcs_LimiteValue)) {
					MonetaryValue limit = MonetaryValue.getInstance(qc.getStatementInfo());
					Iso4217CurrencyCode currency = limit.getCurrency();
					indent(sb, "Currency: " + (currency.isAlphabetic() ? currency.getAlphabetic() : String.valueOf(currency.getNumeric())));
					sb.append("Amount: ").append(limit.getAmount()).append("\n");
					sb.append("Exponent: ").append(limit.getExponent()).append("\n");
				} else if (qc.getStatementInfo() != null) {
					indent(sb, ASN1Dump.dumpAsString(qc.getStatementInfo()));
				}
			}
			return sb.toString();
		}
		if (id.equals("2.5.29.15")) {
			text = KeyUsage.getInstance(value);
		} else if (id.equals("2.5.29.32")) {
			text = CertificatePolicies.getInstance(value);
		} else if (id.equals("2.5.29.31")) {
			text = CRLDistPoint.getInstance(value);
		} else if (id.equals("2.5.29.19")) {
			text = BasicConstraints.getInstance(value);
		} else if (id.equals("2.5.29.17") || id.equals("2.5.29.18")) {
			text = GeneralNames.getInstance(value);
		} else if (id.equals("2.5.29.35")) {
			text = AuthorityKeyIdentifier.getInstance(value);
		} else if (value instanceof ASN1String) {
			text = ((ASN1String)value).getString();
		} else if (value instanceof ASN1OctetString) {
			text = Hex.toHexString(((ASN1OctetString)value).getOctets());
		} else {
			text = ASN1Dump.dumpAsString(value);
		}
		indent(sb, text.toString());
		return sb.toString();
	}

	private static void indent(StringBuffer sb, String text)
	{
		String[] lines = text.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].trim().length() > 0) {
				sb.append("  ").append(lines[i]).append("\n");
			}
		}
	}
}
