/*
 * Holds one download's row state as public mutable fields. It decides, from status, control,
 * failure count and timing, whether the download may start or restart. restartTime gives the
 * earliest retry moment. isReadyToStart and isReadyToRestart compare that moment with the caller's
 * clock for status 193 rows. The two readiness checks differ only in that isReadyToStart also
 * accepts status 190. mHasActiveThread is volatile, so a value written by one thread is seen by
 * others.
 */
package net.fenvelin.micross.service;

import android.content.Context;
import android.net.Uri;

import net.fenvelin.micross.data.DownloadQueue;

public class DownloadInfo {
    public int mId;

    public String mUri;

    public String mHint;

    public String mFileName;

    public String mMimeType;

    public int mControl;

    public int mStatus;

    public int mNumFailed;

    public int mRetryAfter;

    public int mRedirectCount;

    public long mLastMod;

    public int mTotalBytes;

    public int mCurrentBytes;

    public String mETag;
    
    public volatile boolean mHasActiveThread;
        
    public boolean mMediaScanned;
    
    public DownloadInfo(int id, String uri, String hint,
            String fileName, String mimeType, int control, int status,
            int numFailed, int retryAfter, int redirectCount, long lastMod,
            int totalBytes, int currentBytes, String eTag,boolean mediaScanned) {
        mId = id;
        mUri = uri;
        mHint = hint;
        mFileName = fileName;
        mMimeType = mimeType;
        mControl = control;
        mStatus = status;
        mNumFailed = numFailed;
        mRetryAfter = retryAfter;
        mRedirectCount = redirectCount;
        mLastMod = lastMod;
        mTotalBytes = totalBytes;
        mCurrentBytes = currentBytes;
        mETag = eTag;
        mMediaScanned= mediaScanned;
    }


    public void sendIntentIfRequested(Uri contentUri, Context context) {}

    
    /**
     * A positive mRetryAfter is added to mLastMod as is. Otherwise the delay is a random
     * 1000..2000 times 30 times 2^(mNumFailed-1). For example, mNumFailed 3 with a random pick of
     * 500 gives 1500*30*4 = 180000 past mLastMod. The readiness checks call this only when
     * mNumFailed is at least 1.
     */
    public long restartTime() {
        if (mRetryAfter > 0) {
            return mLastMod + mRetryAfter;
        }
        return mLastMod + (DownloadHelper.sRandom.nextInt(1001) + 1000) * 30 * (1 << (mNumFailed - 1));
    }

    public boolean isReadyToStart(long now) {
        // Control 1 blocks starting whatever the status is.
        if (mControl == 1) {
            return false;
        } else if (mStatus == 0) {
            return true;
        } else if (mStatus == 191) {
            return true;
        } else if (mStatus == 190) {
            return true;
        } else if (mStatus == 193) {
            if (mNumFailed == 0) {
                return true;
            }
            if (restartTime() < now) {
                return true;
            }
            return false;
        }
        return false;
    }
    
    public boolean isReadyToRestart(long now) {
        if (mControl == 1) {
            return false;
        } else if (mStatus == 0) {
            return true;
        } else if (mStatus == 191) {
            return true;
        } else if (mStatus == 193) {
            if (mNumFailed == 0) {
                return true;
            }
            if (restartTime() < now) {
                return true;
            }
            return false;
        }
        return false;
    }
    
    public boolean hasCompletionNotification() {
        return DownloadQueue.isStatusCompleted(mStatus);
    }
    
    /**
     * Roaming is ignored, and only network availability decides.
     */
    public boolean canUseNetwork(boolean available, boolean roaming) {
        return available;
    }
}
