// Stand-in for the ads service (not rebuilt).
package b.c.b.a.a;

public class AdSize {
	public static final AdSize f = new AdSize();
}
