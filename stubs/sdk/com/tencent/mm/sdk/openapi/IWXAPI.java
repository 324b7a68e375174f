// Stand-in for the WeChat SDK's API handle (com.tencent.mm.sdk.openapi.IWXAPI). Sharing is a service
// that is not rebuilt.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	boolean sendReq(SendMessageToWX.Req req);
}
