/*
 * Builds a modal dialog that loads a PKCS#11 module, picks a token and an RSA signing key with its
 * certificate through PKIUtil, and shows the certificate's detailed text in a scrollable text
 * area. The constructor runs these steps in order: load and initialize the module, select a token,
 * check the mechanism, open an authorized session, look up the key, close the session, then lay
 * out the Swing parts. The module, the certificate, its text and the text area sit in static
 * fields, so each new dialog overwrites them for any other code that reads them. Quit hides the
 * dialog and finalizes the module, and the other button reports two extension values from the
 * certificate.
 */
package melvivik.filesigner;

import com.melvivik.common.KeyAndCertificate;
import com.melvivik.common.PKIUtil;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.MechanismInfo;
import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.x509.X509Certificate;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class ShowCertDialog_FS extends JDialog
{
	 /**
	  * Created and initialized in the constructor and finalized by the Quit handler.
	  */
	 public static Module pkcs11Module ;
	 /**
	  * Passed as it stands to PKIUtil.selectKeyAndCertificate; no code in this class assigns it.
	  */
	 public  static X509PublicKeyCertificate correspondingCertificate ;
	 public  static X509Certificate selectedCert ;
	  public  static String selectedcerttext = "";
	 
	 public static JTextArea log;
	 
	 /**
	  * Library name given to Module.getInstance; changing it loads a different PKCS#11 driver.
	  */
	 public static String pkcs11modulename ="gclib.dll";

	 
	  public ShowCertDialog_FS(JFrame parent) {
		    super(parent,"Certificate Details Dialog",true);
	       
		    // Console writer and reader passed to the PKIUtil selection helpers for their prompts
		    // and answers.
		    PrintWriter output_ = new PrintWriter(System.out, true);
		    BufferedReader input_ = new BufferedReader(new InputStreamReader(System.in));

		    // Reset first so that a failure anywhere in the try block leaves it null, which the
		    // later check reports as an error before empty text is shown.
		    selectedCert = null;
		    
	      
	      try 
	      {
	      
	       pkcs11Module = Module.getInstance(pkcs11modulename);
	       // The module must be initialized before the token list or mechanisms can be queried.
	       pkcs11Module.initialize(null);
		    Token token = PKIUtil.selectToken(pkcs11Module, output_,input_ );
		    if (token == null) {
		      JOptionPane.showMessageDialog(null,"We have no token to proceed. Finished.","Inane error",JOptionPane.ERROR_MESSAGE);
		      System.exit(0);
		    }

		    // check that valid mechanisms are available
		    MechanismInfo signatureMechanismInfo = null;
		    // Wrapping the mechanism array in a set lets contains test membership, which depends
		    // on Mechanism equality.
		    HashSet supportedMechanisms = new HashSet(Arrays.asList(token.getMechanismList()));
		    if (supportedMechanisms.contains(Mechanism.RSA_PKCS)) {
		       signatureMechanismInfo = token.getMechanismInfo(Mechanism.RSA_PKCS);
		    } 
		    else 
		    {
		      JOptionPane.showMessageDialog(null, "The token does not support mechanism RSA_PKCS. Going to exit.","Inane error",JOptionPane.ERROR_MESSAGE);
		      System.exit(0);
		    }

		    // Support for RSA_PKCS alone is not enough; its info must also report that it can
		    // sign.
		    if ((signatureMechanismInfo == null) || !signatureMechanismInfo.isSign()) 
		    {

		      JOptionPane.showMessageDialog(null, "The token does not support mechanism RSA_PKCS. Going to exit.","Inane error",JOptionPane.ERROR_MESSAGE);
		      System.exit(0);
		    }

		   
		    // open a session
		    Session session = PKIUtil.openAuthorizedSession(token, false, output_, input_);
		  
		    

		    output_.println("find private signature key");
		    RSAPrivateKey templateSignatureKey = new RSAPrivateKey();
		    // Setting the sign attribute on the template limits the search to RSA private keys
		    // that are marked for signing.
		    templateSignatureKey.getSign().setBooleanValue(Boolean.TRUE);
		    KeyAndCertificate selectedSignatureKeyAndCertificate = null;
		    selectedSignatureKeyAndCertificate = PKIUtil.selectKeyAndCertificate( session, templateSignatureKey, output_, input_,correspondingCertificate);
		    if (selectedSignatureKeyAndCertificate == null) {
		      JOptionPane.showMessageDialog(null, "We have no signature key to proceed. Finished.","Inane error",JOptionPane.ERROR_MESSAGE);
	          System.exit(0);
		    } 
		    
		    
	      
	        // set to view cert now
		    selectedCert = selectedSignatureKeyAndCertificate.getX509Cert();
		
            // Only the certificate is needed afterwards, so the session is closed here while the
            // module stays initialized until Quit.
            session.closeSession();
	        
	      }
	      
	      
	      
	      catch(Throwable thr)
	      {
	       // A failure is only printed, and the dialog is still built so it can show the error
	       // message and empty text.
	       thr.printStackTrace();
	      }
	      
	     //base panel
	     Box b = Box.createVerticalBox();
	     b.add(Box.createGlue());

	     
	     
         
	     // button panel at the south
	      JPanel p2 = new JPanel();
	      JButton quit  = new JButton("Quit");
	      JButton extraoidvalue  = new JButton("Extra OID Value");
	   
	      p2.add(quit);
	      p2.add(extraoidvalue);
	      getContentPane().add(p2, "South");
	   
	   	    
	  //begin logging
	  
	      	   
	       log = new JTextArea(500, 600);
	       log.setMargin(new Insets(5,5,5,5));
	       log.setEditable(true);
	       log.setLineWrap(true);
	       JScrollPane logScrollPane = new JScrollPane(log);
	       b.add(logScrollPane,"Center");
	       

	       
	       if (selectedCert == null) {
	         JOptionPane.showMessageDialog(null, "The certificate could not be read !","Inane error",JOptionPane.ERROR_MESSAGE);
	       }
	       // The true flag asks for the detailed text form of the certificate; with none the text is empty.
	       selectedcerttext = selectedCert == null ? "" : selectedCert.toString(true);
	       log.append(selectedcerttext+"\n");
	   
	      
	    //end logging 
	      
	      getContentPane().add(b, "Center");	 
	      
	   // handle button clicks

	      quit.addActionListener(new ActionListener(){
              public void actionPerformed(ActionEvent evt){
	        	ShowCertDialog_FS.this.setVisible(false);
	            try 
				 {
				     // Releases the native module; a later dialog gets a new instance in its
				     // constructor.
				     pkcs11Module.finalize(null);
				 } 
				 
				 catch (TokenException e) 
				 {
					   e.printStackTrace();
				 }
            	  
             }});

	      
	      // Each click calls PKIUtil.getOIDvalue four times, twice for each identifier, and sends
	      // the same pair of values first to the console and then to a message box.
	      extraoidvalue.addActionListener(new ActionListener(){
              public void actionPerformed(ActionEvent evt){
	             
            	  System.out.println("OID(1.3.6.1.4.15108.2.3.3.2.2) has value of :"+PKIUtil.getOIDvalue(selectedCert, "1.3.6.1.4.15108.2.3.3.2.2"));
            	  System.out.println("OID(1.3.6.1.4.15108.2.3.3.2.3) has value of :"+PKIUtil.getOIDvalue(selectedCert, "1.3.6.1.4.15108.2.3.3.2.3"));
            	  
            	  JOptionPane.showMessageDialog(null, "OID(1.3.6.1.4.15108.2.3.3.2.2) has value of :"+PKIUtil.getOIDvalue(selectedCert, "1.3.6.1.4.15108.2.3.3.2.2")+"\n"+
            	  "OID(1.3.6.1.4.15108.2.3.3.2.3) has value of :"+PKIUtil.getOIDvalue(selectedCert, "1.3.6.1.4.15108.2.3.3.2.3"));
            	  
            	  
        	 }});
	      
	     
	      // A fixed size is set instead of calling pack, so the large preferred size of the text
	      // area does not grow the dialog.
	      setSize(600,600);
	      
	    
	   }

}
