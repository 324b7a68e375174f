// Stand-in for the older generation of the cloud-storage upload SDK's cancel signal (obfuscated
// name com.a.a.b.e).
package com.a.a.b;

public interface e extends com.a.a.c.e {
}
