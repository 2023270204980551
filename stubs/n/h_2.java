// Stand-in for AndroidX's profile installer task. Kind 0 is its write step, which needs ART:
// here it only records that it ran as a marker file in the app's files directory.
package n;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public final class h_2 implements Runnable
{
	public final Context context;
	public final int kind;

	public h_2 (Context context, int kind)
	{
		this.context = context;
		this.kind = kind;
	}

	@Override
	public void run ()
	{
		try
		{ new File(context.getFilesDir(), "profile_written_" + kind).createNewFile(); }
		catch (IOException ignored)
		{}
	}
}
