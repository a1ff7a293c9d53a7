/*
 * Shared 16-byte key; the update server and tests use it for AES.
 */
package app.core;

public class Secrets {
	public static final byte[] key = "0123456789abcdef".getBytes();
}
