/*
 * Serves platform-channel calls for MainActivity. setSecure, filesDir and pickImage are handled on
 * the calling thread. vaultOpen, vaultSeal and vaultState are wrapped in VaultTaskRunner and run
 * on activity.executor, so their result is answered later instead of before c returns. The d
 * method reads the "handled" flag from a key-event JSON reply and passes it to the F_2 reached
 * through owner.
 */
package app.vault;

import E.F_2;

import L.k_2;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.vitar.freeware.marriage.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/** Atiende las llamadas del canal nativo y la respuesta de los eventos de teclado. */
public final class NativeChannelHandler
        implements M.i_2, M.b_2 {
    /**
     * In c this is cast to MainActivity, and in d to another NativeChannelHandler. A wrong type in
     * c throws ClassCastException, which the catch reports as a "native" error.
     */
    public final Object owner;

    public NativeChannelHandler(Object owner) {
        this.owner = owner;
    }

    // Métodos desconocidos responden "no implementado"; cualquier excepción se
    // devuelve como error "native".
    @Override
    public void c(B.a_2 call, k_2 result) {
        try {
			String method = call.c;
			if (method != null)
			{
				MainActivity activity = (MainActivity) owner;
				// The switch matches on hashCode, and each case then checks equals. A different
				// string with the same hash breaks out to result.b() like an unknown name.
				switch (method.hashCode())
				{
				case 575124089:
					if (method.equals("setSecure"))
					{
						// Only Boolean.TRUE adds FLAG_SECURE. A missing, false or non-Boolean "on"
						// argument clears it.
						if (Intrinsics.areEqual(call.i("on"), Boolean.TRUE)) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
						else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

						result.c(null);

						return;
					}
					break;
					
				case -1612061796:
					if (method.equals("vaultOpen"))
					{
						byte[] bytes = (byte[]) call.i("bytes");
						// A missing "bytes" becomes an empty array and a missing "aad" becomes "".
						// An argument of another type fails the cast and comes back as a "native"
						// error.
						if (bytes == null) bytes = new byte[] {};
						String aad = (String) call.i("aad");
						if (aad == null) aad = "";
						// Kind 1 selects open in CryptoTask. The result is not answered here:
						// ResultPoster kind 2 answers it on the main thread once the executor has
						// run the task.
						Function0<Object> open = new CryptoTask(activity, bytes, aad, 1);
						activity.executor.execute(new VaultTaskRunner(open, activity, result));

						return;
					}
					break;
					
				case -1611953329:
					if (method.equals("vaultSeal"))
					{
						byte[] bytes = (byte[]) call.i("bytes");
						if (bytes == null) bytes = new byte[] {};
						String aad = (String) call.i("aad");
						if (aad == null) aad = "";
						Function0<Object> seal = new CryptoTask(activity, bytes, aad, 0);
						activity.executor.execute(new VaultTaskRunner(seal, activity, result));

						return;
					}
					break;
				case 1569501567:
					if (method.equals("vaultState"))
					{
						// VaultStateTask kind 1 refreshes the vault and returns its state map.
						VaultStateTask vaultState = new VaultStateTask(activity, 1);
						activity.executor.execute(new VaultTaskRunner(vaultState, activity, result));

						return;
					}
					break;
				case -734647658:
					if (method.equals("filesDir"))
					{
						result.c(activity.getFilesDir().getAbsolutePath());

						return;
					}
					break;
				case -1457314374:
					if (method.equals("pickImage"))
					{
						// Una selección anterior aún pendiente se responde con null.
						try
						{
							k_2 pendingResult = activity.pendingImageResult;
							// Failures while answering the old request are ignored, so the new
							// picker request still goes ahead.
							if (pendingResult != null) pendingResult.c(null);
						}
						catch (Exception ignored)
						{}

						// The new result is kept on the activity and is not answered in this
						// method.
						activity.pendingImageResult = result;
						Intent intent;
						// From API 33 the system photo picker action is used. Older versions use
						// GET_CONTENT with the OPENABLE category, so any URI returned can be
						// opened as a stream.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
						{
							intent = new Intent("android.provider.action.PICK_IMAGES").setType("image/*");
						}
						else
						{
							intent = new Intent("android.intent.action.GET_CONTENT").setType("image/*").addCategory("android.intent.category.OPENABLE");
						}

						activity.startActivityForResult(intent, 23041);

						return;
					}
					break;
					
				}
			}

			result.b();
		}
        catch (Exception e) {
			String str = e.getMessage();
			// A null message falls back to the exception's simple class name, so the error detail
			// is never null.
			if (str == null) str = e.getClass().getSimpleName();

			result.a("native", str, null);
		}
    }

    // Lee la entrada "handled" de la respuesta JSON (false si falta o no se puede leer).
    @Override
    public void d(Object message) {
        boolean handled = false;
		if (message != null)
		{
			try
			{ handled = ((JSONObject) message).getBoolean("handled"); }
			catch (JSONException e) {
				Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
			}
		}

		((F_2) ((NativeChannelHandler) owner).owner).a(handled);
    }
}
