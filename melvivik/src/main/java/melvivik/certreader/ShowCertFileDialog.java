/*
 * Lets the user pick a certificate file, parses it into an X509Certificate and shows its fields in
 * the same Fields/Value table and value area as the token dialog. The constructor runs in order: a
 * prompt, a file chooser, reading and closing the stream, then QCParser over the certificate's
 * detailed text to fill the table. Row selection copies a value into the text area. Quit hides the
 * dialog and calls finalize on the static pkcs11Module field.
 */
package melvivik.certreader;

import com.melvivik.common.PKIUtil;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.x509.X509Certificate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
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

class ShowCertFileDialog  extends JDialog {
	public static Module pkcs11Module;
	public static X509PublicKeyCertificate correspondingCertificate;
	public static JTextArea log;
	public static X509Certificate selectedCert;
	public static String selectedcerttext = "";
	private boolean ALLOW_COLUMN_SELECTION = false;
	private boolean ALLOW_ROW_SELECTION = true;
	

	public ShowCertFileDialog(JFrame parent) {
		super(parent, "Certificate Details in Text Format", true);

		// create a model of the data.
		final String [] columnNames = {"Fields","Value"};
		// The JTable reads this array directly, so rows written by the loop below and read by the
		// row listener share cells; unfilled rows stay null.
		final Object[][] data = new Object[100][2];
		final JTable table = new JTable( data, columnNames );

		String path = null;
		JFileChooser fc = new JFileChooser();
		File file = null;
		// A new frame that is never shown serves as the chooser's parent, separate from the
		// dialog's own parent.
		JFrame frame = new JFrame();
		JOptionPane.showMessageDialog(null,"Please select the certificate !");
		int returnVal = fc.showOpenDialog(frame);

		// On cancel or a chooser error path stays null, no stream is opened, and selectedCert
		// stays null, which leads to the error message below.
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			file = fc.getSelectedFile();
			path = file.toString();
		}
		InputStream fis = null;
		selectedCert = null;
		try {
			if (path != null) {
				fis = new FileInputStream(path);
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			// On a failure only the trace is printed, and the static selectedCert stays null.
			if (fis != null) {
				selectedCert = new X509Certificate(fis);
			}
		} catch (CertificateException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		// The stream is closed after parsing whether or not parsing succeeded, since parse
		// exceptions are caught above.
		try {
			if (fis != null) {
				fis.close();
			}
		} catch (IOException e3) {
			e3.printStackTrace();
		}

		if (selectedCert == null) {
			JOptionPane.showMessageDialog(null, "The certificate could not be read !", "Inane error", JOptionPane.ERROR_MESSAGE);
		}

		// The detailed text form is what QCParser reads, as bytes in the platform default charset.
		// With no certificate the text is empty, and so is the table.
		selectedcerttext = selectedCert == null ? "" : selectedCert.toString(true);
		byte[] certAry= selectedcerttext.getBytes();
		QCParser qc= new QCParser(certAry);
		String[] fieldname= qc.GetAllFieldName();
		String[] fielddata= qc.GetAllFieldData();


		int i;
		// Rows are copied in parser order; the serial number is replaced by PKIUtil's hex form,
		// and SubjectAltName gets an "otherName:" line with PKIUtil's result appended.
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

		// Add the scroll pane to the ShowCertFileDialog and give panes.
		this.getContentPane().add(scrollPane, BorderLayout.PAGE_START);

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


		// The 400 by 400 viewport keeps the table in PAGE_START from crowding out the value area
		// in CENTER.
		table.setPreferredScrollableViewportSize(new Dimension(400, 400));
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		if (ALLOW_ROW_SELECTION) { // true by default
			// Ask to be notified of selection changes.
			ListSelectionModel rowSM = table.getSelectionModel();
			rowSM.addListSelectionListener(new ListSelectionListener() {
				// With single selection the minimum index is the selected row; a null cell shows
				// as an empty string.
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

		// Skipped with the declared flag values; when enabled, the column listener only logs and
		// reads the index.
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
		// Hiding keeps the dialog object; a TokenException from finalize is only printed.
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
