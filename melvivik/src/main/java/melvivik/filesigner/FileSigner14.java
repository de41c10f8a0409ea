package melvivik.filesigner;

import com.melvivik.common.KeyAndCertificate;
import com.melvivik.common.PKIUtil;
import com.melvivik.common.VerifySignature;

import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.MechanismInfo;
import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.objects.Key;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.pkcs.pkcs7.DigestInfo;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class FileSigner14 extends JPanel implements ActionListener {
	static private final String newline = "\n";

	// PKCS#11 driver chosen by the user
	private final static String pkcs11modulename = PKIUtil.GetDriverFromDialog();

	public static JButton openButton,certdetailButton, signButton, verifyButton, logonButton, registerButton,logoutButton;

	JFileChooser fc;
	JFrame frame;
	static File file;
	
	
	public static JTextArea log;
	public static X509PublicKeyCertificate correspondingCertificate = null;
	public static X509Certificate certificate = null;
	public static Module pkcs11Module;
	
	
	//JDBC Variables 
	private Connection con;
	private Statement stmt;
	private DatabaseMetaData md;
	private ResultSet rs; 

	public FileSigner14() {
		super(new BorderLayout());

		log = new JTextArea(30, 20);
		log.setMargin(new Insets(5,5,5,5));
		log.setEditable(false);
		log.setLineWrap(true);
	
		JScrollPane logScrollPane = new JScrollPane(log);

		// create the file chooser
		fc = new JFileChooser();

		//
		// Create the open button
		openButton = new JButton("Open a File...");
		openButton.addActionListener(this);

		//
		// Create the certificate details button
		certdetailButton = new JButton("Certificate Details");
		certdetailButton.addActionListener(this);

		//
		// Create the logon button
		logonButton = new JButton("Logon");
		logonButton.addActionListener(this);

		//
		// Create the register button
		registerButton = new JButton("Register");
		registerButton.addActionListener(this);

		//
		// Create the sign button
		signButton = new JButton("Sign a File...");
		signButton.addActionListener(this);
		signButton.setEnabled(false);
		
		//
		// Create the verify button
		verifyButton = new JButton("Verify a File...");
		verifyButton.addActionListener(this);
		verifyButton.setEnabled(false);

	
		logoutButton = new JButton("LogOut");
		logoutButton.addActionListener(this);
		logoutButton.setEnabled(false);

		signButton.setEnabled(false);
		verifyButton.setEnabled(false);
		
		//
		// Add the buttons and the log to this panel.
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(logonButton);
		buttonPanel.add(registerButton);
		buttonPanel.add(signButton);
		
		buttonPanel.add(verifyButton);
		buttonPanel.add(logoutButton);
		buttonPanel.add(openButton);
		buttonPanel.add(certdetailButton);
		
		add(buttonPanel, BorderLayout.PAGE_START);
		add(logScrollPane, BorderLayout.CENTER);
		
		//JDBC Setup
		try{
			con = getConnection();

			stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);
			md = con.getMetaData();
		}catch(Exception e){
			JOptionPane.showMessageDialog(this,e);
		}

	}

	private Connection getConnection() throws SQLException, IOException{
		Properties props = new Properties();
        String certpath = "melvivik\\certificate\\";
        String fileName = certpath + "ViewDB.properties";
        FileInputStream in=new FileInputStream(fileName);
        
        props.load(in);

        String drivers = props.getProperty("jdbc.drivers");
        if (drivers != null)
           System.setProperty("jdbc.drivers", drivers);
        
        String url = props.getProperty("jdbc.url");
        String username = props.getProperty("jdbc.username");
        String password = props.getProperty("jdbc.password");
        
        return DriverManager.getConnection(url,username,password);
	}
	
	public void InsertCert(String certserialno, String certsubjectdn){
		log.append("invoke insertcert()\n");
		try{
			String insertString = "insert into User values(?, ?, ?)";

			log.append(insertString + "\n");
			PreparedStatement stmt = con.prepareStatement(insertString);
			stmt.setString(1, certsubjectdn);    //Insert SubjectDN
			stmt.setString(2, "nullpassword");    //Insert password
			stmt.setString(3, certserialno);     //Insert serialno
			stmt.executeUpdate();

			JOptionPane.showMessageDialog(null, "Update completed.");

			stmt.close();

			con.commit();

			
		}catch (Exception e) {
			System.out.println("Error " + e);
		}
		
		
		
	}
	
	public boolean CertRegistered(String certserialno){
		

		String sCertSerialno = null;
		try {
			String selectString = "Select CertSerialNo FROM User Where CertSerialNo = ?";
			PreparedStatement stmt = con.prepareStatement(selectString);
			stmt.setString(1, certserialno);

			
				rs = stmt.executeQuery();
				if (rs.next()) 
					sCertSerialno = rs.getString("CertSerialNo");
				
				if(sCertSerialno == null){
					JOptionPane.showMessageDialog(null, "This Cert is not registered",
			                  "Logon error",JOptionPane.ERROR_MESSAGE);
					return false;
				}else
					return true;

		} catch (Exception e) {
			System.out.println("Error " + e);
		}

		return false;
		
	}
	
	public void actionPerformed(ActionEvent e) {
		//
		// Handle open button action.
		if (e.getSource() == openButton) {
			int returnVal = fc.showOpenDialog(FileSigner14.this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				
				file = fc.getSelectedFile();
				log.append("Saving: " + file.getPath() + "," + file.getName() + "." + newline);
			} else {
				// open dialog cancel button
				log.append("Open command cancelled by user." + newline);
			}
			log.setCaretPosition(log.getDocument().getLength());
		} else if (e.getSource() == logonButton) {
			// process cert to logon
			log.append("Process cert to logon" + newline);
			logon();
			
			
		}else if (e.getSource() == registerButton) {
			log.append("Register a cert into db" + newline);
			registercert();
			
		} else if (e.getSource() == certdetailButton) {
			// process cert
			ShowCertDialog_FS scd = new ShowCertDialog_FS(frame);
			scd.setVisible(true);
			
		} else if (e.getSource() == signButton) {
			//
			// Handle sign button action.
			int returnVal = fc.showDialog(FileSigner14.this, "Sign a File");
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				
				file = fc.getSelectedFile();
				log.append("Signing: " + file.getPath() + "." + newline);

				Sign();
			} else {
				log.append("Signing command cancelled by user." + newline);
			}
			log.setCaretPosition(log.getDocument().getLength());
		} else if (e.getSource() == verifyButton) {
			//
			// Handle verify button action.
			int returnVal = fc.showDialog(FileSigner14.this, "Verify a File");
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				file = fc.getSelectedFile();
				log.append("Verifying: " + file.getName() + "." + newline);

				// general call to verify the signature
				Verify();
			} else {
				log.append("Verifing command cancelled by user." + newline);
			}
			log.setCaretPosition(log.getDocument().getLength());
		}else if (e.getSource() == logoutButton) {
			log.append("logout here!" + newline);
			logout();
		}
	}

	/** Returns an ImageIcon, or null if the path was invalid. */
	protected static ImageIcon createImageIcon(String path) {
		URL imgURL = FileSigner14.class.getResource(path);
		if (imgURL != null)
			return new ImageIcon(imgURL);
		else {
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}




    // logout cert
    protected void logout(){
    	try{
			pkcs11Module.finalize(null);
			
			signButton.setEnabled(false);
			verifyButton.setEnabled(false);
			
			logoutButton.setEnabled(false);
		}catch (Throwable thr) {
			// print the stack trace
			thr.printStackTrace();
		}
    }
    protected void logon() {

		// variables used throughout the test
		PrintWriter output_ = new PrintWriter(System.out, true);
		BufferedReader input_ = new BufferedReader(new InputStreamReader(
				System.in));

		try {
			// get the module
			pkcs11Module = Module.getInstance(pkcs11modulename);
			// initialize the module
			pkcs11Module.initialize(null);

			/*
			 * Let the user select a token. If there is only 1 token, it is
			 * automatically selected. Otherwise the user is presented a list of
			 * available tokens to chose from.
			 */
			// Display a dialog of smartcard readers
			Token token = PKIUtil.selectToken(pkcs11Module, output_, input_);
			if (token == null) {
				JOptionPane.showMessageDialog(null,
						"We have no token to proceed. Finished.");
				System.exit(0);
			}

			// Check for the supported mechanism
			Mechanism signatureMechanism;
			MechanismInfo signatureMechanismInfo;
			java.util.Set supportedMechanisms = new HashSet(Arrays.asList(token
					.getMechanismList()));
			signatureMechanism = Mechanism.RSA_PKCS;
			if (supportedMechanisms.contains(signatureMechanism)) {
				signatureMechanismInfo = token
						.getMechanismInfo(signatureMechanism);
			} else {
				signatureMechanismInfo = null;
				JOptionPane.showMessageDialog(null,
						"The token does not support "
								+ "mechanism RSA_PKCS. Going to exit.");
				System.exit(0);
			}
			if (signatureMechanismInfo == null
					|| !signatureMechanismInfo.isSign()) {
				JOptionPane.showMessageDialog(null,
						"The token does not support "
								+ "signing with mechanism RSA_PKCS. Going to exit.");
				System.exit(0);
			}

			// open a R/O session
			Session session = PKIUtil.openAuthorizedSession(token, false,
					output_, input_);

			// search for a signature key to be used
			log.append("find private signature key\n");
			RSAPrivateKey templateSignatureKey = new RSAPrivateKey();
			templateSignatureKey.getSign().setBooleanValue(Boolean.TRUE);

			KeyAndCertificate selectedSignatureKeyAndCertificate = PKIUtil
					.selectKeyAndCertificate(session, templateSignatureKey,
							output_, input_, correspondingCertificate);
			if (selectedSignatureKeyAndCertificate == null) {
				JOptionPane.showMessageDialog(null,
						"We have no signature key to proceed. Finished.");
			}
			X509Certificate cert = selectedSignatureKeyAndCertificate
					.getX509Cert();
			
			JOptionPane.showMessageDialog(null,
					"Certificate Status : " + getCertStatusCode(cert) + "\n"
							+ "Certificate RevocationStatus : " + PKIUtil.getCertRevokeStatus(cert));
			
			if ( getCertStatusCode(cert) == "Valid" && PKIUtil.getCertRevokeStatus(cert) == "Not Revoked"){
				if(CertRegistered(PKIUtil.getSerialNoinHex(cert))){
					signButton.setEnabled(true);
					verifyButton.setEnabled(true);
					logoutButton.setEnabled(true);
				}else{

					pkcs11Module.finalize(null);
					System.out.print("cert not registered!");
				}
				
			}
			session.closeSession();

		} catch (Throwable thr) {
			// print the stack trace
			thr.printStackTrace();
		}

	}

    
    protected void registercert(){
    	// variables used throughout the test
		PrintWriter output_ = new PrintWriter(System.out, true);
		BufferedReader input_ = new BufferedReader(new InputStreamReader(
				System.in));
		
		try {
			// get the module
			pkcs11Module = Module.getInstance(pkcs11modulename);
			// initialize the module
			pkcs11Module.initialize(null);

			/*
			 * Let the user select a token. If there is only 1 token, it is
			 * automatically selected. Otherwise the user is presented a list of
			 * available tokens to chose from.
			 */
			// Display a dialog of smartcard readers
			Token token = PKIUtil.selectToken(pkcs11Module, output_, input_);
			if (token == null) {
				JOptionPane.showMessageDialog(null,
						"We have no token to proceed. Finished.");
				System.exit(0);
			}

			// Check for the supported mechanism
			Mechanism signatureMechanism;
			MechanismInfo signatureMechanismInfo;
			java.util.Set supportedMechanisms = new HashSet(Arrays.asList(token
					.getMechanismList()));
			signatureMechanism = Mechanism.RSA_PKCS;
			if (supportedMechanisms.contains(signatureMechanism)) {
				signatureMechanismInfo = token
						.getMechanismInfo(signatureMechanism);
			} else {
				signatureMechanismInfo = null;
				JOptionPane.showMessageDialog(null,
						"The token does not support "
								+ "mechanism RSA_PKCS. Going to exit.");
				System.exit(0);
			}
			if (signatureMechanismInfo == null
					|| !signatureMechanismInfo.isSign()) {
				JOptionPane.showMessageDialog(null,
						"The token does not support "
								+ "signing with mechanism RSA_PKCS. Going to exit.");
				System.exit(0);
			}

			// open a R/O session
			Session session = PKIUtil.openAuthorizedSession(token, false,
					output_, input_);

			// search for a signature key to be used
			log.append("find private signature key\n");
			RSAPrivateKey templateSignatureKey = new RSAPrivateKey();
			templateSignatureKey.getSign().setBooleanValue(Boolean.TRUE);

			KeyAndCertificate selectedSignatureKeyAndCertificate = PKIUtil
					.selectKeyAndCertificate(session, templateSignatureKey,
							output_, input_, correspondingCertificate);
			if (selectedSignatureKeyAndCertificate == null) {
				JOptionPane.showMessageDialog(null,
				"We have no signature key to proceed. Finished.");
			}

			X509Certificate cert = selectedSignatureKeyAndCertificate
			.getX509Cert();
			
			JOptionPane.showMessageDialog(null,
					"Certificate Status : " + getCertStatusCode(cert) + "\n"
							+ "Certificate RevocationStatus : " + PKIUtil.getCertRevokeStatus(cert));
			JOptionPane.showMessageDialog(null,
					"select certserial no: " + PKIUtil.getSerialNoinHex(cert));
			InsertCert(PKIUtil.getSerialNoinHex(cert),cert.getSubjectDN().toString());
			
			if ( getCertStatusCode(cert) == "Valid" && PKIUtil.getCertRevokeStatus(cert) == "Not Revoked"){
				pkcs11Module.finalize(null);
				
				signButton.setEnabled(false);
				verifyButton.setEnabled(false);
				
				logoutButton.setEnabled(false);
				JOptionPane.showMessageDialog(null,"Certificate Registered, Please Logon. ");
				
				
			}

		} catch (Throwable thr) {
			// print the stack trace
			thr.printStackTrace();
		}

    }
    
    protected static String getCertStatusCode(X509Certificate cert) {

		String statusCode = "";
		try {
			cert.checkValidity();
			statusCode = "Valid";

		} catch (CertificateExpiredException certExpired) {
			statusCode = "Expired";

		} catch (CertificateNotYetValidException certNotValid) {
			statusCode = "Not Yet Validate";
		}

		return statusCode;
	}

    protected void Sign() {

		// variables used throughout the test
		PrintWriter output_ = new PrintWriter(System.out, true);
		BufferedReader input_ = new BufferedReader(new InputStreamReader(
				System.in));

		try {
			// get the module
			pkcs11Module = Module.getInstance(pkcs11modulename);

			/*
			 * Let the user select a token. If there is only 1 token, it is
			 * automatically selected. Otherwise the user is presented a list of
			 * available tokens to chose from.
			 */
			// Display a dialog of smartcard readers
			Token token = PKIUtil.selectToken(pkcs11Module, output_, input_);
			if (token == null) {
				JOptionPane.showMessageDialog(null,
						"We have no token to proceed. Pls insert smartcard.",
						"Inane error", JOptionPane.ERROR_MESSAGE);
			}

			// Check for the supported mechanism
			Mechanism signatureMechanism;
			MechanismInfo signatureMechanismInfo;
			java.util.Set supportedMechanisms = new HashSet(Arrays.asList(token
					.getMechanismList()));
			signatureMechanism = Mechanism.RSA_PKCS;
			if (supportedMechanisms.contains(signatureMechanism)) {
				signatureMechanismInfo = token
						.getMechanismInfo(signatureMechanism);
			} else {
				signatureMechanismInfo = null;
				JOptionPane.showMessageDialog(null,
						"The token does not support "
								+ "mechanism RSA_PKCS. Going to exit.",
						"Inane error", JOptionPane.ERROR_MESSAGE);
			}
			if (signatureMechanismInfo == null
					|| !signatureMechanismInfo.isSign()) {
				JOptionPane.showMessageDialog(null,
						"The token does not support "
								+ "signing with mechanism RSA_PKCS. Going to exit.",
						"Inane error", JOptionPane.ERROR_MESSAGE);
			}

			// open a R/O session
			Session session = PKIUtil.openAuthorizedSession(token, false,
					output_, input_);

			// search for a signature key to be used
			log.append("find private signature key\n");
			RSAPrivateKey templateSignatureKey = new RSAPrivateKey();
			templateSignatureKey.getSign().setBooleanValue(Boolean.TRUE);

			KeyAndCertificate selectedSignatureKeyAndCertificate = PKIUtil
					.selectKeyAndCertificate(session, templateSignatureKey,
							output_, input_, correspondingCertificate);
			if (selectedSignatureKeyAndCertificate == null) {
				JOptionPane.showMessageDialog(null,
						"We have no signature key to proceed. Finished.",
						"Inane error", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}

			Key signatureKey = selectedSignatureKeyAndCertificate.getKey();

			// always SHA is calculated
			InputStream dataInputStream;

			// feed input stream by user-selected file
			log.append("signing data from file: " + file.getPath() + "\n");
			dataInputStream = new FileInputStream(file.getPath());

			// get a message digest engine
			MessageDigest digestEngine;
			digestEngine = MessageDigest.getInstance("SHA-1");

			session.signInit(signatureMechanism, signatureKey);

			{

				// read the data
				byte[] dataBuffer = new byte[1024];
				int bytesRead;
				while ((bytesRead = dataInputStream.read(dataBuffer)) >= 0) {

					digestEngine.update(dataBuffer, 0, bytesRead);
				}
				byte[] digest = digestEngine.digest();
				DigestInfo digestInfoObject = new DigestInfo(AlgorithmID.sha1,
						digest);
				byte[] digestInfo = digestInfoObject.toByteArray();

				byte[] signatureValue = session.sign(digestInfo);

				// write the signature value
				log.append("The siganture value is: " + new BigInteger(1, signatureValue).toString(16) + "\n");
				
				JOptionPane.showMessageDialog(null,
						"Signature is saved as : " + file.getPath() + "_sgn.bin");
				
			
				// write signature value to file
				OutputStream signatureOutput = new FileOutputStream(
						file.getPath() + "_sgn.bin");
				signatureOutput.write(signatureValue);
				signatureOutput.flush();
				signatureOutput.close();

				dataInputStream.close();

			}
			session.closeSession();

		} catch (Throwable thr) {
			// print the stack trace
			thr.printStackTrace();
		}

	}
    
    protected void Verify() {

    	// variables used throughout the test
		PrintWriter output_ = new PrintWriter(System.out, true);
		BufferedReader input_ = new BufferedReader(new InputStreamReader(System.in));
		try
		{
			// get the module
			pkcs11Module = Module.getInstance(pkcs11modulename);

			/* Let the user select a token.
			 * If there is only 1 token, it is automatically selected.
			 * Otherwise the user is presented a list of available tokens to chose from.
			 */
			Token token = PKIUtil.selectToken(pkcs11Module, output_, input_);
			if (token==null) {
				JOptionPane.showMessageDialog(null, 
						"We have no token to proceed. Finished.",
		                "Inane error",
		                JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}

			// Check for the supported mechanism
			Mechanism signatureMechanism;
			MechanismInfo signatureMechanismInfo;
			java.util.Set supportedMechanisms = new HashSet(Arrays.asList(token.getMechanismList()));
			signatureMechanism = Mechanism.RSA_PKCS;
			if (supportedMechanisms.contains(signatureMechanism)) {
				signatureMechanismInfo = token.getMechanismInfo(signatureMechanism);
			} else {
				signatureMechanismInfo = null;
				JOptionPane.showMessageDialog(null, 
						"The token does not support " +
					    "mechanism RSA_PKCS. Going to exit.",
		                "Inane error",
		                JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
			  if ((signatureMechanismInfo == null) || (!signatureMechanismInfo.isSign())) {
				  JOptionPane.showMessageDialog(null, 
						  "The token does not support " +
						  "mechanism RSA_PKCS. Going to exit.",
				          "Inane error",
				          JOptionPane.ERROR_MESSAGE);
				  System.exit(0);
			  }

			  // open a R/O session
			  Session session = PKIUtil.openAuthorizedSession(token,
			        false, output_, input_);

			  // search for a signature key to be used
			  output_.println("find private signature key");
			  RSAPrivateKey templateSignatureKey = new RSAPrivateKey();
			  templateSignatureKey.getSign().setBooleanValue(Boolean.TRUE);

			  KeyAndCertificate selectedSignatureKeyAndCertificate = PKIUtil.selectKeyAndCertificate(session, templateSignatureKey, output_, input_, correspondingCertificate);
			  if (selectedSignatureKeyAndCertificate == null) {
				  JOptionPane.showMessageDialog(null, 
						  "We have no signature key to proceed. Finished.",
				          "Inane error",
				          JOptionPane.ERROR_MESSAGE);
				  System.exit(0);
			  }
			  X509Certificate cert = selectedSignatureKeyAndCertificate.getX509Cert();

			  // signature verification: the signature is read from "<file>_sgn.bin"
			  FileInputStream dataInput = new FileInputStream(file.getPath());
			  byte[] signature = Util.readStream(new FileInputStream(
			           file.getPath() + "_sgn.bin"));
			  
			  VerifySignature verifier = new VerifySignature(cert,"SHA1withRSA"); //verifying with sha1withRSA algorithm.
			  
			  if (verifier.verify(dataInput,signature)) {
			     JOptionPane.showMessageDialog(null,
			     "Verified signature successfully.");
			     

			  } else{
			     JOptionPane.showMessageDialog(null,
                         "Signature is INVALID or Signing Key Does NOT Match.",
	                     "Warning",
	                      JOptionPane.WARNING_MESSAGE);
			  }

			  session.closeSession();
			  
			  dataInput.close();
		 
		} catch (Throwable thr) {
			// print the stack trace
			thr.printStackTrace();
		}
		
	}
    
    
    /** 
     * Create the GUI and show it.  For thread safety,
     * this method should be invoked from the
     * event dispatch thread.
     */
    private static void createAndShowGUI() {
    	//Make sure we have nice window decorations.
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);

        //Create and set up the window.
        JFrame frame = new JFrame("melviVik FileSigner");

        //Create and set up the content pane.
        JComponent newContentPane = new FileSigner14();
        newContentPane.setOpaque(true); //content panes must be opaque
        frame.setContentPane(newContentPane);
 
        //Display the window.
        frame.pack();
        frame.setVisible(true);
    }
	
    public static void run() {
	//Schedule a job for the event dispatch thread:
        //creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            	try{
            		createAndShowGUI();
            	}catch(Exception ex){
            		System.out.println("Start Error \n");
            	}
            }
        });
    }
    
    public static void main(String[] args) {
        run();
    }

}
