/*
 * Runs on the main thread via activity.mainHandler and reports a background outcome to the
 * callback according to kind. Kind 0 carries image bytes, kind 1 an image-read exception, and kind
 * 2 a vault task result. The two-argument constructor always fixes kind 1.
 */
package app.vault;

import L.k_2;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;

// Entrega resultados en el hilo principal; el último caso programa con retraso una tarea con un Context.
public final class ResultPoster implements Runnable
{
	public final int kind;
	public final Object value;
	public final Object callback;

	public ResultPoster (int kind, Object value, Object callback)
	{
		this.kind = kind;
		this.value = value;
		this.callback = callback;
	}

	public ResultPoster (k_2 callback, Exception ex)
	{
		this.kind = 1;
		this.callback = callback;
		this.value = ex;
	}

	@Override
	public final void run ()
	{
		switch (kind)
		{
			case 0:
				byte[] data = (byte[]) value;
				k_2 result = (k_2) callback;
				// VaultTaskRunner leaves the array null when the stream is null or passes 20 MiB,
				// so both cases are reported here as "too_large".
				if(data == null) result.a("too_large", "too_large", null);
				else result.c(data);
				break;
			
			case 1:
				Exception ex = (Exception) value;
				String message = ex.getMessage();
				((k_2)callback).a("open", message != null ? message : "open", null);
				break;
			
			case 2:
				Throwable throwable = R.d_2.a(value);
				k_2 result2 = ((k_2)callback);
				if (throwable == null)
				{
					result2.c(value);
				}
				else
				{
					String error = "unavailable";
					// A VaultException supplies its own code, such as "unavailable" or "locked".
					// Any other throwable is reported as "unavailable", with the class simple name
					// as the message.
					if (throwable instanceof VaultException)
					{
						error = ((VaultException) throwable).code;
					}
					result2.a(error, throwable.getClass().getSimpleName(), null);
				}

				break;

			default:
				Handler handler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Handler.createAsync(Looper.getMainLooper())
						: new Handler(Looper.getMainLooper());
				// Math.max(1000, 1) is 1000, so nextInt returns 0 to 999 and the task runs 5000 to
				// 5999 ms later.
				int delay = new Random().nextInt(Math.max(1000, 1));
				handler.postDelayed(new n.h_2((Context) callback, 0), delay + 5000);
				break;
		}
	}
}
