// Stand-in for the cloud-storage upload SDK's completion handler (obfuscated name com.a.a.c.f).
package com.a.a.c;

import org.json.JSONObject;

public interface f {
	void a(String key, com.a.a.b.j info, JSONObject response);
}
