// Stand-in for kotlinx.serialization's SerialKind base of the descriptor kinds.
package core;

public abstract class DescriptorKind {
}
