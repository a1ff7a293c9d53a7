/*
 * Imported profile: display name, raw file bytes and whether it is selected for loading.
 */
package app.core.data.model;

public class Profile {
	public final String name;
	public final byte[] data;
	public boolean selected;

	public Profile(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}
}
