// Stand-in for the background downloader plugin's task status type (used as a type only).
package app.download;

public interface TaskStatus {
}
