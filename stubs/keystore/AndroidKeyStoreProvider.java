// Stand-in for the device's key store: a JCA provider named "AndroidKeyStore" keeping secret keys
// in memory by alias. The example and the tests install it, as a device's platform does the real one.
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider
{
	// One store for the process, as the device keeps its keys while the app is installed.
	static final Map<String, Key> keys = new ConcurrentHashMap<>();

	public AndroidKeyStoreProvider ()
	{
		super("AndroidKeyStore", "1.0", "In-memory stand-in for the device's key store");
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyGenerator.AES", Generator.class.getName());
	}

	public static final class Store extends KeyStoreSpi
	{
		/**
		 * Hands back the SecretKeySpec itself with readable raw bytes, whereas a device
		 * AndroidKeyStore key gives null from getEncoded.
		 */
		@Override public Key engineGetKey (String alias, char[] password) { return keys.get(alias); }
		@Override public void engineDeleteEntry (String alias) { keys.remove(alias); }
		@Override public void engineLoad (InputStream stream, char[] password) {}

		// Not called.
		@Override public void engineSetKeyEntry (String alias, Key key, char[] password, Certificate[] chain) {}
		@Override public void engineSetKeyEntry (String alias, byte[] key, Certificate[] chain) {}
		@Override public void engineSetCertificateEntry (String alias, Certificate cert) {}
		@Override public void engineStore (OutputStream stream, char[] password) {}
		@Override public Enumeration<String> engineAliases () { return null; }
		/**
		 * Always false here, and engineSize always 0, even for a stored alias, unlike the device
		 * store.
		 */
		@Override public boolean engineContainsAlias (String alias) { return false; }
		@Override public int engineSize () { return 0; }
		@Override public boolean engineIsKeyEntry (String alias) { return false; }
		@Override public boolean engineIsCertificateEntry (String alias) { return false; }
		@Override public Certificate[] engineGetCertificateChain (String alias) { return null; }
		@Override public Certificate engineGetCertificate (String alias) { return null; }
		@Override public String engineGetCertificateAlias (Certificate cert) { return null; }
		@Override public Date engineGetCreationDate (String alias) { return null; }
	}

	/** Makes an AES key of the spec's size and keeps it under the spec's alias. */
	public static final class Generator extends KeyGeneratorSpi
	{
		private KeyGenParameterSpec spec;

		/**
		 * Only the alias and key size are used; purposes, block modes and paddings are not
		 * enforced, unlike the device store.
		 */
		@Override protected void engineInit (AlgorithmParameterSpec params, SecureRandom random) { spec = (KeyGenParameterSpec) params; }
		@Override protected void engineInit (SecureRandom random) {}
		@Override protected void engineInit (int keySize, SecureRandom random) {}

		@Override
		protected SecretKey engineGenerateKey ()
		{
			byte[] raw = new byte[spec.getKeySize() / 8];
			new SecureRandom().nextBytes(raw);
			SecretKey key = new SecretKeySpec(raw, "AES");
			keys.put(spec.getKeystoreAlias(), key);
			return key;
		}
	}
}
