// Stand-in for the older generation of the cloud-storage upload SDK's completion handler (obfuscated
// name com.a.a.b.f).
package com.a.a.b;

import org.json.JSONObject;

public interface f {
	void a(String key, com.a.a.a.g info, JSONObject response);
}
