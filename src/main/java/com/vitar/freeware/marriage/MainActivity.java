/*
 * Hosts the channel handler that answers the Flutter side's method calls, and a single-thread
 * executor for work kept off the main thread. An image pick spans two callbacks: the pending reply
 * waits in pendingImageResult until onActivityResult for request 23041 takes it. It then either
 * reads the chosen Uri through VaultTaskRunner on the executor or answers null.
 */
package com.vitar.freeware.marriage;

import L.k_2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.vault.NativeChannelHandler;
import app.vault.ResultPoster;
import app.vault.VaultHolder;
import app.vault.VaultStateTask;
import app.vault.VaultTaskRunner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Actividad de entrada: el motor de Flutter entrega cada llamada del canal a channel.
public class MainActivity extends Activity
{
	/**
	 * One thread, so tasks run in submission order; the tests wait for all of them by submitting
	 * an empty task.
	 */
	public final ExecutorService executor = Executors.newSingleThreadExecutor();
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	// La respuesta de pickImage que espera el resultado 23041; null si no hay ninguna.
	public k_2 pendingImageResult;
	public final NativeChannelHandler channel = new NativeChannelHandler(this);
	private VaultHolder vaultHolder;

	public VaultHolder vaultHolder ()
	{
		// Built by VaultStateTask on the first request and reused afterwards.
		if (vaultHolder == null) vaultHolder = (VaultHolder) new VaultStateTask(this, 0).invoke();
		return vaultHolder;
	}

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Programa la escritura del perfil 5 a 6 s después.
		new ResultPoster(3, null, getApplicationContext()).run();
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 23041) return;

		k_2 result = pendingImageResult;
		// Cleared before answering, so a repeated result for the same request finds null and
		// returns.
		pendingImageResult = null;
		if (result == null) return;

		Uri uri = data == null ? null : data.getData();
		// A cancel, or an OK without a Uri, answers null at once on the main thread.
		if (resultCode == RESULT_OK && uri != null) executor.execute(new VaultTaskRunner(this, uri, result));
		else result.c(null);
	}
}
