// Stand-in for AndroidX's HandlerCompat.createAsync (an asynchronous Handler).
package n;

import android.os.Handler;
import android.os.Looper;

public final class l_2
{
	public static Handler a (Looper looper)
	{
		return Handler.createAsync(looper);
	}
}
