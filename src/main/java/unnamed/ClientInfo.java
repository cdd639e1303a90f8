package unnamed;

import android.os.Messenger;

/** A client registered with the script service: its reply messenger and the app it runs. */
public final class ClientInfo {
	public Messenger messenger;
	public String name;
	public String file;
	public String options;

	public ClientInfo(Messenger messenger, String name, String file, String options) {
		this.messenger = messenger;
		this.name = name;
		this.file = file;
		this.options = options;
	}
}
