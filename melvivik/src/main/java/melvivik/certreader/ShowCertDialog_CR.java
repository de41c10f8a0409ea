/*
 * Reads a signing certificate from a PKCS#11 token and shows its fields as a two-column
 * Fields/Value table in a modal dialog. The constructor does all the work in one pass. It loads
 * and initializes the module named by CertReader2.pkcs11modulename and, through PKIUtil, picks a
 * token, opens a session and finds an RSA signing key with its certificate. It then feeds the
 * certificate's detailed text to QCParser to fill the table. Selecting a row copies its value into
 * the text area below, and Quit hides the dialog and finalizes the module. Results are kept in
 * static fields, so each new dialog overwrites them.
 */
package melvivik.certreader;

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

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ShowCertDialog_CR  extends JDialog {
	/**
	 * Set by the constructor and finalized by the Quit handler; being static, a second dialog
	 * replaces the reference held by the first.
	 */
	public static Module pkcs11Module;
	/**
	 * Passed unchanged to PKIUtil.selectKeyAndCertificate; nothing in this class assigns it.
	 */
	public static X509PublicKeyCertificate correspondingCertificate;
	public static JTextArea log;
	/**
	 * Reset to null at the start of the constructor, so a null after the token block means no
	 * certificate was obtained.
	 */
	public static X509Certificate selectedCert;
	public static String selectedcerttext = "";
	private boolean ALLOW_COLUMN_SELECTION = false;
	private boolean ALLOW_ROW_SELECTION = true;
	
	
public ShowCertDialog_CR(JFrame parent) {
	super(parent, "Certificate Details in Text Format", true);

	// create a model of the data.
	final String [] columnNames = {"Fields","Value"};
	// The JTable built from this array reads it directly, so rows written later in the
	// constructor, and read by the row listener, are the same cells; rows the parser does not fill
	// stay null.
	final Object[][] data = new Object[100][2];
	final JTable table = new JTable( data, columnNames );
    
    // PKIUtil's token, session and key selection talk to the user over the console through this
    // writer and reader, not through Swing.
    final PrintWriter output_ = new PrintWriter(System.out, true);
	final BufferedReader input_ = new BufferedReader(new InputStreamReader(System.in));
	    
		selectedCert = null;
		try{
				pkcs11Module = Module.getInstance(CertReader2.pkcs11modulename);
				pkcs11Module.initialize(null);
				Token token = PKIUtil.selectToken(pkcs11Module, output_, input_);
				if (token == null) {
					JOptionPane.showMessageDialog(null,"We have no token to proceed. Finished.", "Inane error", JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}
				// RSA_PKCS must appear in the token's mechanism list before its info is fetched;
				// otherwise the program exits.
				HashSet supportedMechanisms = new HashSet(Arrays.asList(token.getMechanismList()));
				MechanismInfo signatureMechanismInfo;
				if (supportedMechanisms.contains(Mechanism.RSA_PKCS)) {
					signatureMechanismInfo = token.getMechanismInfo(Mechanism.RSA_PKCS);
				} else {
					signatureMechanismInfo = null;
					JOptionPane.showMessageDialog(null,"The token does not support mechanism RSA_PKCS. Going to exit.", "Inane error", JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}
				
				// RSA_PKCS must be usable for signing
				if ((signatureMechanismInfo == null) || (!signatureMechanismInfo.isSign())) {
					JOptionPane.showMessageDialog(null,"The token does not support mechanism RSA_PKCS. Going to exit.", "Inane error", JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}
				
				// The session is used only to look up the key and certificate and is closed once
				// the certificate is taken out.
				Session session = PKIUtil.openAuthorizedSession(token, false, output_, input_);

				// Search template: only private keys whose sign attribute is true match when
				// PKIUtil searches the session.
				RSAPrivateKey templateSignatureKey = new RSAPrivateKey();
				templateSignatureKey.getSign().setBooleanValue(Boolean.TRUE);
				KeyAndCertificate selectedSignatureKeyAndCertificate;
				
				selectedSignatureKeyAndCertificate = PKIUtil.selectKeyAndCertificate(session, templateSignatureKey, output_, input_,correspondingCertificate);
							
				if (selectedSignatureKeyAndCertificate == null) {
					JOptionPane.showMessageDialog(null,"We have no signature key to proceed. Finished.", "Inane error", JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}
				
				selectedCert = selectedSignatureKeyAndCertificate.getX509Cert();
				
				session.closeSession();
			} catch (Throwable thr) {
				// Any error, including a failed module load or session open, only prints a trace;
				// the dialog still opens, with the error message below and an empty table.
				thr.printStackTrace();
			}
		
				        if (selectedCert == null) {
				        	JOptionPane.showMessageDialog(null,"The certificate could not be read !", "Inane error", JOptionPane.ERROR_MESSAGE);
				        }
				        // The detailed text form is what QCParser reads, as bytes in the platform
				        // default charset. With no certificate the text is empty, and so is the table.
				        selectedcerttext = selectedCert == null ? "" : selectedCert.toString(true);
						byte[] certAry= selectedcerttext.getBytes(); 
				        QCParser qc= new QCParser(certAry);
				        String[] fieldname= qc.GetAllFieldName();
				        String[] fielddata= qc.GetAllFieldData();
				        
				        
				        int i;
				        // Parser row i fills table row i. Two fields take PKIUtil values instead:
				        // the serial number is shown in hex, and SubjectAltName keeps the parsed
				        // text with a new line "otherName:" plus PKIUtil's result appended.
				        for (i = 0; i < qc.GetBufLen() ; i++){
				        	data[i][0]= fieldname[i];
				        	data[i][1]= fielddata[i];
				        	if(data[i][0].equals("Serial number")){
				        		data[i][1]= PKIUtil.getSerialNoinHex(selectedCert);
				        		}
				        	if(data[i][0].equals("SubjectAltName")){
				        		data[i][1]= data[i][1] + "\n otherName:" + PKIUtil.getSubjectAlternativeName(selectedCert);
				        		}
				        }
				        
				        
				        // Create a scroll pane and add the table to it. 
				        JScrollPane scrollPane = new JScrollPane(table);
				       
				      // Add the scroll pane to the ShowCertDialog_CR and give panes.
				        this.getContentPane().add(scrollPane, BorderLayout.PAGE_START);
				        
				        // Glue added first sits above the value panel in the vertical box; the
				        // text area is editable, but edits are never written back to the table.
				        Box b = Box.createVerticalBox();
						  b.add(Box.createGlue());
						  final JTextArea extensionTextValue = new JTextArea(50,52);
						  extensionTextValue.setMargin(new Insets(5,5,5,5));
						  extensionTextValue.setEditable(true);
						  extensionTextValue.setLineWrap(true);
						  TitledBorder title = BorderFactory.createTitledBorder("Value Details");
						  extensionTextValue.setBorder(title);
						  JPanel extensionvaluePanel = new JPanel();
						  extensionvaluePanel.add( extensionTextValue );
						  b.add(extensionvaluePanel, BorderLayout.CENTER);
					    
						getContentPane().add(b, BorderLayout.CENTER);
						
				        
				        // The 400 by 400 viewport keeps the table in PAGE_START from crowding out
				        // the value area in CENTER.
				        table.setPreferredScrollableViewportSize(new Dimension(400, 400));
				        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				        
				        if (ALLOW_ROW_SELECTION) { // true by default
				        	 // Ask to be notified of selection changes.
				        	ListSelectionModel rowSM = table.getSelectionModel();
				            // With single selection the minimum index is the selected row; a null
				            // cell is shown as an empty string rather than "null".
				            rowSM.addListSelectionListener(new ListSelectionListener() {
				                public void valueChanged(ListSelectionEvent e) {
				                    //Ignore extra messages.
				                    if (e.getValueIsAdjusting()) return;

				                    ListSelectionModel lsm =
				                        (ListSelectionModel)e.getSource();
				                    if (lsm.isSelectionEmpty()) {
				                        System.out.println("No rows are selected.");
				                    } else {
				                        int selectedRow = lsm.getMinSelectionIndex();
				                        extensionTextValue.setText(data[selectedRow][1] == null ? "" : data[selectedRow][1].toString());
				                    }
				                }
				            });
				        } else {
				            table.setRowSelectionAllowed(false);
				        }
			        
				        // With the values these flags get at their declarations this block is
				        // skipped; when it runs, the column listener only logs and reads the
				        // index.
				        if (ALLOW_COLUMN_SELECTION) { // false by default
				            if (ALLOW_ROW_SELECTION) {
				                //We allow both row and column selection, which
				                //implies that we *really* want to allow individual
				                //cell selection.
				                table.setCellSelectionEnabled(true);
				            }
				            table.setColumnSelectionAllowed(true);
				            ListSelectionModel colSM =
				                table.getColumnModel().getSelectionModel();
				            colSM.addListSelectionListener(new ListSelectionListener() {

				                public void valueChanged(ListSelectionEvent e) {
				                    //Ignore extra messages.
				                    if (e.getValueIsAdjusting()) return;

				                    ListSelectionModel lsm =
				                        (ListSelectionModel)e.getSource();
				                    if (lsm.isSelectionEmpty()) {
				                        System.out.println("No columns are selected.");
				                    } else {
				                        int selectedColumn = lsm.getMinSelectionIndex();
				                    }
				                }
				            });
				        }
					    
				        JPanel p2 = new JPanel();
						final JButton quit = new JButton("Quit");
						p2.add(quit);
						getContentPane().add(p2, BorderLayout.SOUTH);
						// The dialog is hidden rather than disposed; finalize(null) releases the
						// module, and each new dialog initializes it again in its constructor.
						quit.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								setVisible(false);
										try {
											pkcs11Module.finalize(null);
											
										} catch (TokenException e) {
											e.printStackTrace();
										}								
							}
						});
				      
				        setSize(600, 750);
				      
  
} 

}
