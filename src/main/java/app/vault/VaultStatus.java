package app.vault;

/**
 * CryptoTask seals or opens only when the status is READY.
 */
public enum VaultStatus
{
	READY, UNAVAILABLE;
}
