// Stand-in for the older generation of the cloud-storage upload SDK's progress handler (obfuscated
// name com.a.a.b.g).
package com.a.a.b;

public interface g extends com.a.a.c.g {
}
