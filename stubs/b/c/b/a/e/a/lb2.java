// Stand-in for the ads service (not rebuilt): e is null until an ad loads.
package b.c.b.a.e.a;

import android.os.RemoteException;

public class lb2 {
	public Ad e;

	public static class Ad {
		public boolean loaded = true;

		public boolean T() throws RemoteException {
			return loaded;
		}
	}
}
