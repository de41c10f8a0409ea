/* Stand-in for the IAIK PKCS#11 wrapper's iaik.pkcs.pkcs11.objects.Key: a key object on the card. */
package iaik.pkcs.pkcs11.objects;

public abstract class Key extends Object
{
}
