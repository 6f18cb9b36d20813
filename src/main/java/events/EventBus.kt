/*
 * Keeps a list of callbacks for each event name. subscribe adds a callback and removes it once its
 * owner's lifecycle reaches ON_DESTROY. publish posts one run of that name's current callbacks
 * onto the main looper.
 */
package events

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Named app events: subscribers run on the main thread until their owner is destroyed. */
object EventBus {
    private val subscribers = HashMap<String, MutableList<() -> Unit>>()

    fun subscribe(name: String, owner: LifecycleOwner, block: () -> Unit) {
        subscribers.getOrPut(name) { mutableListOf() }.add(block)
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) subscribers[name]?.remove(block)
        })
    }

    fun publish(name: String) {
        // The callbacks run from a copy of the list, so one of them can subscribe or be removed
        // while the others run. A name with no subscribers runs nothing.
        Handler(Looper.getMainLooper()).post { subscribers[name]?.toList()?.forEach { it() } }
    }
}
