// Stand-in for the cloud-storage upload SDK's progress handler (obfuscated name com.a.a.c.g).
package com.a.a.c;

public interface g {
	// percent: the part of the file sent so far, from 0 to 1.
	void a(String key, double percent);
}
