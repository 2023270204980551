/*
 * Keeps one random 256-bit AES key per file, stored only in wrapped form: it is encrypted with
 * AES-GCM under a master key held in the AndroidKeyStore under ALIAS, and the result is written as
 * Base64 text. refresh runs under stateLock, creates the file or reads and unwraps it, and records
 * the outcome in status, reason and keyLostAt. open needs none of that state, because every sealed
 * blob carries its own wrapped key after the pepper and is unwrapped with the current master. A
 * blob therefore opens only while the master that wrapped its key still exists.
 */
package app.vault;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;

// Clave de texto AES-256, envuelta con la clave maestra del Android Keystore y guardada en un fichero.
public final class KeyVault
{
	public static final B.b_2 lock = new B.b_2(1);
	public static KeyVault instance;
	// Begins every sealed blob.
	public static final byte[] pepper = {'V', 'K', 'V', '1'};
	/**
	 * Shared source of the 32 raw key bytes that refresh wraps.
	 */
	public static final SecureRandom random = new SecureRandom();

	private static final String ALIAS = "vita_vault_master";
	/**
	 * URL-safe, with no line breaks and no padding, so the 60 wrapped bytes become exactly 80
	 * characters (60 / 3 × 4) in the file.
	 */
	private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

	public final File file;
	public final B.b_2 stateLock;
	public SecretKeySpec key;
	public String wrappedKey;
	/**
	 * Stays UNAVAILABLE until a refresh gets through to READY.
	 */
	public VaultStatus status = VaultStatus.UNAVAILABLE;
	public String reason;
	/**
	 * Milliseconds since the epoch when a loss was first seen; a successful refresh sets it back
	 * to null.
	 */
	public Long keyLostAt;

	public KeyVault (File file, B.b_2 stateLock)
	{
		this.file = file;
		this.stateLock = stateLock;
	}

	// Con fichero: desenvuelve la clave; sin él: crea (si falta) la clave maestra y una clave nueva.
	public void refresh ()
	{
		synchronized (stateLock)
		{
			// A bad tag or bad Base64 in the file counts as a lost key and stamps keyLostAt; any
			// other key store or file failure only marks the vault unavailable.
			try
			{
				Key master = masterKey();
				// With the file gone, an existing master is reused to wrap a brand-new key, and
				// blobs sealed earlier still open, since each carries its own wrapped key.
				boolean fresh = !file.exists();
				// A master is made only together with a new file; when the file exists but the
				// master is gone, the stored key can never be unwrapped, so every refresh reports
				// a loss until the file is removed.
				if (master == null && fresh) master = newMasterKey();
				if (master == null)
				{
					lost("master key is gone");
					return;
				}
				// Ya desenvuelta: la clave maestra sigue ahí, no hace falta leer el fichero otra vez.
				if (key != null && !fresh) return;

				byte[] raw = new byte[32];
				if (fresh)
				{
					random.nextBytes(raw);
					Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
					// No IV is passed, so the cipher picks one, and getIV reads it back to be
					// stored ahead of the ciphertext and tag, where unwrap looks for it.
					cipher.init(Cipher.ENCRYPT_MODE, master);
					wrappedKey = Base64.encodeToString(ArraysKt.plus(cipher.getIV(), cipher.doFinal(raw)), BASE64_FLAGS);
					try (FileOutputStream out = new FileOutputStream(file))
					{ out.write(wrappedKey.getBytes(Charsets.UTF_8)); }
				}
				else
				{
					// The whole file is the Base64 text, and its length sizes the buffer that
					// readFully fills.
					byte[] text = new byte[(int) file.length()];
					try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
					{ in.readFully(text); }
					wrappedKey = new String(text, Charsets.UTF_8);
					// Base64.decode throws IllegalArgumentException on malformed text, which lands
					// in the lost branch together with a failed tag.
					raw = unwrap(master, Base64.decode(wrappedKey, BASE64_FLAGS));
				}

				// Reached only with a usable key, so reason and keyLostAt are cleared in the same
				// step that moves the vault to READY.
				key = new SecretKeySpec(raw, "AES");
				status = VaultStatus.READY;
				reason = null;
				keyLostAt = null;
			}
			catch (AEADBadTagException | IllegalArgumentException e)
			{ lost("key cannot be unwrapped"); }

			// The key store or the key file failed.
			catch (GeneralSecurityException | IOException e)
			{ unavailable(e.toString()); }
		}
	}

	// Lee lo que escribe CryptoTask.
	public byte[] open (String aad, byte[] enc) throws KeyVaultException
	{
		// Pepper, then the wrapped key: a 12-byte IV, the 32-byte key and a 16-byte tag.
		int head = pepper.length + 60;
		// The shortest valid blob is 4 + 60 + 12 + 16 = 92 bytes, which holds an empty text;
		// anything shorter, or without the pepper, fails here before the key store is touched.
		if (enc.length < head + 12 + 16 || !Arrays.equals(Arrays.copyOf(enc, pepper.length), pepper))
		{ throw new KeyVaultException("format"); }

		// A key store error is swallowed and reported as "unavailable", exactly like a missing
		// master.
		Key master = null;
		try
		{ master = masterKey(); }
		catch (GeneralSecurityException | IOException ignored)
		{}

		if (master == null) throw new KeyVaultException("unavailable");

		// A wrong aad, any altered byte, or a key wrapped by another master fails the tag check
		// and comes out as "locked".
		try
		{
			// Bytes 4 to 63 are the blob's own wrapped key, so open neither needs refresh nor
			// reads the key field.
			byte[] raw = unwrap(master, Arrays.copyOfRange(enc, pepper.length, head));
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// The text's IV sits at bytes 64 to 75, and its tag is 128 bits.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"), new GCMParameterSpec(128, enc, head, 12));
			cipher.updateAAD(aad.getBytes(Charsets.UTF_8));
			// A 3-byte text gives a 95-byte blob, so 95 - 76 = 19 bytes of ciphertext and tag go
			// in and 3 bytes come out.
			return cipher.doFinal(enc, head + 12, enc.length - head - 12);
		}
		catch (GeneralSecurityException e)
		{ throw new KeyVaultException("locked"); }
	}

	private static Key masterKey () throws GeneralSecurityException, IOException
	{
		KeyStore store = KeyStore.getInstance("AndroidKeyStore");
		store.load(null);
		// load(null) must come first; getKey gives null when no entry has the alias.
		return store.getKey(ALIAS, null);
	}

	private static Key newMasterKey () throws GeneralSecurityException
	{
		KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
		// Restricted to GCM with no padding, which matches the only cipher refresh, open and
		// unwrap use with it.
		generator.init(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
				.setKeySize(256)
				.build());
		return generator.generateKey();
	}

	private static byte[] unwrap (Key master, byte[] wrapped) throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// The first 12 bytes are the IV; a 60-byte input leaves 48 bytes of ciphertext and tag,
		// which yield the 32 key bytes.
		cipher.init(Cipher.DECRYPT_MODE, master, new GCMParameterSpec(128, wrapped, 0, 12));
		return cipher.doFinal(wrapped, 12, wrapped.length - 12);
	}

	private void unavailable (String why)
	{
		// Dropping the key makes the next refresh read and unwrap the file again instead of
		// returning early.
		key = null;
		status = VaultStatus.UNAVAILABLE;
		reason = why;
	}

	// keyLostAt keeps the first time the loss was seen.
	private void lost (String why)
	{
		unavailable(why);
		if (keyLostAt == null) keyLostAt = System.currentTimeMillis();
	}
}
