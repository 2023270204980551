/*
 * A checked exception whose message KeyVault.open sets to "format", "unavailable" or "locked".
 */
package app.vault;

// Fallo del KeyVault: "unavailable" cuando falta la clave maestra; cualquier otro mensaje es "locked".
public final class KeyVaultException extends Exception
{
	public KeyVaultException (String message)
	{
		super(message);
	}
}
