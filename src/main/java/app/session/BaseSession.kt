/*
 * Abstract session base; subclasses must provide the coroutineContext that CoroutineScope
 * requires.
 */
package app.session

import kotlinx.coroutines.CoroutineScope

abstract class BaseSession : CoroutineScope
