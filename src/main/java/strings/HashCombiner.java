package strings;

public final class HashCombiner {
    private HashCombiner() {
    }

    public static String join(String first, String second, String third) {
        return first + second + third;
    }
}
