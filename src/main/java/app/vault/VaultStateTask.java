/*
 * Kind 0 lazily creates the process-wide KeyVault in KeyVault.instance, guarded by KeyVault.lock
 * and backed by the key file in the no-backup directory, and wraps it in a new VaultHolder. Any
 * other kind refreshes the vault and returns its status name, reason and keyLostAt as a map for
 * the channel's vaultState call.
 */
package app.vault;

import android.content.Context;

import com.vitar.freeware.marriage.MainActivity;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

// kind 0: crea una sola vez el KeyVault compartido y lo envuelve en un VaultHolder.
// Otro kind: estado (+ razón/keyLostAt) del vault como mapa.
public final class VaultStateTask implements Function0<Object>
{
	public final int kind;
	public final MainActivity activity;

	public VaultStateTask (MainActivity activity, int kind)
	{
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final Object invoke ()
	{
		switch (kind)
		{
		case 0:
		{
			Context context = activity;
			B.b_2 lock = KeyVault.lock;
			KeyVault vault = KeyVault.instance;
			// Doble comprobación: el KeyVault solo se crea una vez.
			if (vault == null)
			{
				synchronized (lock)
				{
					// The field is read again under the lock, so two threads that both saw null
					// still create only one KeyVault.
					vault = KeyVault.instance;
					if (vault == null)
					{
						// The no-backup directory keeps the key file out of Android's automatic
						// backups. The application context avoids tying the path to this activity.
						File noBackupFilesDir = context.getApplicationContext().getNoBackupFilesDir();
						File file = new File(noBackupFilesDir, "vita_vault.key");
						vault = new KeyVault(file, new B.b_2(2));
						KeyVault.instance = vault;
					}
				}
			}
			return new VaultHolder(vault);
		}

		default:
		{
			Pair[] pairs = new Pair[3];
			VaultHolder holder = activity.vaultHolder();
			holder.vault.refresh();
			pairs[0] = new Pair<>("state", holder.vault.status.name());
			pairs[1] = new Pair<>("reason", holder.vault.reason);
			pairs[2] = new Pair<>("keyLostAt", holder.vault.keyLostAt);
			// LinkedHashMap keeps the keys in insertion order: state, reason, keyLostAt.
			Map map = new LinkedHashMap<>(MapsKt.mapCapacity(3));
			for (int i = 0; i < 3; i++)
			{
				Pair pair = pairs[i];
				map.put(pair.getFirst(), pair.getSecond());
			}

			return map;
		}
		}
	}
}
