/*
 * Static helpers for X.509 certificates and PKCS#11 smart cards. They read a certificate's serial,
 * validity, revocation status, chain trust and extension text, and they walk a user through
 * choosing a token, logging in and picking a private key with its certificate. The token path runs
 * in order: selectToken finds a token, openAuthorizedSession opens a session on it and logs in,
 * and selectKeyAndCertificate searches that session for keys matching a template and pairs each
 * key with a certificate of the same ID. Prompts go partly to Swing dialogs and partly to the
 * given PrintWriter and BufferedReader. The class holds no fields, so calls share no state.
 */
package com.melvivik.common;

import iaik.asn1.DerCoder;
import iaik.asn1.DerInputStream;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.TokenInfo;
import iaik.pkcs.pkcs11.objects.Key;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.security.provider.IAIK;
import iaik.utils.Util;
import iaik.x509.SimpleChainVerifier;
import iaik.x509.X509Certificate;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

public class PKIUtil
{
  
  /**
   * Returns null when the dialog is cancelled or closed; only the OK button yields the typed
   * characters.
   */
  private static char[] getPassword(String title, String prompt)
  {
    char[] pin = null;
    // The 30 is the field's column width in the dialog, not a limit on PIN length.
    JPasswordField jpf = new JPasswordField(30);
    
    Object[] messageInput = { prompt, jpf };
   
    // Putting the field in the message array makes the dialog show it under the prompt. The null
    // options and initial value give the default OK and Cancel buttons.
    int result = JOptionPane.showOptionDialog(null, messageInput, title,
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null,
        null);
    if (result == JOptionPane.OK_OPTION) {
      pin = jpf.getPassword();
    }
    return pin;
  }

  /**
   * Renders the serial number's two's-complement bytes as two-digit lowercase hex, each followed
   * by a space, so the result always ends with a space. For example, serial 256 gives bytes 01 00,
   * which becomes "01 00 ". Serial 128 gives a leading sign byte, 00 80, which becomes "00 80 ".
   */
  public static String getSerialNoinHex(X509Certificate cert)
  {
	  String val=null;
    BigInteger bi = cert.getSerialNumber();
    StringBuffer strBuf = new StringBuffer();
    // toByteArray is called again on each pass, so a fresh array is built for every byte read.
    for (int i = 0; i <= bi.toByteArray().length - 1; i++)
    {
      // negative bytes are sign-extended by toHexString, strip the extension
      val = Integer.toHexString(bi.toByteArray()[i])
        .replaceAll("ffffff", "");
      // Values 0 to 15 print as one digit and get a leading zero, so every byte takes two
      // characters. Both branches then append the same way.
      if (val.length() == 1)
      {
        val = "0" + val;
        strBuf = strBuf.append(val)
          .append(" ");
      }
      else
      {
        strBuf = strBuf.append(val)
          .append(" ");
      }
    }
    return strBuf.toString();
  }
  
  /**
   * Checks the certificate against two CA certificates read from root.cer and immedate.cer in the
   * working directory, both of which are also set as trusted. It returns "Success" or "Fail". Any
   * exception, such as a missing file, is printed and turned into "Fail".
   */
  public static String checkCertChain(X509Certificate checkedcert)
  {
    try
    {
      InputStream fis1 = new FileInputStream("root.cer");
      InputStream fis2 = new FileInputStream("immedate.cer");
      X509Certificate immedateCAcert = new X509Certificate(fis1);
      X509Certificate rootCAcert = new X509Certificate(fis2);
      fis1.close();
      fis2.close();
      SimpleChainVerifier scv = new SimpleChainVerifier();
      X509Certificate[] trustedcertChain = new X509Certificate[2];
      trustedcertChain[0] = immedateCAcert;
      trustedcertChain[1] = rootCAcert;
      scv.setTrustedCertificates(trustedcertChain);
      X509Certificate[] certChain = new X509Certificate[3];
      certChain[0] = checkedcert;
      certChain[1] = immedateCAcert;
      certChain[2] = rootCAcert;
      // Util.arrangeCertificateChain sorts the three certificates into one linked chain and
      // returns null when they can't be linked. The call is made again on the next line to get the
      // array it builds.
      if (Util.arrangeCertificateChain(certChain, true) != null)
      {
        X509Certificate[] arrangedtrustedCertChain = Util.arrangeCertificateChain(certChain, true);
        if (scv.verifyChain(arrangedtrustedCertChain, true))
        {
          return "Success";
        }
        System.out.println("Cert chain verification is failed!");
        return "Fail";
      }
      System.out.println("Arranged and build cert chain failed!");
      return "Fail";
    }
    catch (Exception e)
    {
      System.out.println(e);
    }
    return "Fail";
  }
  
  /**
   * Re-parses the DER bytes held in the token's certificate object through the IAIK
   * CertificateFactory. Any Throwable, including one from a null argument, is printed and yields
   * null. selectKeyAndCertificate relies on that null to leave a key out of its list.
   */
  public static X509Certificate convertX509pubCert2X509Cert(X509PublicKeyCertificate certificate_)
  {
    try
    {
      // Security.addProvider returns -1 and changes nothing when a provider of that name is
      // already installed, so calling this method repeatedly doesn't stack providers.
      Security.addProvider(new IAIK());
      CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "IAIK");
      byte[] derEncodedCertificate = certificate_.getValue().getByteArrayValue();
      return (X509Certificate)certificateFactory.generateCertificate(new ByteArrayInputStream(derEncodedCertificate));
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();
    }
    return null;
  }
  
  /**
   * Looks the certificate up in a CRL read from a fixed Windows path and returns "Revoked" or "Not
   * Revoked". A certificate, CRL or I/O error, such as the file not existing, is printed and
   * leaves the empty string as the result.
   */
  public static String getCertRevokeStatus(X509Certificate cert)
  {
    String revokeStatus = "";
    InputStream CRLIn = null;
    try
    {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      String urlspec = "c:\\LatestCRL.crl";
      CRLIn = new FileInputStream(urlspec);
      X509CRL crl;
      // The inner finally closes the file whether or not parsing succeeds. A parse error still
      // reaches the outer catch blocks after the close.
      try
      {
        crl = (X509CRL)cf.generateCRL(CRLIn);
      }
      finally
      {
        CRLIn.close();
      }
      if (crl.isRevoked(cert)) {
        revokeStatus = "Revoked";
      } else {
        revokeStatus = "Not Revoked";
      }
    }
    catch (CertificateException cex)
    {
      System.out.println(cex.toString());
      System.out.print(cex.toString());
    }
    catch (CRLException crlEx)
    {
      crlEx.printStackTrace();
      System.out.print("CRL Exception");
    }
    catch (IOException ioe)
    {
      System.out.println(ioe.toString());
      System.out.print(ioe.toString());
    }
    return revokeStatus;
  }
  
  /**
   * Maps checkValidity, judged at the current time, onto "Valid", "Expired" or "Not Yet Validate".
   * Callers that compare the result must use that exact spelling.
   */
  public static String getCertStatusCode(X509Certificate cert)
  {
    String statusCode = "";
    try
    {
      cert.checkValidity();
      statusCode = "Valid";
    }
    catch (CertificateExpiredException certExpired)
    {
      statusCode = "Expired";
    }
    catch (CertificateNotYetValidException certNotValid)
    {
      statusCode = "Not Yet Validate";
    }
    return statusCode;
  }

  /**
   * A null argument gives null. Otherwise the token object's DER value is parsed into an IAIK
   * certificate and printed in its detailed form, falling back to the token object's own toString
   * when parsing fails.
   */
  public static String toString(X509PublicKeyCertificate certificate)
  {
    String certificateString = null;
    
    if (certificate != null) {
      try
      {
        X509Certificate correspondingCertificate = 
          new X509Certificate(certificate.getValue()
            .getByteArrayValue());
        certificateString = correspondingCertificate.toString(true);
      }
      catch (Exception ex)
      {
        certificateString = certificate.toString();
      }
    }
    return certificateString;
  }
  
  /**
   * Returns the only token when exactly one slot holds one, asks for a token ID on the given
   * reader when there are several, and returns null when none are present or the user types x.
   */
  public static Token selectToken(Module pkcs11Module, PrintWriter output, BufferedReader input) throws TokenException, IOException
  {
    
    if (pkcs11Module == null) {
      throw new NullPointerException("Argument \"pkcs11Module\" must not be null.");
    }
    if (output == null) {
      throw new NullPointerException("Argument \"output\" must not be null.");
    }
    if (input == null) {
      throw new NullPointerException("Argument \"input\" must not be null.");
    }
    
    System.out.print("Reading SmartCard, Please wait .....\n");
    

    // The true argument restricts the list to slots that currently hold a token.
    Slot[] slotsWithToken = pkcs11Module.getSlotList(true);
    
    Token[] tokens = new Token[slotsWithToken.length];
    // Keying the map by token ID lets a typed ID be looked up directly instead of scanning the
    // array.
    Map tokenIDtoToken = new HashMap(tokens.length);
    for (int i = 0; i < slotsWithToken.length; i++)
    {
      tokens[i] = slotsWithToken[i].getToken();
      long tokenID = tokens[i].getTokenID();
      tokenIDtoToken.put(new Long(tokenID), tokens[i]);
    }
    

    Token token = null;
    Long selectedTokenID = null;
    

    if (tokens.length == 0)
    {
      JOptionPane.showMessageDialog(null, "There is no slot with a present token.", "Warning", JOptionPane.WARNING_MESSAGE);
    }
    else if (tokens.length == 1)
    {

      selectedTokenID = new Long(tokens[0].getTokenID());
      token = tokens[0];
      
    }
    else
    {

      boolean gotTokenID = false;
      // Repeats until a typed ID matches a token. An unknown or non-numeric ID shows a warning
      // dialog and asks again.
      while (!gotTokenID)
      {
        output.print("Enter the ID of the token to use or 'x' to exit: ");
        output.flush();
        


        String tokenIDstring = input.readLine();
        if (tokenIDstring.equalsIgnoreCase("x")) {
          break;
        }
        try
        {
          // Parses decimal text. Anything else raises NumberFormatException, which the catch below
          // reports.
          selectedTokenID = new Long(tokenIDstring);
          
          token = (Token)tokenIDtoToken.get(selectedTokenID);
          if (token != null)
          {
            gotTokenID = true;
          }
          else
          {
            JOptionPane.showMessageDialog(null, 
              "A token with the entered ID \"" + tokenIDstring + "\" does not exist. Try again.", 
              "Warning", JOptionPane.WARNING_MESSAGE);
          }
        }
        catch (NumberFormatException ex)
        {
          JOptionPane.showMessageDialog(null, "The entered ID \"" + tokenIDstring + "\" is invalid. Try again.", "Warning", JOptionPane.ERROR_MESSAGE);
        }
      }
    }
    

    return token;
  }
  
  /**
   * Opens a serial session, read-write when rwSession is true. It logs in as the normal user only
   * if the token demands a login; otherwise the session is returned without one.
   */
  public static Session openAuthorizedSession(Token token, boolean rwSession, PrintWriter output, BufferedReader input)
    throws TokenException, IOException
  {
    if (token == null) {
      throw new NullPointerException("Argument \"token\" must not be null.");
    }
    if (output == null) {
      throw new NullPointerException("Argument \"output\" must not be null.");
    }
    if (input == null) {
      throw new NullPointerException("Argument \"input\" must not be null.");
    }
    
    Session session = token.openSession(true, rwSession, null, null);
    
    TokenInfo tokenInfo = token.getTokenInfo();
    
    char[] userpin = null;
    if (tokenInfo.isLoginRequired()) {
      if (tokenInfo.isProtectedAuthenticationPath())
      {
        output.print("Please enter the user-PIN at the PIN-pad of your reader.");
        output.flush();
        
        // On a protected authentication path the PIN is passed as null, so the reader's PIN pad
        // collects it.
        session.login(true, null);
      }
      else
      {
        // Cancelling the dialog gives a null PIN, which is still passed on to login.
        userpin = getPassword("Access Smartcard", "Enter User PIN to access Smartcard");
        try
        {
          session.login(true, userpin);
        }
        catch (TokenException ex)
        {
          // a refused PIN leaves no session open
          session.closeSession();
          throw ex;
        }
      }
    }
    return session;
  }
  
  /**
   * Finds every object matching keyTemplate and pairs each with the first certificate whose ID
   * equals the key's ID. It returns the chosen key together with its certificate, or null when no
   * key matches or the selection dialog is closed.
   */
  public static KeyAndCertificate selectKeyAndCertificate(Session session, Key keyTemplate, PrintWriter output, BufferedReader input, X509PublicKeyCertificate correspondingCertificate)
    throws TokenException, IOException
  {
    if (session == null) {
      throw new NullPointerException("Argument \"session\" must not be null.");
    }
    if (keyTemplate == null) {
      throw new NullPointerException("Argument \"keyTemplate\" must not be null.");
    }
    if (output == null) {
      throw new NullPointerException("Argument \"output\" must not be null.");
    }
    if (input == null) {
      throw new NullPointerException("Argument \"input\" must not be null.");
    }
    

    List keyList = new Vector(4);
    iaik.pkcs.pkcs11.objects.Object[] matchingKeys;
    session.findObjectsInit(keyTemplate);
    // Objects are fetched one per call until an empty array marks the end. findObjectsFinal must
    // end this search before the next findObjectsInit can start on the same session.
    while ((matchingKeys = session.findObjects(1)).length > 0) {
      keyList.add(matchingKeys[0]);
    }
    session.findObjectsFinal();
    
    // Keys that have no certificate with their ID get no entry here, so later lookups for them
    // give null.
    Hashtable keyToCertificateTable = new Hashtable(4);
    Iterator keyListIterator = keyList.iterator();
    while (keyListIterator.hasNext())
    {
      // Every match is cast to PrivateKey, so the template has to select private keys only.
      PrivateKey signatureKey = (PrivateKey)keyListIterator.next();
      byte[] keyID = signatureKey.getId().getByteArrayValue();
      
      X509PublicKeyCertificate certificateTemplate = new X509PublicKeyCertificate();
      
      certificateTemplate.getId().setByteArrayValue(keyID);
      session.findObjectsInit(certificateTemplate);
      iaik.pkcs.pkcs11.objects.Object[] correspondingCertificates = session.findObjects(1);
      if (correspondingCertificates.length > 0) {
        keyToCertificateTable.put(signatureKey, correspondingCertificates[0]);
      }
      session.findObjectsFinal();
    }
    
    Key signatureKey = null;
    correspondingCertificate = null;
    

    if (keyList.size() == 0)
    {
      output.println("Found NO matching key that can be used.");
    }
    else if (keyList.size() == 1)
    {
      signatureKey = (Key)keyList.get(0);
      correspondingCertificate = (X509PublicKeyCertificate)keyToCertificateTable.get(signatureKey);
      
      String correspondingCertificateString = toString(correspondingCertificate);
      output.println(correspondingCertificateString != null ? correspondingCertificateString : "<no certificate found>");
    }
    else
    {
      // With several keys, the user chooses from a dropdown. Each entry starts with the key's
      // object handle in brackets, and that handle is read back to find the chosen key.
      Map objectHandleToObjectMap = new HashMap(keyList.size());
      Iterator listedKeyIterator = keyList.iterator();
      

      int loopcount = 0;
      List possibilities = new Vector(keyList.size());
      while (listedKeyIterator.hasNext())
      {
        iaik.pkcs.pkcs11.objects.Object listedKey = (iaik.pkcs.pkcs11.objects.Object)listedKeyIterator.next();
        long objectHandle = listedKey.getObjectHandle();
        objectHandleToObjectMap.put(new Long(objectHandle), listedKey);
        
        // loopcount keeps signatureKey at the same list index as listedKey. It is advanced before
        // the continue below, so skipped keys don't shift it.
        signatureKey = (Key)keyList.get(loopcount);
        

        loopcount++;
        
        correspondingCertificate = (X509PublicKeyCertificate)keyToCertificateTable.get(signatureKey);
        
        X509Certificate listedCert = convertX509pubCert2X509Cert(correspondingCertificate);
        // a key without a readable certificate is not offered
        if (listedCert == null) {
          continue;
        }
        String subjectdnstr = listedCert.getSubjectDN().toString();
        
        // For a subject DN "E=a, CN=b, O=c", emailstr becomes "E=a" and cnstr " CN=b". With no
        // comma at all, emailstr is empty and cnstr is the whole DN.
        int emailsection = subjectdnstr.indexOf(",");
        int cnsection = subjectdnstr.indexOf(",", emailsection + 1);
        // a DN of fewer parts is listed up to its end
        if (cnsection < 0) {
          cnsection = subjectdnstr.length();
        }
        String emailstr = subjectdnstr.substring(0, Math.max(emailsection, 0));
        String cnstr = subjectdnstr.substring(emailsection + 1, cnsection);
        // dropdown entry: "(handle)serial,first DN part,second DN part"
        possibilities.add("(" + objectHandle + ")" + listedCert.getSerialNumber() + "," + emailstr + "," + cnstr);
      }
      boolean gotObjectHandle = false;
      // The initial value "none" matches no entry. A null return means the dialog was cancelled.
      String s = (String)JOptionPane.showInputDialog(null, "Pick a Certificate from the following dropdown listbox:\n", "Select Certificate", JOptionPane.PLAIN_MESSAGE, null, possibilities.toArray(), "none");
      // closing the dialog picks no key
      if (s == null) {
        return null;
      }
      

      // For an entry "(42)1234,E=a, CN=b" this takes "42", the text between the first bracket
      // pair.
      String objectHandleString = s.substring(1, s.indexOf(")"));
      
      try
      {
        Long selectedObjectHandle = new Long(objectHandleString);
        
        signatureKey = (RSAPrivateKey)objectHandleToObjectMap.get(selectedObjectHandle);
        if (signatureKey != null)
        {
          correspondingCertificate = (X509PublicKeyCertificate)keyToCertificateTable.get(signatureKey);
          gotObjectHandle = true;
        }
        else
        {
          JOptionPane.showMessageDialog(null, 
            "An object with the handle \"" + objectHandleString + "\" does not exist. Try again.");
        }
      }
      catch (NumberFormatException ex)
      {
        JOptionPane.showMessageDialog(null, 
          "The entered handle \"" + objectHandleString + "\" is invalid. Try again.");
      }
    }
    // A null signatureKey, as when no matching key was found, gives a null result instead of a
    // pair.
    KeyAndCertificate keyAndCertificate = null;
    if (signatureKey != null) {
      keyAndCertificate = new KeyAndCertificate(signatureKey, correspondingCertificate);
    }
    return keyAndCertificate;
  }

  /**
   * Returns the text carried in the extension with the given OID, or an empty string when the
   * certificate lacks it. A decoding failure replaces the result with an "is not found" message.
   */
  public static String getOIDvalue(X509Certificate selectedCert,String oidstr)
  {

          String returntext = "";
          ByteArrayOutputStream baos = null;
          int r = -1;
          try
          {
        	  
                  // A null value means the extension is absent, which leaves the empty result. The
                  // value is fetched again below for decoding.
                  if (selectedCert.getExtensionValue(oidstr) != null)
                  {
                          OCTET_STRING o = new OCTET_STRING();
                          o = (OCTET_STRING) DerCoder.decode(selectedCert.getExtensionValue(oidstr));
                          
                          // The decoded OCTET STRING is wrapped in a SEQUENCE and re-encoded so
                          // DerInputStream can step into it and return the octet contents as a
                          // stream.
                          SEQUENCE seq = new SEQUENCE();
                          seq.addComponent(o);
                          byte[] encoding = DerCoder.encode(seq);
                          ByteArrayInputStream bais = new ByteArrayInputStream(
                        		  encoding);
                          DerInputStream der_is = new DerInputStream(bais);
                         
                          DerInputStream seq_is =der_is.readSequence();
                          // The cast relies on readOctetString returning a ByteArrayInputStream.
                          // Any other stream type lands in the catch and gives the "is not found"
                          // message.
                          ByteArrayInputStream is = (ByteArrayInputStream) seq_is.readOctetString();
                          baos = new ByteArrayOutputStream();
                          while ((r = is.read()) != -1)
                          {
                                  baos.write(r);
                          }
                          returntext = Util.toASCIIString(baos.toByteArray());
                          // skip the two leading tag/length characters
                          returntext = returntext.substring(2, returntext.length());
                  }
          }
          catch (Exception e)
          {
        	  System.out.println(e);
                  returntext = "OID : " + oidstr + "is not found";
          }
          return returntext;
  }

  
  /**
   * Joins the names of the set KeyUsage bits with commas, in bit order 0 to 8, and needs an array
   * of at least nine entries. For example, true only at 0 and 2 gives
   * "digitalSignature,keyEncipherment". True only at 1 gives "null,nonRepudiation" before the
   * prefix is cut to leave "nonRepudiation". An all-false array returns null.
   */
  public static String generateKeyUsageValue(boolean []boolarray)
  {
	  String keyusagevalue=null;
	  if(boolarray[0])
		  keyusagevalue="digitalSignature";
	  
	  if(boolarray[1])
		  keyusagevalue=keyusagevalue + ",nonRepudiation";
	  
	  if(boolarray[2])
		  keyusagevalue=keyusagevalue + ",keyEncipherment";
	  
	  if(boolarray[3])
		  keyusagevalue=keyusagevalue + ",dataEncipherment";
	  
	  if(boolarray[4])
		  keyusagevalue=keyusagevalue + ",keyAgreement";
	  
	  if(boolarray[5])
		  keyusagevalue=keyusagevalue + ",keyCertSign";
	  
	  if(boolarray[6])
		  keyusagevalue=keyusagevalue + ",cRLSign";
	  
	  if(boolarray[7])
		  keyusagevalue=keyusagevalue + ",encipherOnly";
	  
	  if(boolarray[8])
		  keyusagevalue=keyusagevalue + ",decipherOnly";
	  
	  // without digitalSignature the list starts from a null value
	  if(keyusagevalue!=null&&keyusagevalue.startsWith("null,"))
		  keyusagevalue=keyusagevalue.substring(5);
	  return keyusagevalue;
  }
}
