// Stand-in for kotlinx.serialization.json's JsonElement, a sealed class Java code cannot extend.
package app.serial;

public abstract class SerialElement {
}
