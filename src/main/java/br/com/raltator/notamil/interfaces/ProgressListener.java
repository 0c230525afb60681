/*
 * Notified at start, with current-of-max progress, and when work completes.
 */
package br.com.raltator.notamil.interfaces;

public interface ProgressListener {
    public void onProgress(long current, long max);
    public void onStartup();
    public void onComplete();
}
