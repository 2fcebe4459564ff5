/*
 * Lets one thread wait for a reply message matched by id while another thread delivers it. doze
 * registers the current thread under the id in the shared sleepers map and then sleeps. wakeUp
 * uses the message's id to find that entry, stores the decoded message and interrupts the thread.
 * All access to the map is synchronized on sleepers itself.
 */
package com.elrino.view.helpers

import com.elrino.view.Logger
import com.elrino.view.constants.LogConstants
import com.elrino.view.services.messaging.MessagingCoreMessage
import com.google.gson.reflect.TypeToken
import java.util.concurrent.TimeoutException
import unnamed.getMainJsonBuilder
import unnamed.toJson

class AsyncResolverHelper {
    val sleepers = HashMap<String, Sleeper>()

    // Blocks the calling thread until wakeUp interrupts it with a result, or the timeout passes
    inline fun <reified T : MessagingCoreMessage> doze(id: String, message: String, timeout: Int): T? {
        synchronized(sleepers) {
            if (sleepers[id] == null)
                sleepers[id] = Sleeper(Thread.currentThread())
        }
        try {
            Thread.sleep(timeout.toLong())

            Logger.verbose(
                LogConstants.BackendSocketServerPlayer,
                "Promise $id timed out in $timeout ms: $message"
            )
        } catch (e: InterruptedException) {
            val result = synchronized(sleepers) { sleepers[id]?.result }
            // An interrupt with no stored result did not come from wakeUp, so the interrupt flag
            // is restored and null is returned.
            if (result == null) {
                Thread.currentThread().interrupt()
                return null
            }
            // The stored value is serialized again and parsed as T, so the reified type at the
            // call site picks the concrete message class.
            return getMainJsonBuilder().fromJson(result.toJson(), object : TypeToken<T>() {}.type)
        } finally {
            // Removal runs on every exit, so a reply that arrives after the timeout finds no entry
            // and is only logged.
            synchronized(sleepers) { sleepers.remove(id) }
        }

        throw TimeoutException()
    }

    fun <T : MessagingCoreMessage> wakeUp(message: T) {
        synchronized(sleepers) {
            if (!sleepers.containsKey(message.id)) {
                Logger.verbose(
                    LogConstants.BackendSocketServerPlayer,
                    "Promise of ${message.id} not found."
                )
                return
            }

            sleepers[message.id]!!.result = getMainJsonBuilder().fromJson(message.toJson(), object : TypeToken<Any>() {}.type)
            sleepers[message.id]!!.thread.interrupt()
        }
    }
}
