/* Stand-in for the IAIK PKCS#11 wrapper's iaik.pkcs.pkcs11.objects.RSAPrivateKey: an RSA private key on the card, or a template for one. */
package iaik.pkcs.pkcs11.objects;

public class RSAPrivateKey extends PrivateKey
{
}
