/*
 * Robolectric tests that drive MainActivity's channel through Call and check the replies and side
 * effects. They cover FLAG_SECURE, the files directory, and image picking with its cancel,
 * replace, missing-file and oversize cases. They also cover unknown methods, key event replies,
 * the delayed profile write, and the vault's seal, open, state, restart and lost-master behaviour.
 * Every test starts a new activity with KeyVault.instance cleared, while the in-memory key store
 * map is shared by the whole process.
 */
package com.vitar.freeware.marriage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.WindowManager;

import app.vault.KeyVault;
import app.vault.NativeChannelHandler;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.time.Duration;
import java.util.Map;

import keystore.AndroidKeyStoreProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Three bytes used both as image content and as the sealed text.
	 */
	private static final byte[] TEXT = {1, 2, 3};
	private MainActivity activity;

	@Before
	public void start ()
	{
		// Added again for each test; Security.addProvider leaves things as they are once a
		// provider named AndroidKeyStore is installed.
		Security.addProvider(new AndroidKeyStoreProvider());
		// Each test has its own files, so an earlier test's vault is not this one's.
		KeyVault.instance = null;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void setSecureSetsAndClearsTheFlag () throws Exception
	{
		Call.on(activity, "setSecure", "on", true);
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
		// The off call must still reply, and the flag must be gone afterwards.
		assertTrue(Call.on(activity, "setSecure", "on", false).replied);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
	}

	@Test
	public void filesDir () throws Exception
	{
		assertEquals(activity.getFilesDir().getAbsolutePath(), Call.on(activity, "filesDir").value);
	}

	@Test
	public void pickImageRepliesThePickedBytes () throws Exception
	{
		File image = new File(activity.getCacheDir(), "photo.png");
		Files.write(image.toPath(), TEXT);
		Call pick = Call.on(activity, "pickImage");
		ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
		// The same request code that onActivityResult filters on.
		assertEquals(23041, started.requestCode);
		assertEquals("android.provider.action.PICK_IMAGES", started.intent.getAction());
		Call.pickResult(activity, Activity.RESULT_OK, image);
		assertArrayEquals(TEXT, (byte[]) pick.value);
	}

	@Test
	public void cancelledOrReplacedPickRepliesNull () throws Exception
	{
		Call first = Call.on(activity, "pickImage");
		Call second = Call.on(activity, "pickImage");
		// A second pick answers the first with null at once and keeps only the new reply pending.
		assertTrue(first.replied && first.value == null && !second.replied);
		Call.pickResult(activity, Activity.RESULT_CANCELED, null);
		assertTrue(second.replied && second.value == null);
	}

	@Test
	public void unreadableOrTooLargeImageIsAnError () throws Exception
	{
		Call missing = Call.on(activity, "pickImage");
		Call.pickResult(activity, Activity.RESULT_OK, new File(activity.getCacheDir(), "missing.png"));
		// A file that cannot be opened replies with the error code "open".
		assertEquals("open", missing.code);

		File big = new File(activity.getCacheDir(), "big.png");
		try (RandomAccessFile file = new RandomAccessFile(big, "rw"))
		{ file.setLength(20971521L); }
		Call large = Call.on(activity, "pickImage");
		Call.pickResult(activity, Activity.RESULT_OK, big);
		assertEquals("too_large", large.code);
	}

	@Test
	public void unknownOrFailingCalls () throws Exception
	{
		assertTrue(Call.on(activity, "noSuchMethod").notImplemented);
		// A null method name is also not implemented, rather than an error.
		assertTrue(Call.on(activity, null).notImplemented);
		// bytes given as a String instead of a byte[] ends in the error code "native".
		assertEquals("native", Call.on(activity, "vaultSeal", "bytes", "not bytes").code);
	}

	@Test
	public void keyEventReplyHandsHandledOn () throws Exception
	{
		boolean[] handled = {false, true};
		// A reply whose handled field is true hands true to the callback; a null reply hands
		// false, overwriting the true preset in handled[1].
		new NativeChannelHandler(new NativeChannelHandler((E.F_2) value -> handled[0] = value)).d(new JSONObject("{\"handled\":true}"));
		new NativeChannelHandler(new NativeChannelHandler((E.F_2) value -> handled[1] = value)).d(null);
		assertArrayEquals(new boolean[] {true, false}, handled);
	}

	@Test
	public void profileWriteRunsFiveToSixSecondsAfterStart ()
	{
		File marker = new File(activity.getFilesDir(), "profile_written_0");
		// Nothing exists at 4999 ms; after another 1000 ms, 5999 in all, the marker must exist,
		// which places the write between 5 and 6 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
		assertFalse(marker.exists());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(marker.exists());
	}

	@Test
	public void sealThenOpenGivesBackTheBytes () throws Exception
	{
		byte[] sealed = seal();
		// Pepper, wrapped key, IV, text and tag: 4 + 60 + 12 + 3 + 16 = 95 bytes.
		assertEquals(KeyVault.pepper.length + 60 + 12 + TEXT.length + 16, sealed.length);
		assertArrayEquals(TEXT, (byte[]) open(activity, sealed, "notes").value);
	}

	@Test
	public void openWithAnotherAadOrAlteredBytesIsLocked () throws Exception
	{
		byte[] sealed = seal();
		assertEquals("locked", open(activity, sealed, "photos").code);
		// Flipping the low bit of the last byte alters the GCM tag.
		sealed[sealed.length - 1] ^= 1;
		assertEquals("locked", open(activity, sealed, "notes").code);
		// The 3-byte input fails the format check, which the channel also reports as "locked".
		assertEquals("locked", open(activity, TEXT, "notes").code);
	}

	@Test
	public void vaultStateIsReadyWithNoReason () throws Exception
	{
		Map<?, ?> state = (Map<?, ?>) Call.on(activity, "vaultState").value;
		assertEquals("READY", state.get("state"));
		assertNull(state.get("reason"));
	}

	@Test
	public void vaultAfterRestartOpensWhatWasSealed () throws Exception
	{
		byte[] sealed = seal();
		// Clearing the instance makes the restarted activity read the same key file instead of
		// reusing the earlier vault.
		KeyVault.instance = null;
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertArrayEquals(TEXT, (byte[]) open(restarted, sealed, "notes").value);
	}

	@Test
	public void lostMasterKeyMakesTheVaultUnavailable () throws Exception
	{
		byte[] sealed = seal();
		KeyStore store = KeyStore.getInstance("AndroidKeyStore");
		store.load(null);
		// Removes the master from the shared map while the key file stays, which is the case
		// refresh treats as lost.
		store.deleteEntry("vita_vault_master");

		Map<?, ?> state = (Map<?, ?>) Call.on(activity, "vaultState").value;
		assertEquals("UNAVAILABLE", state.get("state"));
		assertNotNull(state.get("reason"));
		assertNotNull(state.get("keyLostAt"));
		Call seal = Call.on(activity, "vaultSeal", "bytes", TEXT, "aad", "notes");
		// Sealing while the vault is unavailable replies null, without an error code.
		assertTrue(seal.replied && seal.code == null && seal.value == null);
		// open looks up the master itself and reports "unavailable" instead of "locked".
		assertEquals("unavailable", open(activity, sealed, "notes").code);
	}

	private byte[] seal () throws Exception
	{
		return (byte[]) Call.on(activity, "vaultSeal", "bytes", TEXT, "aad", "notes").value;
	}

	private static Call open (MainActivity on, byte[] sealed, String aad) throws Exception
	{
		return Call.on(on, "vaultOpen", "bytes", sealed, "aad", aad);
	}
}
