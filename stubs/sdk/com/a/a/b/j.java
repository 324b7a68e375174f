// Stand-in for the cloud-storage upload SDK's response info (obfuscated name com.a.a.b.j).
package com.a.a.b;

public final class j {

	// The HTTP status of the upload, or a negative value when it was cancelled or did not get through.
	private final int statusCode;

	public j(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean b() {
		return statusCode == 200;
	}
}
