/*
 * Moves one file to a destination path as a two-argument suspend lambda, replacing any file
 * already there. create copies the captured source and destination into a new instance bound to a
 * completion. invoke builds that instance and runs invokeSuspend at once, ignoring its first
 * argument except for the cast. invokeSuspend performs the move and returns the Path that
 * Files.move yields.
 */
package app.download;

import fe.h9_2;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileMoveCoroutine extends ji.i_2 implements ri.p_2 {
    public final File source;
    public final File destination;

    public FileMoveCoroutine(File source, File destination, hi.c_2 completion) {
        super(2, completion);
        this.source = source;
        this.destination = destination;
    }

    @Override
    public final hi.c_2 create(Object obj, hi.c_2 completion) {
        return new FileMoveCoroutine(this.source, this.destination, completion);
    }

    @Override
    public final Object invoke(Object obj, Object completion) {
        return ((FileMoveCoroutine) create((ej.c0_2) obj, (hi.c_2) completion)).invokeSuspend(di.f0_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            h9_2.b(obj);
            // REPLACE_EXISTING lets an existing destination be overwritten; without it the move
            // would fail with FileAlreadyExistsException.
            return Files.move(this.source.toPath(), this.destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Throwable thrown) {
            // Any failure, including the IOException that Files.move declares, reaches the caller
            // as the same throwable, not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as IOException without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
