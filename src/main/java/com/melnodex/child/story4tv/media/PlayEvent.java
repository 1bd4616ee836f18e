/*
 * Groups the constants and callback interfaces that the playback parts share: broadcast and
 * command action strings, notify kinds, error types and values, and listeners for playback,
 * finishing, ordering, the recent list, local control and downloads. Holds no state or logic.
 */
package com.melnodex.child.story4tv.media;

import com.melnodex.child.story4tv.data.CommonBean;

public class PlayEvent {
    /**
     * Action strings for outgoing broadcasts about progress, notifications, buffering and errors;
     * receivers must match these exact values.
     */
    public static class broadcast {
        public final static String PROGRESS = "melnodex.child.story.progress";
        public final static String NOTIFY = "melnodex.child.story.notify";
        public final static String BUFFERRING = "melnodex.child.story.bufferring";
        public final static String ERROR = "melnodex.child.story.error";
    }

    /**
     * Command action strings. They share a prefix with the broadcast actions, so compare whole
     * strings, never prefixes.
     */
    public static class intent {
        public final static String PLAY = "melnodex.child.story.play";
        public final static String PAUSE = "melnodex.child.story.pause";
        public final static String STOP = "melnodex.child.story.stop";
        public final static String SEEK = "melnodex.child.story.seek";
        public final static String EXIT = "melnodex.child.story.exit";
        public final static String PREV = "melnodex.child.story.prev";
        public final static String NEXT = "melnodex.child.story.next";
    }

    public static class params {
        public final static String EXIT_KILL = "kill_process";

        /**
         * The kinds of NOTIFY event, numbered 0 to 2.
         */
        public final static int NOTIFY_PREPARING = 0;
        public final static int NOTIFY_PREPARED = 1;
        public final static int NOTIFY_STATUS_CHANGED = 2;

        /**
         * 音频本身错误
         */
        public final static int ERROR_TYPE_MUSIC = 0;
        /**
         * ASL错误
         */
        public final static int ERROR_TYPE_ASL = 1;
        /**
         * 网络错误
         */
        public final static int ERROR_TYPE_NETWORK = 2;
        /**
         * io错误
         */
        public final static int ERROR_TYPE_IO = 3;
        /**
         * 其他未定义错误
         */
        public final static int ERROR_TYPE_UNKNOWN = 4;
        /**
         * 程序非法关闭
         */
        public final static int ERROR_TYPE_EXIT_UNKNOWN = 5;

        /**
         * Error values start at 1, while the error types above start at 0, so a 0 here is not a
         * valid value.
         */
        public final static int ERROR_VALUE_UNKNOWN = 1;
        public final static int ERROR_VALUE_FILE_DELETED = 2;
        public final static int ERROR_VALUE_CANNOT_DECODE = 3;
        public final static int ERROR_VALUE_NO_RESOURCE = 4;
        public final static int ERROR_VALUE_NO_MUSIC = 5;
        public final static int ERROR_VALUE_NO_LOAD = 6;
        public final static int ERROR_VALUE_NO_SPACE = 7;

        public final static int ERROR_VALUE_ASL = 8;
        public final static int ERROR_VALUE_LOADER= 9;
    }

    public interface OnPlayEventListener {

        public void onPlayState(boolean isplaying);

        /**
         * 加载状态变化
         */
        public void onLoading(boolean isLoading);

        /**
         * 当前音频播放完毕切换至下一首
         */
        public void onPlayNext();


        /**
         * Delivers the current item, id, duration, position, secondary progress, playing flag and
         * error flag in a single call.
         */
        public void onMounted(CommonBean curMusic, long id, long duration, long postion, long secProgress, boolean isPlaying, boolean playerError);

        /**
         * 当前音频播放完成
         */
        public void onFinish(boolean hasLocalPlayer, CommonBean b);

        public void onStart(boolean hasLocalPlayer, CommonBean b);

        /**
         * 在播放时不断触发，可通过此方法更新播放进度等状态
         *
         * @param postion
         */
        public void onPosition(boolean hasLocalPlayer, long postion);

        /**
         * 在播放时不断触发，可通过此方法更新播放进度等状态
         *
         * @param secProgress
         */
        public void onSecProgress(boolean hasLocalPlayer, long secProgress);

        public void onError(boolean hasLocalPlayer, int id, int type, int param);

        public void onDuration(boolean hasLocalPlayer, long duration);

        public void onFileLength(boolean hasLocalPlayer, long length);

    }


    public interface OnFinishControlListener {

        void OnFinish(boolean hasLocal, CommonBean item);

    }

    public interface OnOrderListener {


        void onOrder();


        void onStopOrder();

    }


    public interface OnRecentEventListener {

        void onCurPosition();

        void onInsert();
    }


    public interface OnLocalControlListener {

        public void OnLocal(boolean isShow);

    }

    /**
     * Download callbacks: progress comes as the total and current sizes as ints, then success or
     * failure for the same item.
     */
    public interface DownladListener {
        public void onDownloading(int allSize, int curSize, CommonBean item);

        public void onDownloadSucc(CommonBean item);

        public void onDownloadFail(CommonBean item);
    }


}
