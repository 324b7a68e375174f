// Stand-in for the older generation of the cloud-storage upload SDK's response info (obfuscated
// name com.a.a.a.g).
package com.a.a.a;

public final class g {

	private final com.a.a.b.j info;

	public g(com.a.a.b.j info) {
		this.info = info;
	}

	public boolean b() {
		return info.b();
	}
}
