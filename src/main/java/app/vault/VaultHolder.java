/*
 * Carries the shared KeyVault that vault tasks reach through activity.vaultHolder().
 */
package app.vault;

public final class VaultHolder
{
	public final KeyVault vault;

	public VaultHolder (KeyVault vault)
	{
		this.vault = vault;
	}
}
