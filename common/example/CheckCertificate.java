/* Example for the library module common: prints what its com.melvivik.common.PKIUtil gives for
   one certificate file (DER or PEM), in a working folder that holds root.cer, immedate.cer and
   c:\LatestCRL.crl. Run by Java's source launcher with common/target/classes ahead of the
   melvivik module's classpath, as ./start.sh example FILE does. */
import com.melvivik.common.PKIUtil;

import iaik.x509.X509Certificate;

import java.io.FileInputStream;
import java.io.InputStream;

public class CheckCertificate
{
  public static void main(String[] args) throws Exception
  {
    InputStream in = new FileInputStream(args[0]);
    X509Certificate cert = new X509Certificate(in);
    in.close();
    System.out.println("Chain:      " + PKIUtil.checkCertChain(cert));
    System.out.println("Status:     " + PKIUtil.getCertStatusCode(cert));
    System.out.println("Revocation: " + PKIUtil.getCertRevokeStatus(cert));
    System.out.println("Serial:     " + PKIUtil.getSerialNoinHex(cert));
    System.out.println("OID 1.3.6.1.4.15108.2.3.3.2.2: " + PKIUtil.getOIDvalue(cert, "1.3.6.1.4.15108.2.3.3.2.2"));
    System.out.println("Key usage:  " + (cert.getKeyUsage() == null ? "none" : PKIUtil.generateKeyUsageValue(cert.getKeyUsage())));
  }
}
