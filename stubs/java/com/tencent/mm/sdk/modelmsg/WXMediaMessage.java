// Stand-in for the WeChat SDK's WXMediaMessage: a shared message (title, description, a small
// thumbnail image as bytes, and the shared object). Written from the app's caller (WXShare).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What a message shares (a web page, ...). */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
