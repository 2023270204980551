package app.vault;

import L.k_2;

import android.net.Uri;

import com.vitar.freeware.marriage.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;

// Trabajo en segundo plano: lectura de una imagen (kind 0) o una tarea del vault (kind 1);
// el resultado se publica en el hilo principal.
public final class VaultTaskRunner implements Runnable
{
	public final int kind;
	public final Object payload;
	public final MainActivity activity;
	public final k_2 callback;

	/**
	 * kind 1: runs a Function0 task and posts its result.
	 */
	public VaultTaskRunner (Function0<?> payload, MainActivity activity, k_2 callback)
	{
		kind = 1;
		this.payload = payload;
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * kind 0: reads all bytes behind uri.
	 */
	public VaultTaskRunner (MainActivity activity, Uri uri, k_2 callback)
	{
		this.kind = 0;
		this.activity = activity;
		this.payload = uri;
		this.callback = callback;
	}

	@Override
	public final void run ()
	{
		Object result;
		switch (kind)
		{
		case 0:
			Uri uri = (Uri) payload;
				try
				{
					byte[] byteArr = null;
					InputStream st = activity.getContentResolver().openInputStream(uri);
					if (st != null)
					{
						try
						{
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							byte[] tmp = new byte[65536];
							long total = 0L;
							while (true)
							{
								// Only a negative count (end of stream) keeps the buffered bytes.
								int n = st.read(tmp);
								if (n < 0)
								{
									byteArr = bos.toByteArray();
									break;
								}

								// The total is checked before writing, so a 20971520-byte stream
								// passes and one more byte aborts it.
								total += n;
								// Más de 20 MiB: se corta y byteArr queda en null ("too_large").
								if (total > 20971520L) break;

								bos.write(tmp, 0, n);
							}
						}
						catch (Throwable t)
						{
							// The exception is rethrown after CloseableKt.closeFinally(st, t), so the outer catch
							// reports it as an "open" error.
							CloseableKt.closeFinally(st, t);
							throw t;
						}

						st.close();
					}

					// A null stream also leaves byteArr null, which is reported as too_large.
					activity.mainHandler.post(new ResultPoster(0, byteArr, callback));
				}
				catch (Exception e2)
				{ activity.mainHandler.post(new ResultPoster(callback, e2)); }

				return;

		default:
			Function0<?> supplier = (Function0<?>) payload;
			// Failures become a value through ResultKt.createFailure and go through kind 2, like successes.
			try
			{ result = supplier.invoke(); }
			catch (Exception e2)
			{ result = ResultKt.createFailure(e2); }

			activity.mainHandler.post(new ResultPoster(2, result, callback));
		}
	}
}
