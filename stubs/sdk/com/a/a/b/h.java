// Stand-in for the older generation of the cloud-storage upload SDK's upload manager (obfuscated
// name com.a.a.b.h). Hands the upload to the current one, com.a.a.c.h.
package com.a.a.b;

import org.json.JSONObject;

public final class h {

	public void a(byte[] data, String key, String token, final f completion, i options) {
		new com.a.a.c.h().a(data, key, token, new com.a.a.c.f() {
			@Override
			public void a(String key, j info, JSONObject response) {
				completion.a(key, new com.a.a.a.g(info), response);
			}
		}, options);
	}
}
