/*
 * The tests share one FileSigner14 and the H2 database file that registration writes, so
 * NAME_ASCENDING order, test0 through test9, is required. Each step relies on state an earlier one
 * left: the registered serial, the enabled buttons, the signature file. The class setup answers
 * the driver dialog, loads the valid certificate as the reference and writes signed.txt. The
 * buttons and the log area are static fields of FileSigner14, pressed with doClick.
 */
package melvivik.filesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvivik.common.PKIUtil;

import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import melvivik.Card;
import melvivik.Dialogs;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The FileSigner jobs in the order a user runs them: Logon before Register is refused, Register,
 * Logon, Sign, Verify, LogOut, then Open and the certificate dialog.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FileSignerTest
{
	private static FileSigner14 signer;
	private static X509Certificate valid;
	private static File data = new File("signed.txt");

	@BeforeClass
	public static void open() throws Exception
	{
		Dialogs.answer("Gemplus Driver");
		signer = new FileSigner14();
		valid = Card.certificate("card.p12", "valid");
		FileOutputStream out = new FileOutputStream(data);
		out.write("the file to sign".getBytes());
		out.close();
	}

	@Test
	public void test0LogonUnregisteredIsRefused()
	{
		Dialogs.answer("1234", " CN=Chan Tai Man");
		// The recorded messages are passed as the assertion text, so a failure shows what did
		// appear.
		FileSigner14.logonButton.doClick();
		assertTrue(Dialogs.allMessages(), Dialogs.messages.contains("This Cert is not registered"));
		assertFalse(FileSigner14.signButton.isEnabled());
	}

	@Test
	public void test1RegisterStoresTheSerial() throws Exception
	{
		Dialogs.answer("1234", " CN=Chan Tai Man");
		FileSigner14.registerButton.doClick();
		assertTrue(Dialogs.allMessages(), Dialogs.messages.contains("Certificate Registered, Please Logon. "));
		// Registration stores the certificate's serial and subject in the User table of the H2
		// file ./filesigner. NON_KEYWORDS=USER lets USER be used as a table name.
		Connection con = DriverManager.getConnection("jdbc:h2:./filesigner;NON_KEYWORDS=USER", "sa", "");
		PreparedStatement select = con.prepareStatement("Select SubjectDN FROM User Where CertSerialNo = ?");
		// The serial column holds the spaced hex text that getSerialNoinHex gives, so the lookup
		// uses the same form.
		select.setString(1, PKIUtil.getSerialNoinHex(valid));
		ResultSet rs = select.executeQuery();
		assertTrue(rs.next());
		assertEquals(valid.getSubjectDN().toString(), rs.getString(1));
		con.close();
	}

	@Test
	public void test2LogonEnablesSignVerifyLogOut()
	{
		Dialogs.answer("1234", " CN=Chan Tai Man");
		FileSigner14.logonButton.doClick();
		assertTrue(FileSigner14.signButton.isEnabled());
		assertTrue(FileSigner14.verifyButton.isEnabled());
		assertTrue(FileSigner14.logoutButton.isEnabled());
	}

	@Test
	public void test3SignWritesAVerifyingSignature() throws Exception
	{
		// Sign opens the file chooser first, then the PIN and key dialogs, so the answers are
		// queued in that order.
		Dialogs.answer(data.getPath(), "1234", " CN=Chan Tai Man");
		FileSigner14.signButton.doClick();
		// The signature is written next to the input under the file name plus _sgn.bin. It must
		// verify against the unchanged file with the card's certificate.
		byte[] signature = Files.readAllBytes(new File("signed.txt_sgn.bin").toPath());
		assertTrue(PKIUtil.verifySignedData(Files.readAllBytes(data.toPath()), valid, signature));
	}

	@Test
	public void test4VerifyTellsAChangedFile() throws Exception
	{
		Dialogs.answer(data.getPath(), "1234", " CN=Chan Tai Man");
		FileSigner14.verifyButton.doClick();
		assertTrue(Dialogs.allMessages(), Dialogs.messages.contains("Verified signature successfully."));

		// Rewriting the file after signing must make the same signature fail.
		Files.write(data.toPath(), "a changed file".getBytes());
		Dialogs.answer(data.getPath(), "1234", " CN=Chan Tai Man");
		FileSigner14.verifyButton.doClick();
		assertTrue(Dialogs.allMessages(), Dialogs.messages.contains("Signature is INVALID or Signing Key Does NOT Match."));
	}

	@Test
	public void test5SignCancelledInTheChooser()
	{
		// The cast makes null a single String answer; an uncast null would be taken as the whole
		// varargs array, and answer would fail reading its length.
		Dialogs.answer((String)null);
		FileSigner14.signButton.doClick();
		assertTrue(FileSigner14.log.getText().endsWith("Signing command cancelled by user.\n"));
	}

	@Test
	public void test6LogOutDisablesTheButtons()
	{
		// Log Out opens no dialogs, so nothing is queued.
		FileSigner14.logoutButton.doClick();
		assertFalse(FileSigner14.signButton.isEnabled());
		assertFalse(FileSigner14.verifyButton.isEnabled());
		assertFalse(FileSigner14.logoutButton.isEnabled());
	}

	@Test
	public void test7OpenTakesTheChosenFile()
	{
		Dialogs.answer(data.getPath());
		FileSigner14.openButton.doClick();
		// Open logs the chosen absolute path, a comma and the bare file name.
		assertTrue(FileSigner14.log.getText().endsWith("Saving: " + data.getAbsolutePath() + ",signed.txt.\n"));
	}

	@Test
	public void test8CertificateDialogShowsTheOidValues()
	{
		Dialogs.answer("1234", " CN=Chan Tai Man");
		ShowCertDialog_FS dialog = new ShowCertDialog_FS(null);
		assertTrue(ShowCertDialog_FS.log.getText().startsWith(valid.toString(true)));
		// With no values this only clears the recorded messages, so the OID report below is
		// message 0.
		Dialogs.answer();
		((javax.swing.JButton)((javax.swing.JPanel)dialog.getContentPane().getComponent(0)).getComponent(1)).doClick();
		assertEquals("OID(1.3.6.1.4.15108.2.3.3.2.2) has value of :Personal Signing\nOID(1.3.6.1.4.15108.2.3.3.2.3) has value of :"
				+ PKIUtil.getSubjectAlternativeName(valid), Dialogs.messages.get(0));
	}

	@Test
	public void test9CertificateDialogWrongPinShowsAnErrorAndNoCertificate()
	{
		Dialogs.answer("0000");
		new ShowCertDialog_FS(null);
		assertEquals("[The certificate could not be read !]", Dialogs.allMessages());
		// After a wrong PIN the log holds only a newline.
		assertEquals("\n", ShowCertDialog_FS.log.getText());
	}
}
