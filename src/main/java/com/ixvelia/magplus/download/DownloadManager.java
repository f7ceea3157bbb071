/*
 * Runs issue downloads through one shared manager that keeps its progress in shared preferences so
 * an interrupted transfer can restart. startDownload stores the URL, GUID and slug with state 1
 * and hands the work to a MibDownloadTask, while asset and review fetches go to DownloadTask.
 * restoreState runs from the constructor and from resumeDownload: for state 1 it restarts the
 * stored download when online, and for state 2 it reruns a DownloadTask. downloadData does the
 * transfer itself, sizing the file and a workable chunk with ranged requests and appending chunks
 * to a .tmp file through downloadRange. Progress reaches the Handler as ProgressMessage objects,
 * and events reach listeners through notifyListeners.
 */
package com.ixvelia.magplus.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.ixvelia.magplus.R;
import com.ixvelia.magplus.model.AppSession;
import com.ixvelia.magplus.model.Issue;
import com.ixvelia.magplus.util.DeviceUtils;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.ClientProtocolException;

public final class DownloadManager
  implements ProgressListener
{
  /**
   * Assigned only by initialize, so getInstance returns null before the first call; downloadRange
   * reads the stop flag through this field.
   */
  private static DownloadManager instance = null;
  final Context context;
  /**
   * Receives every ProgressMessage built by postProgress and onProgress, always with message code
   * 0.
   */
  private Handler handler;
  /**
   * True while a stored download should be restarted later; cleared on entry to restoreState and
   * by clearPartialDownload, set by requestStop, markPending and offline checks.
   */
  private boolean pendingRestore;
  /**
   * Reset to false by every initialize call and set only by markReady.
   */
  private boolean ready;
  /**
   * A HashSet, so a listener added twice is held once and the second addListener returns false.
   */
  Set<DownloadListener> listeners = new HashSet<DownloadListener>();
  /**
   * Package-private like suspended; startDownload sets it before launching a task, and while
   * either flag is true isBusy holds and restoreState does nothing.
   */
  boolean starting;
  /**
   * Polled by downloadRange after each buffer it writes; cleared by resumeDownload and
   * clearPartialDownload.
   */
  private boolean stopRequested;
  boolean suspended;
  
  /**
   * restoreState runs before the static instance is assigned, so a stored state of 1 or 2 launches
   * its task as soon as the manager is first built.
   */
  private DownloadManager(Context paramContext)
  {
    this.context = paramContext;
    this.stopRequested = false;
    this.starting = false;
    this.suspended = false;
    this.ready = false;
    this.handler = new ProgressHandler(this);
    restoreState();
  }
  
  /**
   * Only the first call builds the manager and keeps its context; later calls only reset ready to
   * false.
   */
  public static void initialize(Context paramContext)
  {
    if (instance == null) {
      instance = new DownloadManager(paramContext);
    }
    instance.ready = false;
  }
  
  public static DownloadManager getInstance()
  {
    return instance;
  }
  
  public static boolean isInstantiated()
  {
    return instance != null;
  }
  
  public final String getLastGuid()
  {
    // Defaults to null when no download was ever recorded, unlike the empty-string defaults used
    // by restoreState.
    return this.context.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE).getString("download_manager_lastGuid", null);
  }
  
  /**
   * Stored state 1 means a download to restart from the saved URL and state 2 means rerunning a
   * DownloadTask of kind DOWNLOAD; any other value does nothing.
   */
  private void restoreState()
  {
    // Cleared first so that startDownload, called below, sees no pending download and takes its
    // launch branch instead of calling back into resumeDownload.
    this.pendingRestore = false;
    if ((!this.starting) && (!this.suspended))
    {
      SharedPreferences localSharedPreferences = this.context.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE);
      switch (localSharedPreferences.getInt("download_manager_state", 0))
      {
      case 1: 
      {
        String lastUrl = localSharedPreferences.getString("download_manager_lasturl", "");
        if (lastUrl.length() > 0)
        {
          if (DeviceUtils.isOnline(this.context)) {
            startDownload(lastUrl, true, localSharedPreferences.getString("download_manager_lastGuid", ""), localSharedPreferences.getString("download_manager_lastSlug", ""));
            break;
          }
          // No connection yet; resume later
          this.pendingRestore = true;
        }
        break;
      }
      case 2: 
      {
        String lastGuid = localSharedPreferences.getString("download_manager_lastGuid", "");
        String lastSlug = localSharedPreferences.getString("download_manager_lastSlug", "");
        Issue issue = null;
        // Without an AppSession the issue stays null, but the task is still started.
        if (AppSession.hasInstance()) {
          issue = AppSession.getInstance().getIssue(lastGuid);
        }
        DownloadTask downloadTask = new DownloadTask(this, this);
        // On Honeycomb and later, plain execute runs AsyncTasks one at a time, so the thread pool
        // executor is used to let tasks run side by side.
        if (DeviceUtils.isHoneycombOrLater()) {
          downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[] { DownloadKind.DOWNLOAD, lastGuid, lastSlug, issue });
          break;
        }
        downloadTask.execute(new Object[] { DownloadKind.DOWNLOAD, lastGuid, lastSlug, issue });
        break;
      }
      default: 
        break;
      }
    }
  }
  
  /**
   * Acts only while a restore is pending and nothing is starting; suspended is cleared so
   * restoreState is not blocked. State 1 while offline keeps the restore pending, and state 0
   * returns with pendingRestore still true.
   */
  public final void resumeDownload()
  {
    if ((this.pendingRestore) && (!this.starting))
    {
      int state = this.context.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE).getInt("download_manager_state", 0);
      this.starting = false;
      this.suspended = false;
      switch (state)
      {
      case 1: 
        if (!DeviceUtils.isOnline(this.context))
        {
          this.pendingRestore = true;
          return;
        }
        break;
      case 2: 
        break;
      default: 
        return;
      }
      // Cleared so the restarted transfer is not cut off after its first buffer.
      this.stopRequested = false;
      restoreState();
    }
  }
  
  /**
   * Only ASSET and REVIEW launch the task; any other kind starts nothing.
   */
  private void startTask(DownloadKind paramDownloadKind, String paramString1, String paramString2, String paramString3)
  {
    DownloadTask localDownloadTask = new DownloadTask(this, this);
    switch (paramDownloadKind)
    {
    case ASSET: 
      if (DeviceUtils.isHoneycombOrLater())
      {
        localDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[] { DownloadKind.ASSET, paramString1, paramString2, paramString3 });
        break;
      }
      localDownloadTask.execute(new Object[] { DownloadKind.ASSET, paramString1, paramString2, paramString3 });
      break;
    case REVIEW: 
      if (DeviceUtils.isHoneycombOrLater())
      {
        localDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[] { DownloadKind.REVIEW, paramString1, paramString2, paramString3 });
        break;
      }
      localDownloadTask.execute(new Object[] { DownloadKind.REVIEW, paramString1, paramString2, paramString3 });
      break;
    default: 
      break;
    }
  }
  
  public final void downloadAsset(String paramString1, String paramString2, String paramString3)
  {
    startTask(DownloadKind.ASSET, paramString1, paramString2, paramString3);
  }
  
  public final void downloadReview(String paramString1, String paramString2, String paramString3)
  {
    startTask(DownloadKind.REVIEW, paramString1, paramString2, paramString3);
  }
  
  /**
   * Returns true only when a new MibDownloadTask was launched. With a pending restore the stored
   * download is resumed and these arguments are ignored; while busy nothing happens.
   */
  public final boolean startDownload(String pUrl, boolean pResumable, String pGuid, String pSlug)
  {
    Log.i("DownloadManager", "Download MIB, GUID: " + pGuid);
    Issue localIssue = null;
    if (AppSession.hasInstance()) {
      localIssue = AppSession.getInstance().getIssue(pGuid);
    }
    boolean started;
    if (hasPendingDownload())
    {
      resumeDownload();
      started = false;
    }
    else if (!isBusy())
    {
      // Set before the task starts so a second call in the meantime sees isBusy and returns false.
      this.starting = true;
      SharedPreferences.Editor localEditor = this.context.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE).edit();
      // Saved before the task runs so restoreState can restart this exact download in a later
      // session.
      localEditor.putInt("download_manager_state", 1);
      localEditor.putString("download_manager_lasturl", pUrl);
      localEditor.putString("download_manager_lastGuid", pGuid);
      localEditor.putString("download_manager_lastSlug", pSlug);
      localEditor.apply();
      MibDownloadTask localMibDownloadTask = new MibDownloadTask(this, this);
      if (DeviceUtils.isHoneycombOrLater()) {
        localMibDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[] { pUrl, Boolean.valueOf(pResumable), pGuid, pSlug, localIssue });
      } else {
        localMibDownloadTask.execute(new Object[] { pUrl, Boolean.valueOf(pResumable), pGuid, pSlug, localIssue });
      }
      started = true;
    }
    else
    {
      started = false;
    }
    return started;
  }
  
  public final boolean isBusy()
  {
    return (this.starting) || (this.suspended);
  }
  
  public final boolean isStarting()
  {
    return this.starting;
  }
  
  public final boolean isStopRequested()
  {
    return this.stopRequested;
  }
  
  /**
   * Also marks a restore pending, so a later resumeDownload or startDownload restarts the stopped
   * download from the stored state.
   */
  public final void requestStop()
  {
    this.stopRequested = true;
    this.pendingRestore = true;
  }
  
  public final boolean isSuspended()
  {
    return this.suspended;
  }
  
  public final boolean hasPendingDownload()
  {
    SharedPreferences localSharedPreferences = this.context.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE);
    // Both must hold: a pending flag with stored state 0 has nothing to restore and counts as no
    // pending download.
    return (this.pendingRestore) && (localSharedPreferences.getInt("download_manager_state", 0) != 0);
  }
  
  public final void markPending()
  {
    this.pendingRestore = true;
  }
  
  public final void markReady()
  {
    this.ready = true;
  }
  
  public final boolean isReady()
  {
    return this.ready;
  }
  
  public final boolean addListener(DownloadListener paramDownloadListener)
  {
    return this.listeners.add(paramDownloadListener);
  }
  
  public final boolean removeListener(DownloadListener paramDownloadListener)
  {
    return this.listeners.remove(paramDownloadListener);
  }
  
  // The import flag is set only for MIB downloads
  void notifyImport(DownloadKind paramDownloadKind, DownloadEvent paramDownloadEvent, String guid, String slug)
  {
    if (paramDownloadKind == DownloadKind.DOWNLOAD) {
      notifyListeners(paramDownloadEvent, DownloadPhase.IMPORT, guid, slug, true, paramDownloadKind);
    } else {
      notifyListeners(paramDownloadEvent, DownloadPhase.IMPORT, guid, slug, false, paramDownloadKind);
    }
  }
  
  /**
   * Called for each event, in the unspecified order of the HashSet.
   */
  void notifyListeners(DownloadEvent paramDownloadEvent, DownloadPhase paramDownloadPhase, String guid, String slug, boolean isImport, DownloadKind paramDownloadKind)
  {
    for (DownloadListener localDownloadListener : this.listeners) {
      localDownloadListener.onDownloadEvent(paramDownloadEvent, paramDownloadPhase, guid, slug, isImport, paramDownloadKind);
    }
  }
  
  /**
   * ProgressMessage takes progress before filesize and downloaded, and zeros in the two import
   * counters.
   */
  private void postProgress(DownloadPhase phase, String guid, String slug, long filesize, long downloaded, long progress)
  {
    this.handler.sendMessage(this.handler.obtainMessage(0, new ProgressMessage(this, phase, guid, slug, progress, filesize, downloaded, 0L, 0L)));
  }
  
  /**
   * try-with-resources closes both streams; any failure, including a missing asset, is logged and
   * returns false, possibly leaving a partly written file.
   */
  private static boolean copyAsset(Context paramContext, String pAssetPath, String pFilePath)
  {
    AssetManager localAssetManager = paramContext.getAssets();
    boolean copied;
    try (InputStream localInputStream = localAssetManager.open(pAssetPath);
      OutputStream localFileOutputStream = new FileOutputStream(pFilePath))
    {
      Log.d("ELMORRO", String.format("Copy: %s, %s", pAssetPath, pFilePath));
      copyStream(localInputStream, localFileOutputStream);
      localFileOutputStream.flush();
      copied = true;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      copied = false;
    }
    return copied;
  }
  
  /**
   * Copies in 1024-byte blocks until read returns -1; both streams are left open for the caller to
   * close.
   */
  static void copyStream(InputStream pInputStream, OutputStream pOutputStream)
    throws IOException
  {
    byte[] arrayOfByte = new byte[1024];
    for (;;)
    {
      int bytesRead;
      if ((bytesRead = pInputStream.read(arrayOfByte)) == -1) {
        return;
      }
      pOutputStream.write(arrayOfByte, 0, bytesRead);
    }
  }
  
  /**
   * External files are used when storage is mounted, internal files otherwise.
   */
  public static File getStorageDir(Context paramContext)
  {
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      return paramContext.getExternalFilesDir(null);
    }
    return paramContext.getFilesDir();
  }
  
  /**
   * The temporary file is deleted and both flags are cleared, so no restore or stop is left pending.
   */
  public final void clearPartialDownload()
  {
    File storageDir = getStorageDir(this.context);
    // This is the temporary name downloadData uses when its target is issue.mib in the same
    // storage directory.
    File tmpFile = new File(storageDir + File.separator + "issue.mib.tmp");
    if (tmpFile.exists()) {
      tmpFile.delete();
    }
    this.pendingRestore = false;
    this.stopRequested = false;
  }
  
  /**
   * Returns true only after every byte up to the probed size is written and the .tmp file is
   * renamed to pFilePath; any failure or stop returns false.
   */
  public final boolean downloadData(String pUrl, String pFilePath, boolean pResumable, String pGuid, String pSlug)
  {
    HttpURLConnection localHttpURLConnection = null;
    FileOutputStream localFileOutputStream = null;
    try
    {
      Log.d("ELMORRO", "downloading data: " + pUrl);
      postProgress(DownloadPhase.DOWNLOAD, pGuid, pSlug, 0L, 0L, 0L);
      // Posts a zeroed IMPORT message alongside the zeroed DOWNLOAD one.
      onProgress(0, 0);
      File localFile = new File(pFilePath + ".tmp");
      long bytesRead = 0L;
      // Resume offset: a 3,000,000-byte .tmp file makes the first range start at 3,000,000, and
      // the append-mode stream opened below keeps those bytes; without pResumable the offset is 0
      // and the file is truncated.
      if ((pResumable) && (localFile.exists())) {
        bytesRead = localFile.length();
      }
      URL url = new URL(pUrl);
      Resources localResources = this.context.getResources();
      // Authenticated request that answers with a redirect to the actual file location
      if (localResources.getBoolean(R.bool.download_auth_enabled))
      {
        localHttpURLConnection = (HttpURLConnection)url.openConnection();
        // Redirects are not followed so the 302 status and its Location header can be read here.
        localHttpURLConnection.setInstanceFollowRedirects(false);
        localHttpURLConnection.setConnectTimeout(5000);
        localHttpURLConnection.setReadTimeout(5000);
        String credentials = localResources.getString(R.string.basic_auth_user) + ":" + localResources.getString(R.string.basic_auth_password);
        byte[] arrayOfByte = Base64.encodeBase64(credentials.getBytes());
        localHttpURLConnection.setRequestProperty("Authorization", "Basic " + new String(arrayOfByte));
        localHttpURLConnection.setRequestProperty("User-Agent", AppSession.getInstance().getUserAgent());
        localHttpURLConnection.connect();
        // Any status other than 302, or an empty location, fails the download; later requests go
        // to the location without the Authorization header.
        if (localHttpURLConnection.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP) {
          return false;
        }
        String location = localHttpURLConnection.getHeaderField("location");
        if ((location == null) || (location.length() == 0)) {
          return false;
        }
        localHttpURLConnection.disconnect();
        url = new URL(location);
      }
      // The total size comes from the Content-Range of a probe for the first 10,000,000 bytes;
      // zero or -1 means the server gave no usable size.
      long actualFileSize = probeContentSize(url, 10000000L);
      if (actualFileSize <= 0L) {
        return false;
      }
      long chunkSize = findChunkSize(url, 10000000L);
      if (chunkSize <= 0L) {
        return false;
      }
      // The append flag matches pResumable, which keeps the resume offset consistent with the
      // bytes already in the file.
      localFileOutputStream = new FileOutputStream(localFile.getAbsolutePath(), pResumable);
      // Each call returns the new offset; the loop ends once the offset reaches the size, or on -1
      // when a stop was requested or retries ran out.
      while ((bytesRead != -1L) && (bytesRead < actualFileSize)) {
        bytesRead = downloadRange(url, localFileOutputStream, bytesRead, chunkSize, actualFileSize, pGuid, pSlug);
      }
      if (bytesRead == -1L) {
        return false;
      }
      // The .tmp file keeps its name until every byte has arrived, so a partial file is never
      // taken for a finished one.
      localFile.renameTo(new File(pFilePath));
      Log.d("ELMORRO", "downloading finished");
      return true;
    }
    catch (SocketTimeoutException localSocketTimeoutException)
    {
      Log.d("ELMORRO", "exception in downloadData");
      localSocketTimeoutException.printStackTrace();
      return false;
    }
    catch (MalformedURLException localMalformedURLException)
    {
      localMalformedURLException.printStackTrace();
      return false;
    }
    catch (ClientProtocolException localClientProtocolException)
    {
      localClientProtocolException.printStackTrace();
      return false;
    }
    catch (IOException localIOException1)
    {
      localIOException1.printStackTrace();
      return false;
    }
    catch (Exception localException)
    {
      Log.d("ELMORRO", "exception in downloadData");
      localException.printStackTrace();
      return false;
    }
    finally
    {
      // Also covers the authentication connection when an early return leaves it open.
      if (localHttpURLConnection != null) {
        localHttpURLConnection.disconnect();
      }
      if (localFileOutputStream != null) {
        try
        {
          localFileOutputStream.close();
        }
        catch (IOException localIOException5) {}
      }
    }
  }
  
  /**
   * Returns the offset after the server ends the response, or -1 when stopped or out of retries.
   * bytesRead advances in place, so a retry after an exception asks for the range from the bytes
   * already written.
   */
  private long downloadRange(URL paramURL, FileOutputStream paramFileOutputStream, long bytesRead, long chunkSize, long actualFileSize, String guid, String slug)
  {
    HttpURLConnection localHttpURLConnection = null;
    BufferedInputStream localBufferedInputStream = null;
    // Retry budget; it is reset to 5 after every successful read, so only five failures in a row
    // without data end the call.
    int i = 5;
    while (i > 0) {
      try
      {
        long startTime = System.currentTimeMillis();
        localHttpURLConnection = (HttpURLConnection)paramURL.openConnection();
        localHttpURLConnection.setInstanceFollowRedirects(true);
        localHttpURLConnection.setDoOutput(false);
        localHttpURLConnection.setAllowUserInteraction(false);
        localHttpURLConnection.setConnectTimeout(5000);
        localHttpURLConnection.setReadTimeout(5000);
        localHttpURLConnection.setDefaultUseCaches(false);
        // HTTP range ends are inclusive; with offset 10,000,000, chunk 5,000,000 and size
        // 12,000,000 the sum is not below the size, so the header is "bytes=10000000-12000000".
        if (bytesRead + chunkSize < actualFileSize) {
          localHttpURLConnection.setRequestProperty("Range", "bytes=" + bytesRead + "-" + (bytesRead + chunkSize));
        } else {
          localHttpURLConnection.setRequestProperty("Range", "bytes=" + bytesRead + "-" + actualFileSize);
        }
        localHttpURLConnection.connect();
        localBufferedInputStream = new BufferedInputStream(localHttpURLConnection.getInputStream(), 409600);
        long downloadTime = System.currentTimeMillis() - startTime;
        Log.d("ELMORRO", "Download partial connect time=" + downloadTime);
        byte[] arrayOfByte = new byte[409600];
        int progress = 0;
        for (;;)
        {
          int n = localBufferedInputStream.read(arrayOfByte);
          if (n == -1) {
            return bytesRead;
          }
          i = 5;
          bytesRead += n;
          paramFileOutputStream.write(arrayOfByte, 0, n);
          // Whole percent of the file: 409,600 of 20,000,000 bytes gives 2; a message is posted
          // only when this number changes.
          if (progress != (int)((double)bytesRead / actualFileSize * 100.0D))
          {
            progress = (int)((double)bytesRead / actualFileSize * 100.0D);
            Log.d("ELMORRO", "Progress = " + progress);
            postProgress(DownloadPhase.DOWNLOAD, guid, slug, actualFileSize, bytesRead, progress);
          }
          // Checked through the static instance, so requestStop on the shared manager ends the
          // loop, leaving the .tmp file for a later resume.
          if (instance.stopRequested)
          {
            Log.d("ELMORRO", "Download stopped");
            return -1L;
          }
          i = 5;
        }
      }
      catch (ConnectException localConnectException)
      {
        Log.d("ELMORRO", "Connect exception, retires left=" + i);
        i--;
        try
        {
          Thread.sleep(1000L);
        }
        catch (InterruptedException localInterruptedException) {}
      }
      catch (SocketException localSocketException)
      {
        Log.d("ELMORRO", "Socket exception, retires left=" + i);
        i--;
      }
      catch (SocketTimeoutException localSocketTimeoutException)
      {
        Log.d("ELMORRO", "Socket timeout exception, retires left=" + i);
        i--;
      }
      catch (EOFException localEOFException)
      {
        localEOFException.printStackTrace();
        i--;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        i = 0;
      }
      finally
      {
        if (localHttpURLConnection != null)
        {
          localHttpURLConnection.disconnect();
          localHttpURLConnection = null;
        }
        if (localBufferedInputStream != null)
        {
          try
          {
            localBufferedInputStream.close();
          }
          catch (IOException localIOException5) {}
          localBufferedInputStream = null;
        }
      }
    }
    return -1L;
  }
  
  // Halves the chunk size until a ranged request for it succeeds
  private static long findChunkSize(URL paramURL, long chunkSize)
  {
    for (; chunkSize > 100000L; chunkSize /= 2L) {
      if (probeContentSize(paramURL, chunkSize) > 0L) {
        return chunkSize;
      }
    }
    return -1L;
  }
  
  /**
   * Requests bytes 0 to chunkSize; only a 206 Partial Content answer counts, so a server that
   * ignores Range and returns 200 gives -1, as do network errors.
   */
  private static long probeContentSize(URL paramURL, long chunkSize)
  {
    HttpURLConnection localHttpURLConnection = null;
    try
    {
      localHttpURLConnection = (HttpURLConnection)paramURL.openConnection();
      localHttpURLConnection.setConnectTimeout(5000);
      localHttpURLConnection.setReadTimeout(5000);
      localHttpURLConnection.setRequestProperty("Range", "bytes=0-" + chunkSize);
      localHttpURLConnection.setInstanceFollowRedirects(true);
      localHttpURLConnection.setDoOutput(false);
      localHttpURLConnection.setAllowUserInteraction(true);
      localHttpURLConnection.connect();
      if (localHttpURLConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
        return -1L;
      }
      String str = localHttpURLConnection.getHeaderField("Content-Range");
      return parseContentRangeTotal(str);
    }
    catch (SocketTimeoutException localSocketTimeoutException)
    {
      localSocketTimeoutException.printStackTrace();
      return -1L;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      return -1L;
    }
    finally
    {
      if (localHttpURLConnection != null) {
        localHttpURLConnection.disconnect();
      }
    }
  }
  
  /**
   * Takes the total after the slash, so "bytes 0-9999999/52428800" gives 52428800; null, a header
   * without exactly one slash, or a non-numeric total such as "*" gives 0.
   */
  private static long parseContentRangeTotal(String s)
  {
    long total = 0L;
    if (s != null) {
      try
      {
        String[] rangePair = s.split("/");
        if (rangePair.length == 2) {
          total = Long.parseLong(rangePair[1]);
        }
      }
      catch (NumberFormatException localNumberFormatException)
      {
        localNumberFormatException.printStackTrace();
      }
    }
    return total;
  }
  
  /**
   * Posts an IMPORT-phase message with null GUID and slug, carrying current and total in the
   * import counter slots.
   */
  @Override
  public final void onProgress(int current, int total)
  {
    this.handler.sendMessage(this.handler.obtainMessage(0, new ProgressMessage(this, DownloadPhase.IMPORT, null, null, 0L, 0L, 0L, current, total)));
  }
}
