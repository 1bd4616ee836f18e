/*
 * Payload types for user notices. LoginOut, Destroy and InfoChanged carry no data, while
 * UserFollow and PlayUserVideo hold values set once in their constructors and read through
 * getters.
 */
package com.melnodex.child.story4tv.base.messagemgr.events;

public class EventUserInfo {

    //注销
    public static class LoginOut{}

    public static class Destroy {
    }

    public static class InfoChanged {
    }

    /**
     * Pairs a user id with a follow flag; with no setters, both stay as constructed.
     */
    public static class UserFollow {
        private long mUid;
        private boolean mIsFollow;

        public UserFollow(long uid, boolean isFollow) {
            mUid = uid;
            mIsFollow = isFollow;
        }

        public long getUid() {
            return mUid;
        }

        public boolean isFollow() {
            return mIsFollow;
        }
    }

    /**
     * Holds a user id with a name and an avatar string, which the getters return exactly as
     * passed, nulls included.
     */
    public static class PlayUserVideo {
        private long mUid;
        private String mName;
        private String mAvatar;

        public PlayUserVideo(long uid, String name, String avatar) {
            mUid = uid;
            mName = name;
            mAvatar = avatar;
        }

        public String getName() {
            return mName;
        }

        public long getUid() {
            return mUid;
        }

        public String getAvatar() {
            return mAvatar;
        }

    }
}
