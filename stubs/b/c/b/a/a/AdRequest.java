// Stand-in for the ads service (not rebuilt).
package b.c.b.a.a;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
