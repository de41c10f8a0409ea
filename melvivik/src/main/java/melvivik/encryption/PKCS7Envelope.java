/*
 * Gives a Swing window that round-trips text through PKCS#7 enveloped-data encryption. Encrypt
 * passes the left area's text to EncryptPKCS7EnvelopedData, Base64-encodes the returned bytes into
 * the static encoded_data buffer and shows them in the middle area. Decrypt Base64-decodes that
 * same buffer, not the displayed text, and shows DecryptPKCS7's output in the right area. The text
 * areas and the buffer are static and are assigned by the constructor before any button can fire.
 */
package melvivik.encryption;

import com.melvivik.common.DecryptPKCS7;
import com.melvivik.common.EncryptPKCS7EnvelopedData;

import iaik.utils.Base64Exception;
import iaik.utils.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class PKCS7Envelope extends JFrame {
	private static final int DEFAULT_WIDTH = 800;
	private static final int DEFAULT_HEIGHT = 250;
	/**
	 * Static, so each new instance reassigns these, and listeners of an earlier window would then
	 * read and write the newest window's areas.
	 */
	private static JTextArea inputidField;
	private static JTextArea resultField;
	private static JTextArea decryptField;
	/**
	 * Last encryption result in Base64 form; stays null until Encrypt first returns data.
	 */
	private static byte[] encoded_data = null;

	public PKCS7Envelope() {
		setTitle("Example Corp's File Encryption!");
		setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		JPanel listPanel = new JPanel();
		inputidField = new JTextArea("Sample Data!");
		inputidField.setColumns(10);
		inputidField.setLineWrap(true);
		inputidField.setWrapStyleWord(true);
		JScrollPane inareaScrollPane = new JScrollPane(inputidField);
		inareaScrollPane
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		inareaScrollPane.setPreferredSize(new Dimension(150, 150));
		// The title sits outermost, then 5 pixels of padding, then the scroll pane's own original
		// border innermost.
		inareaScrollPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Plain Text"),
						BorderFactory.createEmptyBorder(5, 5, 5, 5)),
				inareaScrollPane.getBorder()));
		listPanel.add(inareaScrollPane);

		JButton encryButton = new JButton("Encrypt ==>");
		// This listener refers to resultField, which is only assigned further down. That works
		// because the listener runs on a click, after the constructor has finished.
		encryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				EncryptPKCS7EnvelopedData encryptor = new EncryptPKCS7EnvelopedData();

				// getText hands over the whole area content, including any line breaks, as one
				// string.
				byte[] encry_data = encryptor.encry(inputidField.getText());
				// encoded_data and the Cipher Text area change only when encry returned data.
				if (encry_data != null) {
					encoded_data = Util.Base64Encode(encry_data);
					// Base64 output is ASCII, so decoding it with the platform default charset
					// gives the same characters on any system.
					resultField.setText(new String(encoded_data));
				}
			}

		});
		listPanel.add(encryButton);
		resultField = new JTextArea();
		resultField.setLineWrap(true);
		resultField.setWrapStyleWord(true);
		// Decrypt reads encoded_data, not this area, so making it read-only keeps what is shown
		// equal to what will be decrypted.
		resultField.setEditable(false);
		JScrollPane resultareaScrollPane = new JScrollPane(resultField);
		resultareaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		resultareaScrollPane.setPreferredSize(new Dimension(150, 150));
		resultareaScrollPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Cipher Text"),
						BorderFactory.createEmptyBorder(5, 5, 5, 5)),
				resultareaScrollPane.getBorder()));
		listPanel.add(resultareaScrollPane);
		JButton decryptButton = new JButton("Decrypt ==>");
		decryptButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				DecryptPKCS7 decryptor = new DecryptPKCS7();
				byte[] decoded_data = null;
				try {
					// Before the first Encrypt there is nothing to decode, and a malformed encoding only
					// prints a stack trace; both leave decoded_data null, so the output area keeps its old text.
					if (encoded_data != null) {
						decoded_data = Util.Base64Decode(encoded_data);
					}
				} catch (Base64Exception e) {
					e.printStackTrace();
				}
				byte[] decry_data;
				if (decoded_data != null) {
					decry_data = decryptor.decry(decoded_data);
					// The decrypted bytes become text in the platform default charset, the same
					// one used to turn the input into bytes when both run on one machine.
					decryptField.setText(new String(decry_data));
				}
			}

		});
		listPanel.add(decryptButton);
		decryptField = new JTextArea();
		decryptField.setLineWrap(true);
		decryptField.setWrapStyleWord(true);
		JScrollPane outareaScrollPane = new JScrollPane(decryptField);
		outareaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		outareaScrollPane.setPreferredSize(new Dimension(150, 150));
		outareaScrollPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Plain Text"),
						BorderFactory.createEmptyBorder(5, 5, 5, 5)),
				outareaScrollPane.getBorder()));

		listPanel.add(outareaScrollPane);
		getContentPane().add(listPanel, BorderLayout.CENTER);
		JButton exitButton = new JButton("Exit");
		exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {

				// Hides the frame without disposing it, so the same instance and its state could
				// be shown again.
				PKCS7Envelope.this.show(false);

			}

		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(exitButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

	}

	public static void main(String[] args) {
		// The frame is built and shown on the main thread rather than through the event dispatch
		// thread.
		new PKCS7Envelope().setVisible(true);
	}

}
