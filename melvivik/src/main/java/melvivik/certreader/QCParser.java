/*
 * Parses a line-oriented text dump of a certificate into parallel name and data arrays, then
 * relabels the entries for display. The constructor reads each line: most lines with a colon start
 * a new entry, and other lines are appended to the current one. FilterAry then merges, drops and
 * renames entries, both by fixed position and by matching text. Callers read the results through
 * the two array getters, use GetBufLen to know how many entries are filled, and may overwrite
 * entry 1 afterwards.
 */
package melvivik.certreader;

import com.melvivik.common.PKIUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;

class QCParser {

	private BufferedReader m_input;
	private final int m_iBufSize = 256; 
	/**
	 * Index of the last filled entry; -1 means none yet, so the entry count is always m_len + 1.
	 */
	private int m_len = -1;		
	/**
	 * Each pair holds text to search for in entry data and the display name to give the first
	 * entry containing it; a later pair that matches the same entry overwrites the earlier name.
	 */
	private String m_fields_name[][] = { 
										 {"1.3.6.1.4.15108.2.3.3.2.2", "Authorization"},
								  		 {"1.3.6.1.4.15108.2.3.3.2.3", "NationID Hash Value"}, 
								  		 {"SubjectKeyIdentifier", "SubjectKeyIdentifier"}, 
								  		 {"KeyUsage", "KeyUsage"}, 
								  		 {"CertificatePolicies", "CertificatePolicies"}, 
								  	  	 {"CRLDistributionPoints", "CRLDistributionPoints"}, 
								  	  	 {"QCStatements", "QCStatements"}, 
								  	  	 {"NetscapeCertType", "NetscapeCertType"}, 
								  	  	 {"BasicConstraints", "BasicConstraints"}, 
								  	  	 {"IssuerAltName", "IssuerAltName"}, 
								  	  	 {"SubjectAltName", "SubjectAltName"},
								  	  	 {"Subject Alternative Name", "SubjectAltName"}, 
								  	  	 {"AuthorityKeyIdentifier", "AuthorityKeyIdentifier"} };	
	
	private String field_name_ary[] = new String[m_iBufSize]; 
	private String field_data_ary[] = new String[m_iBufSize];
	
	public QCParser(byte[] certData) {
		
		String data = null;
		String stramount = null;
		  
		ByteArrayInputStream bais = new ByteArrayInputStream(certData);		   
		m_input = new BufferedReader(new InputStreamReader(bais));
	
		try {
			while( (data = m_input.readLine()) != null ) {

				// While the current entry's name starts with "Extension", every following line
				// that does not itself start with "Extension" is appended to it, even if it
				// contains a colon.
				if (m_len >= 0 && data.indexOf("Extension") != 0 &&
						field_name_ary[m_len] != null && field_name_ary[m_len].indexOf("Extension") == 0) {
					
					stramount = GetAnalyzeQCAmount(data);
					if (stramount != null) {
						field_data_ary[m_len] = field_data_ary[m_len] + stramount + "\n"; 
						continue;
						
					} else {				
						field_data_ary[m_len] = field_data_ary[m_len] + " " + data + "\n";
						continue;
					}
				}
				
				if (data.indexOf(":") != -1) {  						 
					m_len = m_len + 1;
					field_name_ary[m_len] = data.substring(0, data.indexOf(":"));
					field_data_ary[m_len] = data.substring(data.indexOf(":") + 1) + "\n";

				}else {
					// A colon-less line right after Subject opens a new unnamed entry; FilterAry
					// later removes every entry whose name is null.
					if ("Subject".equals(field_name_ary[m_len])) {
						m_len = m_len + 1;
						field_data_ary[m_len] = "";
					}
					field_data_ary[m_len] = field_data_ary[m_len] + " " + data + "\n";
				}
			}
			FilterAry();
			
		}catch(IOException e) { }
	}
	
	private void FilterAry() {
		
		int  i, j, tmplen, index;
		
		// These fixed positions depend on the dump's field order. Entries 8 and 9 are folded into
		// entry 7 as "name:data" pairs and then nulled so the loop below removes them.
		field_name_ary[4] = "Value From";
		field_name_ary[5] = "Value To";
		
		field_name_ary[7] = "Public key";
		field_data_ary[7] += field_name_ary[8] + ":" + field_data_ary[8] + " " + field_name_ary[9] + ":" + field_data_ary[9];
		field_name_ary[8] = null;
		field_name_ary[9] = null;

		// remove the emptied entries by shifting the rest down
		tmplen = m_len;
		for (i = 0; i <= tmplen; i++) {
						
			if (field_name_ary[i] == null ) {
				
				for (j = i; j < m_len; j++) { 

					field_name_ary[j] = field_name_ary[j+1];
					field_data_ary[j] = field_data_ary[j+1];
				}			
				// Stepping back rechecks the entry just shifted into slot i, so runs of
				// consecutive null entries are all removed.
				i--;
				tmplen--;
			}
		}
		
		m_len = tmplen;
		
		index = 0;
		for (i = 0; i < m_fields_name.length; i++) {
			
			index = CheckFieldIndex(m_fields_name[i][0]);	
			if (index > -1) {
				field_name_ary[index] =  m_fields_name[i][1];
			}
			
		}

		for (i = 0; i <= m_len; i++ ) {
			
			if (field_name_ary[i].indexOf("Extension") == 0) {
				field_name_ary[i] = "UnKnown Extension";
			}
			
		}
	
	}
	
	private String GetAnalyzeQCAmount(String data ) {
		
		String result = null;
		String exdata;
		int amount = 0;
		int iExponent = 0;
		
		if (data != null && data.indexOf(":") != -1 && data.substring(0, data.indexOf(":")).equals("Amount") ) {
			
			// Example: "Amount: 5" followed by "Exponent: 3" gives " Amount:5000". The next line
			// is consumed here, so if it is not an exponent it is returned together with the
			// amount line and is kept in the field.
			amount = Integer.valueOf(data.substring(data.indexOf(":") + 1).trim()).intValue();
			
			try {
				exdata = m_input.readLine();
			
				if (exdata != null && exdata.indexOf(":") != -1 && exdata.substring(0, exdata.indexOf(":")).equals("Exponent") ) {
					
					iExponent = Integer.valueOf(exdata.substring(exdata.indexOf(":") + 1).trim()).intValue();
					amount = (int)(amount * Math.pow(10, iExponent) ); 
					result = " Amount:" + String.valueOf(amount);
					
				}else result = exdata == null ? data : data + "\n" + exdata;
			
			} catch (IOException e ) {}
		}	

		return result;
	}	
	
	private int CheckFieldIndex(String fieldName) {
		
		int i;
		int iRtn = -1;
		
		for (i = 0; i <= m_len; i++) { 
	
			// Matches by substring within the data, and the first matching entry wins.
			if (field_data_ary[i].indexOf(fieldName) != -1) {
				iRtn = i;
				break;
			}
			
		}
		return iRtn;
	}
	
	/**
	 * Returns the internal 256-slot array; only the first GetBufLen() entries hold parsed values.
	 */
	public String[] GetAllFieldName() {
		return field_name_ary;
	}
	
	public String[] GetAllFieldData() {
		return field_data_ary;	
	}
	
	public int GetBufLen() {
		
		return (m_len + 1);
	}
	
	/**
	 * Overwrites entry 1 after filtering with PKIUtil's hex form of the given number.
	 */
	public void SetSerialNumToHex(BigInteger si) {
		field_data_ary[1] = PKIUtil.getSerialNoinHex(si);
	}
	
}
