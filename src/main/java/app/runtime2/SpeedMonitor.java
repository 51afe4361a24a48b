/*
 * Measures download speed from reported byte counts and publishes progress as InstallDetails on a
 * MutableStateFlow. updateSpeed compares each count with the baseline in the shared SpeedStats to
 * get bytes per second, and it throttles how often it publishes. notifyChanged swaps in fresh
 * stats, reset also clears the published details, and setLogFile publishes a file with no
 * progress.
 */
package app.runtime2;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import java.io.File;

public final class SpeedMonitor {
   /**
    * Kept outside the stats, so notifyChanged and reset do not restart the 250 ms throttle.
    */
   public static long lastNotifyMillis;
   public static final MutableStateFlow flow;
   public static final SpeedMonitor INSTANCE = new SpeedMonitor();
   public static final MutableStateFlow pendingFlow;
   public static SpeedStats stats;

   static {
      InstallDetails defaultValue = new InstallDetails(null, null);
      flow = StateFlowKt.MutableStateFlow(defaultValue);
      // pendingFlow is the same object as flow, so both names see every publish.
      pendingFlow = flow;
      stats = new SpeedStats();
   }

   public static void updateSpeed(SpeedMonitor monitor, long bytes, Long totalBytes) {
      long currentTimeMillis = System.currentTimeMillis();
      synchronized (monitor) {
         SpeedStats current = SpeedMonitor.stats;
         long lastSample = current.lastSampleMillis;
         long speed = 0L;
         // A negative lastSampleMillis means there is no baseline yet. In that case this sample
         // becomes the baseline and the reported speed is 0.
         if (lastSample >= 0L) {
            long lastBytes = current.lastBytes;
            if (bytes >= lastBytes) {
               long elapsed = currentTimeMillis - lastSample;
               // A sample closer than minIntervalMillis keeps the old rate and baseline, so each
               // measured interval spans at least that long.
               if (elapsed >= current.minIntervalMillis) {
                  // Example: 1,500,000 bytes against a baseline of 500,000 bytes after 2,000 ms
                  // gives 1,000,000 × 1000 / 2,000 = 500,000 bytes per second.
                  current.bytesPerSecond = (bytes - lastBytes) * 1000L / elapsed;
                  current.lastSampleMillis = currentTimeMillis;
                  current.lastBytes = bytes;
               }
               speed = current.bytesPerSecond;
            } else {
               // the byte count went backwards: start sampling again
               current.lastSampleMillis = currentTimeMillis;
               current.lastBytes = bytes;
               current.bytesPerSecond = 0L;
            }
         } else {
            current.lastSampleMillis = currentTimeMillis;
            current.lastBytes = bytes;
            current.bytesPerSecond = 0L;
         }
         // publish when finished or at most every 250 ms
         if (totalBytes != null && bytes >= totalBytes || currentTimeMillis - lastNotifyMillis >= 250L) {
            lastNotifyMillis = currentTimeMillis;
            MutableStateFlow target = SpeedMonitor.flow;
            // The published speed is the last computed rate, which can come from an earlier sample
            // when this one arrived too soon.
            InstallDetails status = new InstallDetails(null, new DownloadProgress(bytes, totalBytes, speed));
            target.setValue(status);
         }
      }
   }

   /** The adapters' form (ClockUpdateAdapter): [bytes] of [totalBytes] read so far. */
   public final void updateSpeed(long bytes, Long totalBytes) {
      updateSpeed(this, bytes, totalBytes);
   }

   /** A new step began (RequestDispatcher's label callback): its byte count starts over, so speed sampling does too. */
   public static void notifyChanged() {
      synchronized (INSTANCE) {
         stats = new SpeedStats();
      }
   }

   /**
    * Restores the starting state: fresh stats and details with no file and no progress.
    */
   public static void reset() {
      synchronized (INSTANCE) {
      stats = new SpeedStats();
      MutableStateFlow target = flow;
      InstallDetails status = new InstallDetails(null, null);
      target.setValue(status);
      }
   }

   public static void setLogFile(File file) {
      synchronized (INSTANCE) {
      MutableStateFlow target = flow;
      // Publishing the file alone clears any progress shown. The stats and lastNotifyMillis stay
      // as they are.
      InstallDetails status = new InstallDetails(file, null);
      target.setValue(status);
      }
   }
}
