// Stand-in for the older generation of the cloud-storage upload SDK's upload options (obfuscated
// name com.a.a.b.i).
package com.a.a.b;

import java.util.Map;

public final class i extends com.a.a.c.i {

	public i(Map<String, String> params, String mimeType, boolean checkCrc, g progress, e cancel) {
		super(params, mimeType, checkCrc, progress, cancel);
	}
}
