// Stand-in for DataFixerUpper's DataResult: either a decoded/encoded value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Error<R> error;

    private DataResult(R value, Error<R> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, new Error<>(message));
    }

    /** The value, or empty when this is an error. */
    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return Optional.ofNullable(error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return error == null ? success(f.apply(value)) : error(error.message);
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        return error == null ? f.apply(value) : error(error.message);
    }

    /** Rewrites the error message; a success is returned as is. */
    public DataResult<R> mapError(Function<String, String> f) {
        return error == null ? this : error(() -> f.apply(error.message()));
    }

    /** The value; an error throws IllegalStateException with its message. */
    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error.message());
        return value;
    }

    @Override
    public String toString() {
        return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error.message() + "']";
    }

    /** The failed side of a result. */
    public static final class Error<R> {
        private final Supplier<String> message;

        Error(Supplier<String> message) {
            this.message = message;
        }

        public String message() {
            return message.get();
        }
    }
}
