/*
 * Packs alternating keys and values into an argument map and sends the call with itself as the
 * reply object. It then drains the executor and the main looper, so a reply produced there is
 * recorded before on returns. A pickImage reply stays empty until pickResult answers the picker.
 */
package com.vitar.freeware.marriage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;

import java.util.HashMap;
import java.util.Map;

// Plays the Dart side: hands one call to the activity's channel and records its reply.
final class Call implements L.k_2
{
	boolean replied, notImplemented;
	Object value;
	String code, message;

	static Call on (MainActivity activity, String method, Object... keysAndValues) throws Exception
	{
		Map<String, Object> arguments = new HashMap<>();
		// An odd count throws on the missing value, and every key must be a String.
		for (int i = 0; i < keysAndValues.length; i += 2) arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
		Call reply = new Call();
		activity.channel.c(new B.a_2(method, arguments), reply);
		settle(activity);
		return reply;
	}

	// Waits for the executor, then runs what it posted to the main thread.
	static void settle (MainActivity activity) throws Exception
	{
		// The executor has one thread, so this empty task completes only after all earlier ones.
		activity.executor.submit(() -> {}).get();
		// Runs the messages already due on the main looper, such as replies posted by executor
		// tasks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Answers the started picker with the file (none: no data), as the system does.
	static void pickResult (MainActivity activity, int resultCode, File file) throws Exception
	{
		Intent data = new Intent().setData(file == null ? null : Uri.fromFile(file));
		// Takes the oldest intent started for a result and delivers the answer to onActivityResult
		// with that intent's request code.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
		settle(activity);
	}

	@Override
	public void c (Object result)
	{ replied = true; value = result; }

	@Override
	public void a (String errorCode, String errorMessage, Object errorDetails)
	{ replied = true; code = errorCode; message = errorMessage; }

	@Override
	public void b ()
	{ replied = notImplemented = true; }
}
