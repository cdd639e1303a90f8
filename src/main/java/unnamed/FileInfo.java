package unnamed;

/**
 * A file found on the NXT by FindFirst/FindNext (see NxtController.readFileReply).
 */
public final class FileInfo {

	private NxtController owner;

	public byte handle;
	public String name;
	public int size;

	public FileInfo(NxtController parent) {
		this.owner = parent;
	}
}
