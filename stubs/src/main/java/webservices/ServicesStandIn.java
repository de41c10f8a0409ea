/*
 * Stand-in for the two remote web services at https://webapps.service.example/axis/services:
 * VerifyHashService (E_VerifyHashValue) and OCSPServiceGov (getSignOCSPResponse). Answers the
 * SOAP 1.1 RPC/encoded calls of the Axis 1.4 client over HTTPS on 127.0.0.1:443, with the keys and
 * the CRL that testpki.WorkFolder laid in the current (working) folder.
 * Usage: java webservices.ServicesStandIn (in the working folder), or ServicesStandIn.start() and
 * stop(0) on the server it returns.
 */
package webservices;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.cert.ocsp.jcajce.JcaBasicOCSPRespBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import testpki.WorkFolder;

public class ServicesStandIn implements HttpHandler
{
	/** Hash checks allowed per ID in one server run; later ones get -1. */
	public static final int LIMIT = 3;
	public static final String MESSAGE = "Macau Post melviVik Web Services";

	private static final char[] PASSWORD = WorkFolder.SERVICES_PASSWORD.toCharArray();
	private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope"
			+ " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>";

	private KeyStore store;
	private Map<String, Integer> asked = new HashMap<String, Integer>();

	public static void main(String[] args) throws Exception
	{
		start();
	}

	public static HttpsServer start() throws Exception
	{
		ServicesStandIn services = new ServicesStandIn();
		services.store = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream("webservices.p12");
		services.store.load(in, PASSWORD);
		in.close();

		KeyStore tls = KeyStore.getInstance("PKCS12");
		tls.load(null, null);
		tls.setKeyEntry("tls", services.store.getKey("tls", PASSWORD), PASSWORD, services.store.getCertificateChain("tls"));
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(tls, PASSWORD);
		KeyStore root = KeyStore.getInstance("PKCS12");
		root.load(null, null);
		root.setCertificateEntry("root", services.store.getCertificate("root"));
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(root);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context)
		{
			public void configure(HttpsParameters params)
			{
				SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
				ssl.setWantClientAuth(true);
				params.setSSLParameters(ssl);
			}
		});
		server.createContext("/axis/services", services);
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		int code = 200;
		String reply;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element operation = children(children(envelope).get(0)).get(0);
			List<String> args = new ArrayList<String>();
			for (Element arg : children(operation))
				args.add(arg.getTextContent());
			String service = operation.getNamespaceURI();
			String name = operation.getLocalName();
			String result;
			if ("VerifyHashService".equals(service) && "E_VerifyHashValue".equals(name))
				result = "xsd:int\">" + verifyHash(args.get(0), args.get(1), Base64.getMimeDecoder().decode(args.get(2)), args.get(3));
			else if ("OCSPServiceGov".equals(service) && "getSignOCSPResponse".equals(name))
				result = "xsd:base64Binary\">" + Base64.getEncoder().encodeToString(ocsp(Base64.getMimeDecoder().decode(args.get(0))));
			else
				throw new IllegalArgumentException("no operation " + name + " in " + service);
			reply = "<ns1:" + name + "Response soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\""
					+ service + "\"><" + name + "Return xsi:type=\"" + result + "</" + name + "Return></ns1:" + name + "Response>";
		}
		catch (Exception e)
		{
			code = 500;
			reply = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>"
					+ e.toString().replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></soapenv:Fault>";
		}
		byte[] bytes = (ENVELOPE + reply + "</soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static List<Element> children(Element parent)
	{
		List<Element> elements = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element)
				elements.add((Element) node);
		return elements;
	}

	/** 1 when the signature is the web-service client's and the hash is the holder's, 0 if not, -1 past the limit. */
	private int verifyHash(String id, String birthday, byte[] signature, String hash) throws Exception
	{
		Integer count = asked.get(id);
		count = Integer.valueOf(count == null ? 1 : count.intValue() + 1);
		asked.put(id, count);
		if (count.intValue() > LIMIT)
			return -1;
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(store.getCertificate("samplews001"));
		verifier.update(MESSAGE.getBytes("UTF-8"));
		boolean signed;
		try
		{
			signed = verifier.verify(signature);
		}
		catch (SignatureException e)
		{
			signed = false;
		}
		return signed && WorkFolder.hashOf(id, birthday).equals(hash) ? 1 : 0;
	}

	/** Answers an OCSP request from the issuing CA's CRL, signed by that CA. */
	private byte[] ocsp(byte[] request) throws Exception
	{
		X509Certificate ca = (X509Certificate) store.getCertificate("ocsp");
		X509CertificateHolder caHolder = new JcaX509CertificateHolder(ca);
		InputStream in = new FileInputStream("c:\\windows\\LatestCRL.crl");
		X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
		in.close();

		BasicOCSPRespBuilder builder = new JcaBasicOCSPRespBuilder(ca.getSubjectX500Principal());
		Req[] requests = new OCSPReq(request).getRequestList();
		for (int i = 0; i < requests.length; i++)
		{
			CertificateID id = requests[i].getCertID();
			CertificateStatus status = new UnknownStatus();
			if (id.matchesIssuer(caHolder, new JcaDigestCalculatorProviderBuilder().build()))
			{
				X509CRLEntry entry = crl.getRevokedCertificate(id.getSerialNumber());
				if (entry == null)
					status = CertificateStatus.GOOD;
				else if (entry.getRevocationReason() == null)
					status = new RevokedStatus(entry.getRevocationDate());
				else
					status = new RevokedStatus(entry.getRevocationDate(), entry.getRevocationReason().ordinal());
			}
			builder.addResponse(id, status);
		}
		PrivateKey key = (PrivateKey) store.getKey("ocsp", PASSWORD);
		return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(key),
				new X509CertificateHolder[] { caHolder }, new Date())).getEncoded();
	}
}
