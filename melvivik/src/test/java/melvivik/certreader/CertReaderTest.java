/*
 * Drives CertReader2's windows through queued Dialogs answers and reads back what they show. The
 * class setup builds CertReader2 once, answering its driver dialog, and loads the card's valid
 * certificate as the reference. Each test then queues the PIN, subject suffix or file name its
 * dialog asks for, builds a dialog, and reads its JTable through fields(). CertReader2 keeps its
 * module name and buttons in static fields, which the tests read directly. Dialogs.allMessages()
 * lists the message boxes shown since the last answer() call.
 */
package melvivik.certreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvivik.common.PKIUtil;

import iaik.x509.X509Certificate;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JPanel;
import javax.swing.Box;

import melvivik.Card;
import melvivik.Dialogs;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CertReader: the field tables of a smart-card certificate and of a certificate file, and
 * Logon / Logout.
 */
public class CertReaderTest
{
	private static X509Certificate valid;

	@BeforeClass
	public static void open() throws Exception
	{
		Dialogs.answer("Gemplus Driver");
		new CertReader2();
		valid = Card.certificate("card.p12", "valid");
	}

	@Test
	public void driverDialogCancelledTakesTheDefaultLibrary()
	{
		Dialogs.answer("no such driver");
		new CertReader2();
		// An answer matching no driver entry leaves the choice unset, so CertReader2 falls back to
		// its default module name in pkcs11modulename.
		assertEquals("aetpkss1.dll", CertReader2.pkcs11modulename);
	}

	@Test
	public void smartCardCertificateTable() throws Exception
	{
		Dialogs.answer("1234", " CN=Chan Tai Man");
		ShowCertDialog_CR dialog = new ShowCertDialog_CR(null);
		// The table sits in a scroll pane that is the content pane's first component; every table
		// test reaches it by this path.
		JTable table = (JTable)((JScrollPane)dialog.getContentPane().getComponent(0)).getViewport().getView();
		Map fields = fields(table);
		assertEquals(PKIUtil.getSerialNoinHex(valid), fields.get("Serial number"));
		assertTrue(((String)fields.get("Value From")).contains(valid.getNotBefore().toString()));
		assertTrue(((String)fields.get("Value To")).contains(valid.getNotAfter().toString()));
		assertTrue(((String)fields.get("Public key")).contains("Modulus"));
		// The SubjectAltName row must end with a newline, a space, "otherName:" and the hash that
		// PKIUtil reads from the same certificate.
		assertTrue(((String)fields.get("SubjectAltName")).endsWith("\n otherName:" + PKIUtil.getSubjectAlternativeName(valid)));
		assertTrue(((String)fields.get("Authorization")).contains("Personal Signing"));
		assertTrue(((String)fields.get("NationID Hash Value")).contains(PKIUtil.getSubjectAlternativeName(valid)));
		// This row writes the QC amount with no space after the colon and ends the line after it.
		assertTrue(((String)fields.get("QCStatements")).contains(" Amount:5000\n"));
		assertTrue(fields.containsKey("KeyUsage") && fields.containsKey("CertificatePolicies") && fields.containsKey("CRLDistributionPoints"));

		// the chosen row's value is shown below the table
		table.getSelectionModel().setSelectionInterval(1, 1);
		JTextArea value = (JTextArea)((JPanel)((Box)dialog.getContentPane().getComponent(1)).getComponent(1)).getComponent(0);
		assertEquals(PKIUtil.getSerialNoinHex(valid), value.getText());
	}

	@Test
	public void smartCardWrongPinShowsAnErrorAndAnEmptyTable()
	{
		// A wrong PIN needs only one answer, since no certificate choice follows.
		Dialogs.answer("0000");
		ShowCertDialog_CR dialog = new ShowCertDialog_CR(null);
		assertEquals("[The certificate could not be read !]", Dialogs.allMessages());
		// fields() stops at the first row with a null name, so an empty map means the first row
		// holds no field.
		assertTrue(fields((JTable)((JScrollPane)dialog.getContentPane().getComponent(0)).getViewport().getView()).isEmpty());
	}

	@Test
	public void fileCertificateTable() throws Exception
	{
		File file = new File("valid.cer");
		Files.write(file.toPath(), valid.getEncoded());
		Dialogs.answer(file.getPath());
		ShowCertFileDialog dialog = new ShowCertFileDialog(null);
		// The file dialog first shows a prompt message, then the chooser takes the queued path.
		assertEquals("[Please select the certificate !]", Dialogs.allMessages());
		Map fields = fields((JTable)((JScrollPane)dialog.getContentPane().getComponent(0)).getViewport().getView());
		assertEquals(PKIUtil.getSerialNoinHex(valid), fields.get("Serial number"));
		assertTrue(((String)fields.get("QCStatements")).contains(" Amount:5000\n"));
	}

	@Test
	public void fileNotReadShowsAnErrorAndAnEmptyTable() throws Exception
	{
		File text = new File("not-a-certificate.txt");
		Files.write(text.toPath(), "no certificate".getBytes());
		// Three ways to fail: a cancelled chooser (null), a path with no file behind it, and a
		// file that holds no certificate. Each must give the prompt, then the read error and an
		// empty table.
		String[] files = { null, "no-such-file.cer", text.getPath() };
		for (int i = 0; i < files.length; i++)
		{
			Dialogs.answer(files[i]);
			ShowCertFileDialog dialog = new ShowCertFileDialog(null);
			assertEquals("[Please select the certificate !, The certificate could not be read !]", Dialogs.allMessages());
			assertTrue(fields((JTable)((JScrollPane)dialog.getContentPane().getComponent(0)).getViewport().getView()).isEmpty());
		}
	}

	/**
	 * The timeout makes a parser that stops advancing fail the test instead of hanging the run.
	 */
	@Test(timeout = 5000)
	public void parserKeepsLinesAfterThePublicKeyLineAndTakesNoExtensions()
	{
		// The head gives seven "Name: value" lines, Version through Subject, followed by the key
		// header line.
		String head = "Version: 3\nSerial number: 1\nSignature algorithm: SHA256withRSA\nIssuer: CN=CA\n"
				+ "Valid not before: 2024\nValid not after: 2030\nSubject: CN=Chan Tai Man\nRSA public key (2048 bits)\n";
		// With an indented line after the key header and one extension, 9 fields result. The seven
		// head fields come first, then "Public key" at index 7 holding the following lines (the
		// indented one included), then "KeyUsage" at index 8.
		QCParser qc = new QCParser((head + " second key line\nModulus: ab\nPublic exponent: 65537\nExtension 1: KeyUsage\n digitalSignature\n").getBytes());
		assertEquals(9, qc.GetBufLen());
		assertEquals("Public key", qc.GetAllFieldName()[7]);
		assertTrue(qc.GetAllFieldData()[7].contains("second key line"));
		assertEquals("KeyUsage", qc.GetAllFieldName()[8]);

		// Without an extension, "Public key" is the last of 8 fields.
		qc = new QCParser((head + "Modulus: ab\nPublic exponent: 65537\n").getBytes());
		assertEquals(8, qc.GetBufLen());
		assertEquals("Public key", qc.GetAllFieldName()[7]);
	}

	@Test
	public void logonEnablesLogOutAndLogOutDisablesIt()
	{
		Dialogs.answer("1234", " CN=Chan Tai Man");
		CertReader2.logonButton.doClick();
		// Logon shows a single message with the status, revocation and chain results. Log Out is
		// enabled only for an accepted certificate; the revoked one leaves it disabled.
		assertEquals("[Certificate Status : Valid\nCertificate RevocationStatus : Not Revoked\nCertificate Chain Verification : true]", Dialogs.allMessages());
		assertTrue(CertReader2.logoutButton.isEnabled());
		CertReader2.logoutButton.doClick();
		assertFalse(CertReader2.logoutButton.isEnabled());

		Dialogs.answer("1234", " CN=Chan Tai Man Revoked");
		CertReader2.logonButton.doClick();
		assertTrue(Dialogs.allMessages().contains("Certificate RevocationStatus : Revoked"));
		assertFalse(CertReader2.logoutButton.isEnabled());
	}

	/**
	 * Builds a name-to-value map from the table's first two columns and stops at the first row
	 * whose name cell is null, so blank trailing rows are ignored.
	 */
	private static Map fields(JTable table)
	{
		Map fields = new HashMap();
		for (int i = 0; i < table.getRowCount() && table.getValueAt(i, 0) != null; i++)
			fields.put(table.getValueAt(i, 0), table.getValueAt(i, 1));
		return fields;
	}
}
