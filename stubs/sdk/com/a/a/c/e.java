// Stand-in for the cloud-storage upload SDK's cancel signal (obfuscated name com.a.a.c.e).
package com.a.a.c;

public interface e {
	// true: stop the upload.
	boolean a();
}
