// Stand-in for the WeChat SDK's message payload (com.tencent.mm.sdk.modelmsg.WXMediaMessage).
// Sharing is a service that is not rebuilt: the message only carries its fields.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;
}
