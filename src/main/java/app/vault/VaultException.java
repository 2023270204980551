package app.vault;

// VaultException -> code estable del canal.
public final class VaultException extends Exception
{
	public final String code;

	/**
	 * The code also serves as the message, so getMessage() returns it.
	 */
	public VaultException (String code)
	{
		super(code);
		this.code = code;
	}
}
