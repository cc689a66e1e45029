// Stand-in for the WeChat SDK's WXWebpageObject: a shared web page. Written from the app's caller
// (WXShare).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    public WXWebpageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }
}
