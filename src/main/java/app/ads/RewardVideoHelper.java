/*
 * Manages one rewarded video ad at a time, plus a per-day, per-slot count of completed rewards
 * kept in preferences. canShowReward compares that day's count with a limit. showRewardVideo
 * destroys any previous YouDaoVideo, builds a new one with a load listener and an event listener,
 * then requests the ad. The video plays as soon as it is ready. Finishing playback sets
 * rewardUnlocked, and closing after that reports to the callback and raises the count through
 * incrementDailyCount. The static fields are shared by every call, so only the latest video is
 * tracked.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tormevex.base.SlotConfig;
import com.tormevex.base.http.ClientMetadata;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.RequestParameters;
import com.youdao.sdk.video.VideoAd;
import com.youdao.sdk.video.YouDaoVideo;

public class RewardVideoHelper {

    /**
     * The single live video: replaced on each showRewardVideo call and destroyed and nulled in
     * onClosed.
     */
    private static YouDaoVideo video;
    /**
     * Written by the load listener: onSuccess sets loaded and clears loadFailed, onFail does the
     * reverse.
     */
    private static boolean loaded, loadFailed;
    /**
     * True only between a full playback (onPlayEnd) and the following onClosed; a new successful
     * load also resets it.
     */
    private static boolean rewardUnlocked;

    /**
     * The key embeds today's date and the slot, so the count starts again each day. An empty limit
     * means "1000". Example: limit "3" with count 2 returns true, and with count 3 returns false.
     */
    public static boolean canShowReward(String slotKey, String limitStr) {
        if (TextUtils.isEmpty(limitStr))
            limitStr = "1000";

        // This 1 survives only when parsing fails, e.g. for "abc".
        int limit = 1;
        try {
            limit = Integer.parseInt(limitStr);
        } catch (NumberFormatException e) {
        }
        // Must match the key built in incrementDailyCount, or reads and writes would use different
        // counters.
        int count = SuperDataMan.getPref("rewardvideo_" + TimeUtil.getToday() + "_" + slotKey, 0);
        return limit > count;

    }

    /**
     * Reads the count on the calling thread and saves count + 1 on a background thread, e.g. a
     * stored 2 becomes 3.
     */
    public static void incrementDailyCount(final String slotKey) {
        final String pre = "rewardvideo_" + TimeUtil.getToday() + "_" + slotKey;
        final int count = SuperDataMan.getPref(pre, 0);

        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                SuperDataMan.savePref(pre, count + 1);
            }
        });
    }

    public static void showRewardVideo(final Context context, final View view, final String adSlotId, final NativeResponse nativeResponse, final RewardFailListener listener, final RewardVideoLoader.RewardCallback cb) {

        // Tears down the earlier instance first, so its listeners stop and only one ad is held.
        if (video != null) {
            video.destroy();
            video = null;
        }

        // The slot id and the device id from ClientMetadata go to the SDK constructor; the load
        // result comes back through this listener.
        video = new YouDaoVideo(adSlotId, ClientMetadata.getInstance().getImeiStr(), context, new YouDaoVideo.YouDaoVideoListener() {

            /**
             * 视频广告请求失败时回调的方法
             *
             * @param errorCode 视频广告失败的错误码
             */
            @Override
            public void onFail(NativeErrorCode errorCode) {
                // The caller's fail listener runs before the flags change; a null listener is
                // allowed.
                if (listener != null)
                    listener.onFailed();
                loadFailed = true;
                loaded = false;
            }

            /**
             * 视频广告请求成功时回调的方法
             */
            @Override
            public void onSuccess(VideoAd mYouDaoReward) {
                loadFailed = false;
                loaded = true;
                rewardUnlocked = false;
            }
        });

        YouDaoVideo.YouDaoVideoEventListener youDaoVideoEventListener = new YouDaoVideo.YouDaoVideoEventListener() {
            /**
             * 视频加载完成并且可以播放时回调的方法
             *
             * @param videoAd 视频的广告信息
             */
            @Override
            public void onReady(VideoAd videoAd) {
                video.isReady();
                // Playback starts as soon as the SDK reports the video ready, and cb.onShown
                // follows.
                video.play();
                if (cb != null)
                    cb.onShown();
            }

            @Override
            public void onError(VideoAd videoAd, NativeErrorCode errorMsg) {
            }

            /**
             * 视频播放中回调的方法
             *
             * @param videoAd 视频的广告信息
             */
            @Override
            public void onPlayStart(VideoAd videoAd) {
            }

            /**
             * 视频播放停止时回调的方法
             *
             * @param videoAd 视频的广告信息
             */
            @Override
            public void onPlayStop(VideoAd videoAd) {
            }

            /**
             * 视频播放完毕时回调的方法
             *
             * @param videoAd  视频的广告信息
             */
            @Override
            public void onPlayEnd(VideoAd videoAd, String playTime) {
                // The success toast and rewardUnlocked are set only here, so the reward depends on
                // playback reaching the end.
                videoAd.isReady();
                Toast.makeText(context, "解锁成功", Toast.LENGTH_SHORT).show();
                rewardUnlocked = true;
            }

            /**
             * 视频被点击时回调的方法
             *
             * @param videoAd 视频的广告信息
             */
            @Override
            public void onClick(VideoAd videoAd) {
                // Clicks and impressions are forwarded to the given nativeResponse against the
                // supplied view, only when one was passed.
                if (nativeResponse != null)
                    nativeResponse.recordClick(view);

            }

            /**
             * 视频展示到屏幕上时回调的方法
             *
             * @param videoAd 视频的广告信息
             */
            @Override
            public void onImpression(VideoAd videoAd) {
                videoAd.isReady();
                if (nativeResponse != null)
                    nativeResponse.recordImpression(view);
            }

            /**
             * 视频广告回调退出时回调的方法
             *
             * @param videoAd 视频的广告信息
             */
            @Override
            public void onClosed(VideoAd videoAd) {
                // cb.onClosed and the counter increment happen only after full playback, so
                // closing early leaves the day's count unchanged. The increment uses the fixed
                // SlotConfig key, not adSlotId.
                if (cb != null && rewardUnlocked) {
                    cb.onClosed();
                    rewardUnlocked = false;

                    RewardVideoHelper.incrementDailyCount(SlotConfig.REWARD_VIDEO_SLOT_KEY);
                }
                // Clears the static so the next call builds a fresh instance.
                if (video != null) {
                    video.destroy();
                    video = null;
                }
            }
        };
        // The event listener is attached before loadAd is issued.
        video.setmYouDaoVideoEventListener(youDaoVideoEventListener);


        // The ad is requested with a null location.
        RequestParameters parameters = new RequestParameters.RequestParametersBuilder().location(null).build();
        video.loadAd(parameters);
    }

    /**
     * Invoked from onFail when the video ad cannot be loaded.
     */
    public static interface RewardFailListener {
        public void onFailed();
    }
}
