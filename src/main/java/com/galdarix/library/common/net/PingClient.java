/*
 * Runs the system ping command against several hosts at once on a background task and hands the
 * parsed statistics to a callback on the UI thread. A Builder sets the URLs, packet count, packet
 * size, interval, timeout and whether progress is reported. pingWithURLs starts a run that
 * launches one ping process per URL, reads their output line by line and fills one PingResult per
 * URL. The stored callback doubles as the running flag: it is set when a run starts and taken and
 * cleared by whichever comes first, task completion or stopPing. While the run is active, a Timer
 * posts the slowest URL's progress once a second.
 */
package com.galdarix.library.common.net;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.ListUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PingClient
{
    private static final int PING_PKG_COUNT_DEFAULT = 100;

    private static final int PING_PKG_LENGTH_DEFAULT = 64;

    /**
     * Period of the progress timer in milliseconds.
     */
    private static final long PROGRESS_INTERVAL = 1000;

    private uSDKAsyncTask mAsyncTask;

    private int mPingPkgCount;

    private int mPingPkgLength;

    /**
     * Gap between packets in milliseconds; turned into seconds with one decimal for ping's -i
     * option.
     */
    private long mInterval;

    private List<String> mUrls;

    /**
     * Per-reply wait in milliseconds; passed to -W in whole seconds by integer division, so 1500
     * becomes 1.
     */
    private long mOutTime;

    /**
     * Fraction from 0 to 1 of replies received by the slowest URL; written by the background loop
     * and read by the progress posts.
     */
    private double mPingProgress = .0;

    /**
     * Non-null while a run is active; inPing uses it as the in-progress flag, and the synchronized
     * getter and setter guard it.
     */
    private IPingCallback mPingCallback;

    private Timer mTimer;

    private boolean mEnableProgress;

    public void pingWithURLs(IPingCallback pingCallBack)
    {
        // A second call during a run fails only the new callback; the running one is left alone.
        if (inPing())
        {
            reportFail(pingCallBack, "in ping");
            return;
        }
        // Set before the task starts, so inPing is already true when the background loop first
        // checks it.
        setPingCallback(pingCallBack);
        mAsyncTask = new uSDKAsyncTask<Void, Void, Result<List<PingResult>>>()
        {
            @Override
            public Result<List<PingResult>> doInBackground(Void... intergers)
            {
                // Progress restarts from zero for each run; the read loop compares its own last
                // value against this shared field.
                mPingProgress = .0;
                scheduleProgress(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // 如果 不在ping了, 就停止刷新progress
                        if (!inPing())
                        {
                            cancelProgress();
                        }
                        // Reading without reset leaves the run active; a null callback means the
                        // run has ended, so the timer stops itself.
                        IPingCallback callBack = getPingCallback(false);
                        if (null == callBack)
                        {
                            cancelProgress();
                            return;
                        }
                        reportProgress(callBack);
                    }
                });
                // Blocks this background thread until every ping process ends or the loop is
                // interrupted.
                return tryPingWithUrls();
            }

            @Override
            public void onPostExecute(Result<List<PingResult>> resultPing)
            {
                // Taking the callback with reset ends the run; if stopPing already took it,
                // nothing more is reported, so a caller never gets both the stop failure and a
                // result.
                IPingCallback callBack = getPingCallback(true);
                if (null == callBack)
                {
                    return;
                }
                if (null == resultPing)
                {
                    return;
                }
                // Error 0 is set only when every ping process reached the end of its output; the
                // other cases keep -1 and are reported as a failure.
                if (resultPing.getError() == 0)
                {
                    reportSuccess(callBack, resultPing.getResult());
                }
                else
                {
                    reportFail(callBack, "ping fail");
                }
            }
        }.execute();

    }

    private void scheduleProgress(TimerTask task)
    {
        // With progress disabled no timer is created, so onProgress is never called.
        if (!mEnableProgress)
        {
            return;
        }
        // Cancels an earlier timer, so a client never has more than one progress timer running at
        // a time.
        cancelProgress();
        this.mTimer = new Timer();
        // The first progress post fires at once, then every PROGRESS_INTERVAL milliseconds.
        this.mTimer.schedule(task, 0, PROGRESS_INTERVAL);
    }

    private void cancelProgress()
    {
        if (this.mTimer != null)
        {
            this.mTimer.cancel();
        }
    }

    public void stopPing(String message)
    {
        if (null != mAsyncTask)
        {
            // The read loop also exits once the callback cleared below makes inPing false.
            mAsyncTask.cancel(true);
        }
        // Takes and clears the callback, so onPostExecute later reports nothing; with no run
        // active the callback is null and no failure is sent.
        reportFail(getPingCallback(true), null == message ? "ping stop" : message);
    }

    public boolean inPing()
    {
        return null != getPingCallback(false);
    }

    private synchronized IPingCallback getPingCallback(boolean reset)
    {
        IPingCallback callBack = this.mPingCallback;
        if (reset)
        {
            setPingCallback(null);
        }
        return callBack;
    }

    private synchronized void setPingCallback(IPingCallback callback)
    {
        this.mPingCallback = callback;
    }

    private void refreshProgress(double progress)
    {
        this.mPingProgress = progress;
    }

    private PingMaterial getPingMaterial(String url)
    {
        PingMaterial material = new PingMaterial();
        try
        {
            // With the default interval, 500 / 1000.0 formats as "0.5".
            String interval = new DecimalFormat("0.0").format(mInterval / 1000.0D);
            // The defaults give "ping -c 100 -s 56 -i 0.5 -W 1 host": -s takes the payload, so the
            // 8 ICMP header bytes are subtracted from the packet length.
            String cmd = String.format(Locale.ENGLISH, "ping -c %d -s %d -i %s -W %d %s", mPingPkgCount,
                mPingPkgLength - 8, interval, mOutTime / 1000, url);
            uSDKLogger.d(cmd);
            // If launching throws, the catch leaves this material's fields null and it is still
            // returned.
            Process process = Runtime.getRuntime().exec(cmd);
            material.process = process;
            material.inputStream = process.getInputStream();
            material.reader = new BufferedReader(new InputStreamReader(material.inputStream));
            material.buffer = new StringBuffer();
        }
        catch (Exception e)
        {
            uSDKLogger.w("getPingMaterial getExcp %s", e);
        }
        return material;
    }

    private Result<List<PingResult>> tryPingWithUrls()
    {
        Result<List<PingResult>> resultInfo = new Result<>();
        // Preset to failure; only the exit where every stream has ended sets 0.
        resultInfo.setError(-1);
        if (ListUtil.isNullOrBlank(mUrls))
        {
            resultInfo.setResult(null);
            resultInfo.setError(-1);
            return resultInfo;
        }
        // Every process is launched before any output is read, so the URLs are pinged in parallel.
        List<PingMaterial> materials = new ArrayList<>();
        try
        {
            for (String url : mUrls)
            {
                PingResult pingResults = new PingResult();
                pingResults.setUrl(url);
                pingResults.setPacketLength(mPingPkgLength);
                PingMaterial material = getPingMaterial(url);
                if (null == material)
                {
                    throw new PingInterruptException();
                }
                materials.add(material);
                material.result = pingResults;
            }
            int deadCount = 0;
            double minProgress = 1.0;
            double lastProgress = .0;
            // Each pass reads one line from every process, then updates the progress and checks
            // whether the run should stop.
            while (true)
            {
                deadCount = 0;
                minProgress = 1.0;
                for (PingMaterial material : materials)
                {
                    // readLine blocks until this process prints a line or closes its output, so
                    // one slow host delays the reads of the others in each pass.
                    String line = material.reader.readLine();
                    if (null != line)
                    {
                        material.buffer.append(line).append("\n");
                        parsePingResult(line, material.result);
                    }
                    else
                    {
                        deadCount++;
                    }
                    // Progress is replies received over packets requested; with 100 packets, URLs
                    // at 40 and 25 replies give a minimum of 0.25.
                    double dTmp = material.result.getSequenceNumber2Result().size() / ((double)mPingPkgCount);
                    minProgress = (minProgress > dTmp ? dTmp : minProgress);
                }
                // Stops when the callback has been cleared or when the shared progress is below
                // the value this loop last stored; the throw skips the success code.
                if (!inPing() || lastProgress > mPingProgress)
                {
                    // in ping == false
                    // 上次的进度大于这次的进度值
                    // 是需要停止的ping
                    throw new PingInterruptException();
                }
                lastProgress = minProgress;
                refreshProgress(minProgress);
                // Ends only when every stream returned null in the same pass.
                if (deadCount == materials.size())
                {
                    resultInfo.setError(0);
                    break;
                }
            }
        }
        catch (Exception e)
        {
            uSDKLogger.w("tryPingWithUrls get Excp %s", e);
        }
        finally
        {
            // Runs on success, failure and interruption alike, releasing each launched process.
            for (PingMaterial material : materials)
            {
                try
                {
                    if (null != material.reader)
                    {
                        // If closing the reader throws, the stream close is skipped but the
                        // process is still destroyed below.
                        material.reader.close();
                    }
                    if (null != material.inputStream)
                    {
                        material.inputStream.close();
                    }
                }
                catch (IOException e)
                {
                    uSDKLogger.w("close onePing stream get Excp %s", e);
                }
                if (null != material.process)
                {
                    material.process.destroy();
                }
            }
        }

        // Results are returned even after a failure, holding whatever was parsed; callers go by
        // the error code.
        List<PingResult> result = new ArrayList<>();
        for (PingMaterial material : materials)
        {
            result.add(material.result);
            uSDKLogger.d("ping result:" + material.buffer);
        }
        resultInfo.setResult(result);
        return resultInfo;
    }

    private void parsePingResult(String srcStr, PingResult resultPing)
    {
        if (TextUtils.isEmpty(srcStr))
        {
            return;
        }
        try
        {
            // A line like "64 bytes from host: icmp_seq=3 ttl=55 time=12.3 ms" stores sequence 3
            // with a time of 12.3.
            if (srcStr.contains("icmp_seq"))
            {
                SinglePingResult singleInfo = new SinglePingResult();
                singleInfo.setReceiveTime(System.currentTimeMillis());
                singleInfo.setTimeUse(Double.valueOf(getInnerStr("time=", " ms", srcStr)));
                // Keyed by sequence number, so a repeated sequence replaces the earlier entry and
                // is counted only once in the progress.
                resultPing.getSequenceNumber2Result().put(Integer.valueOf(getInnerStr("icmp_seq=", " ttl", srcStr)),
                    singleInfo);
            }
            else if (srcStr.contains("received"))
            {
                // "100 packets transmitted, 98 received, 2% packet loss, ..." gives 100 sent and
                // 98 received.
                String sendCount = srcStr.substring(0, srcStr.indexOf(" packets transmitted"));
                resultPing.setSendCount(Integer.valueOf(sendCount));
                String receiveCount = getInnerStr("transmitted, ", " received", srcStr);
                resultPing.setReceiveCount(Integer.valueOf(receiveCount));
                String packetLossRate = getInnerStr("received, ", "% packet loss", srcStr);
                // The percentage becomes a fraction, so 2 becomes 0.02.
                resultPing.setPacketLossRate(Double.valueOf(packetLossRate) / 100.0);
            }
            else if (srcStr.contains("rtt min/avg/max"))
            {
                // "rtt min/avg/max/mdev = 1.1/2.2/3.3/0.4 ms" gives fastest 1.1, average 2.2 and
                // slowest 3.3; the fourth value is ignored.
                String timeCost = getInnerStr("min/avg/max/mdev = ", " ms", srcStr);
                String[] strArray = timeCost.split("/");
                resultPing.setFastestTimeCost(Double.valueOf(strArray[0]));
                resultPing.setAverageTimeCost(Double.valueOf(strArray[1]));
                resultPing.setSlowestTimeCost(Double.valueOf(strArray[2]));
            }
        }
        catch (Exception exp)
        {
            // A failed parse, such as Double.valueOf on the empty string returned when a key is
            // missing, is logged and the line is skipped.
            uSDKLogger.e("parsePingResult fail !!! srcStr = %s, exp = %s", srcStr, exp);
        }

    }

    private String getInnerStr(String startKey, String endKey, String srcStr)
    {
        if (TextUtils.isEmpty(srcStr))
        {
            return "";
        }
        if (!srcStr.contains(startKey) || !srcStr.contains(endKey))
        {
            return "";
        }
        // The end index is the first endKey anywhere in the string, so if it comes before the
        // start key the substring throws; parsePingResult catches that.
        return srcStr.substring(srcStr.indexOf(startKey) + startKey.length(), srcStr.indexOf(endKey));
    }

    private void reportProgress(IPingCallback pingCallBack)
    {
        if (null == pingCallBack)
        {
            return;
        }
        UIPoster.getInstance().post(() -> {
            // Rereads the field when the post runs, so a run stopped between posting and running
            // sends no progress.
            IPingCallback callBack = mPingCallback;
            if (null != callBack)
            {
                callBack.onProgress(mPingProgress);
            }
        });
    }

    private void reportSuccess(IPingCallback pingCallBack, List<PingResult> resultPing)
    {
        if (null == pingCallBack)
        {
            return;
        }
        UIPoster.getInstance().post(() -> {
            pingCallBack.onSuccess(resultPing);
        });
    }

    private void reportFail(IPingCallback pingCallBack, String message)
    {
        if (null == pingCallBack)
        {
            return;
        }
        UIPoster.getInstance().post(() -> {
            pingCallBack.onFail(message);
        });
    }

    public interface IPingCallback
    {
        void onProgress(double progress);

        void onSuccess(List<PingResult> resultPing);

        void onFail(String message);
    }

    /**
     * Carries a payload and an error number; in this class 0 means every ping finished and -1
     * means failure.
     */
    public class Result<R>
    {
        private int errorNo;

        private R result;

        public void setError(int error)
        {
            this.errorNo = error;
        }

        public int getError()
        {
            return errorNo;
        }

        public R getResult()
        {
            return result;
        }

        public void setResult(R result)
        {
            this.result = result;
        }

    }

    /**
     * Defaults are 100 packets of 64 bytes, a 500 ms interval, a 1000 ms timeout, progress enabled
     * and no URLs; with no URLs a run fails with "ping fail".
     */
    public static class Builder
    {
        private List<String> urls = null;

        private int pingPkgCount = PING_PKG_COUNT_DEFAULT;

        private int pingPkgLength = PING_PKG_LENGTH_DEFAULT;

        private long interval = 500;

        private long outTime = 1000;

        private boolean enableProgress = true;

        public Builder urls(List<String> urls)
        {
            this.urls = urls;
            return Builder.this;
        }

        public Builder pingPkg(int count, int length)
        {
            this.pingPkgCount = count;
            this.pingPkgLength = length;
            return Builder.this;
        }

        public Builder enableProgress(boolean enableProgress)
        {
            this.enableProgress = enableProgress;
            return Builder.this;
        }

        public Builder interval(long interval)
        {
            this.interval = interval;
            return Builder.this;
        }

        public Builder outTime(long outTime)
        {
            this.outTime = outTime;
            return Builder.this;
        }

        public PingClient build()
        {
            PingClient client = new PingClient();
            client.mPingPkgCount = pingPkgCount;
            client.mPingPkgLength = pingPkgLength;
            client.mInterval = interval;
            client.mOutTime = outTime;
            client.mUrls = urls;
            client.mEnableProgress = enableProgress;
            return client;
        }

    }

    private PingClient()
    {
    }

    /**
     * Per-URL state for one run: the process, its output reader, the raw text collected for
     * logging and the result being filled.
     */
    private class PingMaterial
    {
        Process process;

        InputStream inputStream;

        BufferedReader reader;

        StringBuffer buffer;

        PingResult result;
    }

    /**
     * Thrown only to leave the read loop; the generic catch absorbs it, so the error stays -1.
     */
    private class PingInterruptException extends Exception
    {

    }

}
