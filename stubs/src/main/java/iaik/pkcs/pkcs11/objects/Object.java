/* Stand-in for the IAIK PKCS#11 wrapper's iaik.pkcs.pkcs11.objects.Object: an object on the card, known by its handle. */
package iaik.pkcs.pkcs11.objects;

import java.util.concurrent.atomic.AtomicLong;

public abstract class Object
{
	private static final AtomicLong handles = new AtomicLong();

	private final long handle = handles.incrementAndGet();

	public long getObjectHandle()
	{
		return handle;
	}
}
