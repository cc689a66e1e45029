/*
 * Holds the found-page channel list and its ad list side by side. Both are null unless filled from
 * outside, since no code here creates them.
 */
package com.lz.beauty.compare.shop.support.model.found;

import java.util.List;

/**
 * 发现--频道和广告
 */
public class ChannelItemModel {

    private List<Channel> channels;
    private List<ChannelAds> channel_ads;

    public List<Channel> getChannels() {
        return channels;
    }

    public List<ChannelAds> getChannel_ads() {
        return channel_ads;
    }

    /**
     * 频道：id 和名称。静态类，ChannelManage 从数据库读出时直接 new ChannelItemModel.Channel()
     */
    public static class Channel {
        public int channel_id;
        public String name;
    }

    /**
     * 广告：app_page_id 为页面编号或以 "http://" 开头的网址
     */
    public class ChannelAds {
        public String image;
        public String app_page_id;
        public String entity_id;
    }
}
