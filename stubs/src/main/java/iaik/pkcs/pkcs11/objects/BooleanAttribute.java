/* Stand-in for the IAIK PKCS#11 wrapper's iaik.pkcs.pkcs11.objects.BooleanAttribute: a true/false attribute, null while unset. */
package iaik.pkcs.pkcs11.objects;

public class BooleanAttribute
{
	private Boolean value;

	public Boolean getBooleanValue()
	{
		return value;
	}

	public void setBooleanValue(Boolean value)
	{
		this.value = value;
	}
}
