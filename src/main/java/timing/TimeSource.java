package timing;

/** A clock; ResourceUtils.durationSince only checks that one is given. */
public interface TimeSource {
}
