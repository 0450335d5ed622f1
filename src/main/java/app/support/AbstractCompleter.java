/*
 * Declares an abstract Resolver base type that adds no members.
 */
package app.support;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public abstract class AbstractCompleter implements CallbackToFutureAdapter.Resolver {
}
