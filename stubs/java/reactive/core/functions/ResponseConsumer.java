// Stand-in for reactive.core.functions.ResponseConsumer (a helper type of no known served library):
// a Consumer of one response, usable as a lambda where RxJava 2 takes an io.reactivex.functions.Consumer.
package reactive.core.functions;

import io.reactivex.functions.Consumer;

@FunctionalInterface
public interface ResponseConsumer<T> extends Consumer<T> {
}
