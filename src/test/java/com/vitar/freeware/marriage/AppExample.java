/*
 * Builds MainActivity under Robolectric and sends its channel the calls that Dart would send. Each
 * step prints one line per reply: the value, "not implemented", or the error code and message. The
 * bytes from vaultSeal feed both vaultOpen calls, so the second call shows the effect of a
 * different aad.
 */
package com.vitar.freeware.marriage;

import android.app.Activity;

import java.io.File;
import java.security.Security;
import java.util.Arrays;

import keystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start: Robolectric hosts MainActivity; this plays the Dart side. -Dtext=..., -Dimage=path
@RunWith(RobolectricTestRunner.class)
public class AppExample
{
	@Test
	public void run () throws Exception
	{
		// Installed before the activity exists, so any vault call can find the "AndroidKeyStore"
		// provider.
		Security.addProvider(new AndroidKeyStoreProvider());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String text = System.getProperty("text", "hello");

		print("vaultState", Call.on(activity, "vaultState"));
		Call seal = print("vaultSeal " + text, Call.on(activity, "vaultSeal", "bytes", text.getBytes("UTF-8"), "aad", "notes"));
		print("vaultOpen", Call.on(activity, "vaultOpen", "bytes", seal.value, "aad", "notes"));
		// Same blob with another aad: the tag check fails, so this prints an error rather than the
		// text.
		print("vaultOpen with another aad", Call.on(activity, "vaultOpen", "bytes", seal.value, "aad", "photos"));
		print("setSecure on", Call.on(activity, "setSecure", "on", true));
		print("filesDir", Call.on(activity, "filesDir"));

		String image = System.getProperty("image");
		Call pick = Call.on(activity, "pickImage");
		// pickImage stays pending until this answers the picker it started; with no image the pick
		// is cancelled, which gives null.
		Call.pickResult(activity, image == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, image == null ? null : new File(image));
		print("pickImage " + (image == null ? "(cancelled)" : image), pick);
		print("unknownMethod", Call.on(activity, "unknownMethod"));
	}

	private static Call print (String call, Call reply)
	{
		Object answer = reply.value instanceof byte[] ? Arrays.toString((byte[]) reply.value) : reply.value;
		if (reply.notImplemented) answer = "not implemented";
		// Checked last, so an error code wins over both the value and not implemented.
		if (reply.code != null) answer = "error " + reply.code + ": " + reply.message;
		System.out.println(call + " -> " + answer);
		return reply;
	}
}
