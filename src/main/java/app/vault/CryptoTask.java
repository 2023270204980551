/*
 * Runs one vault crypto operation on the shared KeyVault taken from activity.vaultHolder(),
 * refreshing it before status or key is read. Kind 0 seals the data with AES-GCM under the vault's
 * key, binding the aad string, and returns null unless a key is present and the status is READY.
 * Any other kind hands the bytes to KeyVault.open after the same READY check and maps failures to
 * VaultException codes. Every throwable leaves invoke unchanged through sneakyThrow, so
 * VaultTaskRunner can catch it and turn it into a failure result.
 */
package app.vault;

import android.util.Base64;

import com.vitar.freeware.marriage.MainActivity;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

// kind 0: cifra (seal) con el KeyVault; otro kind: descifra (open).
public final class CryptoTask implements Function0<Object>
{
    public final int kind;
	public final MainActivity activity;
	public final byte[] data;
	public final String aad;

	public CryptoTask (MainActivity activity, byte[] data, String aad, int kind)
	{
		this.kind = kind;
		this.activity = activity;
		this.data = data;
		this.aad = aad;
	}

	@Override
	public final Object invoke ()
	{
		try
		{
		switch (kind)
		{
		case 0:
			VaultHolder holder = activity.vaultHolder();
			holder.vault.refresh();
			KeyVault vault = holder.vault;
			SecretKeySpec textKey = vault.key;
			if (textKey != null && vault.status == VaultStatus.READY)
			{
				// Salida: pepper + clave envuelta + iv + texto cifrado.
				byte[] decodedWrappedTextKey = Base64.decode(vault.wrappedKey, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
				// The stored wrapped key is URL-safe, unpadded Base64, so it is decoded before the
				// pepper is put in front. For 100 bytes of data the output is the pepper length,
				// plus the decoded key length, plus 12 bytes of IV, plus 116 bytes of ciphertext
				// and tag.
				byte[] wrapped = ArraysKt.plus(KeyVault.pepper, decodedWrappedTextKey);
				// A new random 12-byte IV on every seal keeps an IV from being reused under the
				// same key, which GCM depends on.
				byte[] iv = new byte[12];
				KeyVault.random.nextBytes(iv);
				Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
				// doFinal appends the 128-bit tag to ct.
				cipher.init(Cipher.ENCRYPT_MODE, textKey, new GCMParameterSpec(128, iv));
				// The aad bytes are authenticated but not encrypted, so opening with a different
				// aad string fails the tag check.
				byte[] aadBytes = aad.getBytes(Charsets.UTF_8);
				cipher.updateAAD(aadBytes);
				byte[] ct = cipher.doFinal(data);
				return ArraysKt.plus(wrapped, ArraysKt.plus(iv, ct));
			}
			else
			{
				return null;
			}

		default:
			KeyVault kv;
			holder = activity.vaultHolder();
			holder.vault.refresh();
			kv = holder.vault;
			// This check runs before any decryption, so a vault that is not READY always reports
			// "unavailable".
			if (kv.status != VaultStatus.READY) throw new VaultException("unavailable");
			else
			{
				try
				{ return kv.open(aad, data); }

				catch (KeyVaultException e)
				{
					String vaultErrorCode;
					// areEqual accepts a null message, so a KeyVaultException with no message, or
					// with any message other than "unavailable", becomes "locked".
					if (Intrinsics.areEqual(e.getMessage(), "unavailable"))
					{ vaultErrorCode = "unavailable"; }
					else
					{ vaultErrorCode = "locked"; }
					throw new VaultException(vaultErrorCode);
				}
			}
		}
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	// Relanza excepciones comprobadas sin declararlas.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T
	{
		// The cast is erased at runtime, so the original throwable propagates without wrapping.
		// The RuntimeException return type only lets callers write "throw sneakyThrow(...)" so
		// that the compiler sees the branch end.
		throw (T) thrown;
	}
}
