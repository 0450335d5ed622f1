// Stand-in for the background downloader plugin's logger type (used as a type only).
package logging;

public interface Logger {
}
