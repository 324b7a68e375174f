// Stand-in for the cloud-storage upload SDK's upload options (obfuscated name com.a.a.c.i):
// extra form parameters, mime type of the file, the progress handler and the cancel signal.
package com.a.a.c;

import java.util.Map;

public class i {

	final Map<String, String> params;
	final String mimeType;
	final g progress;
	final e cancel;

	// checkCrc is accepted but unused: the stand-in backend's receiver takes no checksum part.
	public i(Map<String, String> params, String mimeType, boolean checkCrc, g progress, e cancel) {
		this.params = params;
		this.mimeType = mimeType;
		this.progress = progress;
		this.cancel = cancel;
	}
}
