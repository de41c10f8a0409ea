package melvivik.certreader;

import com.melvivik.common.KeyAndCertificate;
import com.melvivik.common.PKIUtil;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.MechanismInfo;
import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.x509.X509Certificate;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;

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

/**
 * Panel with buttons that open certificate detail dialogs, plus logon and logout against a PKCS#11
 * module. State is held in static fields, so every instance shares one module, one log and one set
 * of buttons.
 */
public class CertReader2 extends JPanel implements
		ActionListener{

	
	public static String pkcs11modulename;
	public static JButton certdetailButton,logonButton,logoutButton,RMIcheckcertButton,filecertdetailButton;
	JFileChooser fc;
	JFrame frame;
    protected static  X509Certificate certificate_;
	public static JTextArea log;
	public static X509PublicKeyCertificate correspondingCertificate;
	public static X509Certificate certificate;
	public static Module pkcs11Module;
	
	
	private Statement stmt;
	private DatabaseMetaData md;
	private ResultSet rs;
	
	
	
	final String sampleqcDERHEX = 
			"30820310 30820279 A0030201 02020449 9602D230 0D06092A 864886F7 0D010105 "+
			"05003048 310B3009 06035504 06130244 45313930 37060355 040A0C30 474D4420 "+
			"2D20466F 72736368 756E6773 7A656E74 72756D20 496E666F 726D6174 696F6E73 "+
			"74656368 6E696B20 476D6248 301E170D 30343032 30313130 30303030 5A170D30 "+
			"38303230 31313030 3030305A 3065310B 30090603 55040613 02444531 37303506 "+
			"0355040A 0C2E474D 4420466F 72736368 756E6773 7A656E74 72756D20 496E666F "+
			"726D6174 696F6E73 74656368 6E696B20 476D6248 311D300C 06035504 2A0C0550 "+
			"65747261 300D0603 5504040C 06426172 7A696E30 819F300D 06092A86 4886F70D "+
			"01010105 0003818D 00308189 02818100 DCE74CD5 A1D55AEB 01CF5ECC 20F3C3FC "+
			"A787CFCB 571A21AA 8A20AD5D FF015130 DE724E5E D3F95392 E7BB16C4 A71D0F31 "+
			"B3A9926A 8F08EA00 FDC3A8F2 BB016DEC A3B9411B A2599A2A 8CB655C6 DFEA25BF "+
			"EDDC73B5 94FAA0EF E595C612 A6AE5B8C 7F0CA19C EC4FE7AB 60546768 4BB2387D "+
			"5F2F7EBD BC3EF0A6 04F6B404 01176925 02030100 01A381E9 3081E630 64060355 "+
			"1D09045D 305B3010 06082B06 01050507 09043104 13024445 300F0608 2B060105 "+
			"05070903 31031301 46301D06 082B0601 05050709 01311118 0F313937 31313031 "+
			"34313230 3030305A 30170608 2B060105 05070902 310B0C09 4461726D 73746164 "+
			"74300E06 03551D0F 0101FF04 04030206 40301206 03551D20 040B3009 30070605 "+
			"2B240801 01301F06 03551D23 04183016 80140001 02030405 06070809 0A0B0C0D "+
			"0E0FFEDC BA983039 06082B06 01050507 0103042D 302B3029 06082B06 01050507 "+
			"0B02301D 301B8119 6D756E69 63697061 6C697479 40646172 6D737461 64742E64 "+
			"65300D06 092A8648 86F70D01 01050500 03818100 8F8C80BB B2D86B75 F4E21F82 "+
			"EFE0F20F 6C558890 A6E73118 8359B9C7 8CE71C92 0C66C600 53FBC924 825090F2 "+
			"95B08826 EAF3FF1F 5917C80B B4836129 CFE5563E 78592B5B B0F9ACB5 2915F0F2 "+
			"BC36991F 21436520 E9064761 D932D871 F71FFEBD AD648FA7 CF3C1BC0 96F112D4 "+
			"B882B39F E1A16A90 AE1A80B8 A9676518 B5AA7E97";
	
	
	
	public CertReader2 ()
	{	
	
		super(new BorderLayout());
		// The driver is asked for before the panel is built, so the library name is fixed once per
		// instance and shared through the static field that logon() reads.
		pkcs11modulename = GetDriverFromDialog();
		                            
		// Create the log first, because the action listeners
		// need to refer to it.
		log = new JTextArea(30, 20);
		log.setMargin(new Insets(5,5,5,5));
		log.setEditable(false);
		log.setLineWrap(true);
		JScrollPane logScrollPane = new JScrollPane(log);
		
		//Create a file chooser
		fc = new JFileChooser();
		
		certdetailButton = new JButton("Show Smart Card Cert Details");
		certdetailButton.addActionListener(this);
		
		filecertdetailButton = new JButton("Show File Cert Details");
		filecertdetailButton.addActionListener(this);		
		
		logonButton = new JButton("Logon");
		logonButton.addActionListener(this);
		
		// logon() enables it
		logoutButton = new JButton("LogOut");
		logoutButton.addActionListener(this);
		logoutButton.setEnabled(false);
		
		//For layout purposes, put the buttons in a separate panel
		JPanel buttonPanel = new JPanel(); //use FlowLayout
	    buttonPanel.add(certdetailButton);
	    buttonPanel.add(filecertdetailButton);
	    buttonPanel.add(logonButton);
	    buttonPanel.add(logoutButton);
		
		
		add(buttonPanel, BorderLayout.PAGE_START);
		add(logScrollPane, BorderLayout.CENTER);
			
	}
	
	// Lets the user pick a reader driver and maps it to its PKCS#11 library
	private String GetDriverFromDialog()
	{
		
		String result = null;
		String[] items = new String [3];
				 items[0] = "ST InCard Driver";
				 items[1] = "Gemplus Driver";
				 items[2] = "SafeSign CSP v1.0";
				 
		// Passing a choices array makes the dialog show a drop-down list, and a plain message
		// shows no icon.
		String drivername = (String) JOptionPane.showInputDialog(null,
				"Pick a Driver from the following dropdown listbox:\n",
				"Select Driver",
				JOptionPane.PLAIN_MESSAGE,
				null,
				items,
				"none");
		
		// Any choice other than the first two, including the third entry, maps to aetpkss1.dll.
		if (items[0].equals(drivername)) {
			
			result = "incryptoki2.dll";
		}	
		else if (items[1].equals(drivername)) {
			
			result = "gclib.dll";
		}	
		else {
			
			result = "aetpkss1.dll";
			
		}
			
		return result;
		
	}

	
    
    /**
     * Dispatches button clicks to the matching action.
     */
	public void actionPerformed(ActionEvent e)
	{
      
		// An event source is never null, so a button field that was never assigned (RMIcheckcertButton)
		// can never match here.
		if (e.getSource() == logonButton)
        { 
        	logon();
        	
        }
		else if (e.getSource() == certdetailButton)
		{
			// A new dialog is built on every click.
			ShowCertDialog_CR scd = new ShowCertDialog_CR(frame);
			scd.setVisible(true);
			
		}
		else if (e.getSource() == filecertdetailButton)
		{
			ShowCertFileDialog scd_tb = new ShowCertFileDialog(frame);
			scd_tb.setVisible(true);
			
		}
        else if (e.getSource() == RMIcheckcertButton)
        {
        	System.out.println("RMI check cert here!");
          	
        } 
        else if (e.getSource() == logoutButton) 
        {
        	logout();
        }
        

     }
	
		
	
	protected static  ImageIcon createImageIcon(String path) {
	    
	    // Class.getResource resolves a path without a leading slash relative to the
	    // melvivik/certreader package.
	    URL imgURL = CertReader2.class.getResource(path);
	    
	    if (imgURL != null) {
	        return new ImageIcon(imgURL);
	    } else {
	        System.err.println("Couldn't find file: " + path);
	        // Callers must accept a null icon when the resource is absent.
	        return null;
	    }
		
	}
    

    
	
	protected void logout()
	{
		try{
			
			
			// Finalizing ends this process's use of the library, so logon() must get and
			// initialize the module again. If this throws, the button stays enabled.
			pkcs11Module.finalize(null);
			logoutButton.setEnabled(false);
		}
		catch (Throwable thr)
		{
			thr.printStackTrace();
		}
		
		
	}
	
		

	protected void logon()
	{
		// These console streams are handed to the PKIUtil helpers, so any prompting they do uses
		// stdout and stdin rather than the GUI.
		PrintWriter output_ = new PrintWriter(System.out, true);
		BufferedReader input_ = new BufferedReader(new InputStreamReader(System.in));
				
		try {
			
			pkcs11Module = Module.getInstance(pkcs11modulename);
			// The module must be initialized before any token can be listed.
			pkcs11Module.initialize(null);
			
			Token token = PKIUtil.selectToken(pkcs11Module, output_, input_);
			
			if (token == null) {
				
				JOptionPane.showMessageDialog(null, "We have no token to proceed. Finished.");
				// System.exit ends the whole JVM, window included.
				System.exit(0);
			}
			
			// the token has to support signing with RSA_PKCS
			HashSet supportedMechanisms = new HashSet(Arrays.asList(token.getMechanismList()));
			MechanismInfo signatureMechanismInfo;
			
			// The check has two stages: the mechanism must be listed, and its info must report the
			// sign flag.
			if (supportedMechanisms.contains(Mechanism.RSA_PKCS)) {
				signatureMechanismInfo = token.getMechanismInfo(Mechanism.RSA_PKCS);
			}
			else {
				signatureMechanismInfo = null;
				JOptionPane.showMessageDialog(null, "The token does not support mechanism RSA_PKCS. Going to exit.");
				System.exit(0);
			}
			if ((signatureMechanismInfo == null) || !signatureMechanismInfo.isSign()) {
				JOptionPane.showMessageDialog(null, "The token does not support signing with mechanism RSA_PKCS. Going to exit.");
				System.exit(0);
			}
			
			Session session = PKIUtil.openAuthorizedSession(token,
					false,
					output_, input_);
			
			// let the user select a signing key and its certificate
			RSAPrivateKey templateSignatureKey = new RSAPrivateKey();
			// Only private keys whose sign attribute is true match this template.
			templateSignatureKey.getSign().setBooleanValue(Boolean.TRUE);
			
			KeyAndCertificate selectedSignatureKeyAndCertificate = PKIUtil.selectKeyAndCertificate(session, 
					templateSignatureKey, 
						 output_, 
						 	 input_,
						 correspondingCertificate);
				
			if (selectedSignatureKeyAndCertificate == null) {
				JOptionPane.showMessageDialog(null, "We have no signature key to proceed. Finished.");
				session.closeSession();
				return;
			}
			
			X509Certificate selectedCert = selectedSignatureKeyAndCertificate.getX509Cert();
			
			// The status helpers run again for the check below, so each query is made twice per
			// logon.
			JOptionPane.showMessageDialog(null,
						"Certificate Status : " + PKIUtil.getCertStatusCode(selectedCert) + "\n" +
						"Certificate RevocationStatus : " + PKIUtil.getCertRevokeStatus(selectedCert) + "\n" +
						"Certificate Chain Verification : " + PKIUtil.checkCertChain(selectedCert,"root.cer"));
			
			
			// The literals must match the helpers' return strings exactly. Logout is enabled only
			// when all three checks pass.
			if ("Not Revoked".equals(PKIUtil.getCertRevokeStatus(selectedCert)) && "Valid".equals(PKIUtil.getCertStatusCode(selectedCert)) && PKIUtil.checkCertChain(selectedCert,"root.cer")) {
				
				logoutButton.setEnabled(true);
					
			}
		
			// Only the session is closed; the module stays initialized until logout().
			session.closeSession();
			
		} catch (Throwable thr) {thr.printStackTrace();
			JOptionPane.showMessageDialog(null, "Logon failed: " + thr.getMessage());
		}
		
	
	
	}
	
	

	/**
	 * Create the GUI and show it.  For thread safety,
	 * this method should be invoked from the
	 * event-dispatching thread.
	 */
	private static void createAndShowGUI() {
		
		//Make sure we have nice window decorations.
		JFrame.setDefaultLookAndFeelDecorated(true);
		JDialog.setDefaultLookAndFeelDecorated(true);

		//Create and set up the window.
		JFrame frame = new JFrame("melviVik CertReader");

		//Create and set up the content pane.
		JComponent newContentPane = new CertReader2();
		newContentPane.setOpaque(true); //content panes must be opaque
		frame.setContentPane(newContentPane);

		//Display the window.
		frame.pack();
		frame.setVisible(true);
	}
	
	
	/**
	 * This is not a Runnable override. It can be called from any thread because the GUI is always
	 * built on the event-dispatching thread, and a startup failure prints a fixed line and its trace.
	 */
	public static void run() {
	      //Schedule a job for the event-dispatching thread:
          //creating and showing this application's GUI.
	      
	      SwingUtilities.invokeLater(new Runnable() {
			    public void run() {
			        try {
	                    createAndShowGUI();
					} 
					
					catch(Exception ex) {
					   System.out.println("Cert Reader Start Error \n");
					   ex.printStackTrace();
					}
				}	
	      });
	} 
	
	public static void main(String[] args) {
		run();
	}

}
