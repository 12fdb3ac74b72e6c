/*
 * Holds one page of a live list and can merge later pages into itself. It keeps a total count so
 * callers can tell whether more items remain.
 */
package com.youku.player.base.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * LiveDetail 直播二级列表解析返回实体类
 */
public class LiveDetail implements Serializable {

    private static final long serialVersionUID = 6079113324968536667L;

    public int page;

    private ArrayList<VideoLive> mVideoLiveList;

    private String time;

    private int count;

    private ArrayList<LiveDetailItem> liveDetails;

    /**
     * When this object has no list yet, it adopts the other page's list object instead of copying
     * it. The count is replaced by the other page's count, not summed. A null page or null list
     * returns false and changes nothing.
     */
    public boolean append(final LiveDetail detail) {
        if (detail != null && detail.getLiveDetails() != null) {
            if (liveDetails == null) {
                liveDetails = detail.getLiveDetails();
            } else {
                liveDetails.addAll(detail.getLiveDetails());
            }
            this.count = detail.count;
            return true;
        }
        return false;
    }

    public ArrayList<VideoLive> getVideoLiveList() {
        return mVideoLiveList;
    }

    public void setVideoLiveList(ArrayList<VideoLive> videoLiveList) {
        this.mVideoLiveList = videoLiveList;
    }

    public String getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<LiveDetailItem> getLiveDetails() {
        return liveDetails;
    }

    public int getSize() {
        return liveDetails == null ? 0 : liveDetails.size();
    }

    /**
     * Example: a count of 30 with 20 items loaded gives true; a null list counts as size 0.
     */
    public boolean hasMore() {
        return getSize() < getCount();
    }

    public static class LiveDetailItem implements Serializable {

        private static final long serialVersionUID = 8713281403857856647L;

        private int id;

        private String name;

        private String startDate;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getStartDate() {
            return startDate;
        }
    }
}
