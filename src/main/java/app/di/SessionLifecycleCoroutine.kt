/*
 * Runs one of fifteen numbered suspend bodies, or a default one, through a single `suspend (Any?)
 * -> Any?` object, chosen by the case index fixed at construction. Each body casts `receiver` and
 * `captured` to the types it expects, so a constructor call that pairs the wrong objects with an
 * index fails with ClassCastException only when invoked. Most bodies return Unit. Cases 3 and 14
 * return the result of the call they make, and case 13 loops until cancelled or an exception
 * escapes. `number` is read only by case 12.
 */
package app.di

import android.net.Uri
import android.net.wifi.WifiInfo
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.util.Log
import com.google.firebase.crashlytics.internal.common.CrashlyticsAppQualitySessionsSubscriber
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

@Suppress("UNCHECKED_CAST")
class SessionLifecycleCoroutine private constructor(
    private val caseIndex: Int,
    private val receiver: Any?,
    private val captured: Any?,
    private val number: Int
) : suspend (Any?) -> Any? {

    /**
     * Fixes case 3: the block becomes `receiver` and the holder becomes `captured`.
     */
    constructor(block: suspend (Any?) -> Any?, holder: ValueHolder) : this(3, block, holder, 0)

    /**
     * Fixes case 12. The WifiInfo is kept in `captured`, but case 12 reads only `receiver` and
     * `number`.
     */
    constructor(fragment: NetworkFragment, number: Int, wifiInfo: WifiInfo) : this(12, fragment, wifiInfo, number)

    /**
     * Leaves `receiver` null, so it suits only indices whose body reads nothing but `captured` and
     * the argument.
     */
    constructor(captured: Any?, caseIndex: Int) : this(caseIndex, null, captured, 0)

    constructor(receiver: Any?, captured: Any?, caseIndex: Int) : this(caseIndex, receiver, captured, 0)

    /**
     * Any index outside 0–14 falls to runDefault, which needs `captured` to be a FlowCollector.
     */
    override suspend fun invoke(argument: Any?): Any? = when (caseIndex) {
        0 -> runCase0(argument)
        1 -> runCase1(argument)
        2 -> runCase2(argument)
        3 -> runCase3()
        4 -> runCase4(argument)
        5 -> runCase5()
        6 -> runCase6()
        7 -> runCase7(argument)
        8 -> runCase8()
        9 -> runCase9()
        10 -> runCase10()
        11 -> runCase11()
        12 -> runCase12()
        13 -> runCase13(argument)
        14 -> runCase14()
        else -> runDefault(argument)
    }

    /**
     * Forwards the invocation argument as one emission. Suspends while the collector processes it.
     */
    suspend fun runDefault(argument: Any?): Any? {
        (captured as FlowCollector<Any?>).emit(argument)
        return Unit
    }

    /**
     * The argument must be a ProducerChannel, which the captured FlowProducer fills.
     */
    suspend fun runCase0(argument: Any?): Any? {
        (captured as FlowProducer).produceInto(argument as ProducerChannel)
        return Unit
    }

    suspend fun runCase1(argument: Any?): Any? {
        (captured as FlowOperator).collectInto(argument as FlowCollector<Any?>)
        return Unit
    }

    suspend fun runCase2(argument: Any?): Any? {
        MigrationUtils.runMigrations(captured as List<Any?>, argument as MigrationApi)
        return Unit
    }

    /**
     * Ignores the invocation argument. It passes the holder's `value`, read at call time, to the
     * stored block and returns the block's own result.
     */
    suspend fun runCase3(): Any? = (receiver as suspend (Any?) -> Any?).invoke(
        (captured as ValueHolder).value)

    suspend fun runCase4(argument: Any?): Any? {
        TaskRunner.execute(captured as TaskRunner, argument as TaskScope)
        return Unit
    }

    suspend fun runCase5(): Any? {
        RequestHandler.handle(receiver as RequestHandler, captured as HandlerRequest)
        return Unit
    }

    suspend fun runCase6(): Any? {
        (receiver as ImportViewModel).repository.importFrom(captured as Uri)
        return Unit
    }

    suspend fun runCase7(argument: Any?): Any? {
        (captured as suspend (Any?) -> Any?).invoke(argument)
        return Unit
    }

    /**
     * Only IOException is caught and logged. Any other exception from the datastore update
     * propagates to the caller.
     */
    suspend fun runCase8(): Any? {
        try {
            (receiver as SessionDatastore).dataStore.updateData(
                TransformLambda(EditLambda(captured as String, null, 4), null, 1)
            )
        } catch (e: IOException) {
            Log.w("FirebaseSessionsRepo", "Failed to update session Id: $e")
        }
        return Unit
    }

    /**
     * Delivery stops early, with nothing sent or queued, when no subscriber is registered or when
     * none has data collection enabled.
     */
    suspend fun runCase9(): Any? {
        val messages = captured as ArrayList<Message>
        val client = receiver as MessageDispatcher
        val subscribers = SessionsDependencies.getRegisteredSubscribers() as Map<*, *>

        if (subscribers.isEmpty()) {
            Log.d("SessionLifecycleClient", "Sessions SDK did not have any dependent SDKs register as dependencies. Events will not be sent.")
            return Unit
        }

        val isDataCollectionEnabledForAny =
            subscribers.values.any { subscriber ->
                (subscriber as CrashlyticsAppQualitySessionsSubscriber).isDataCollectionEnabled
            }

        if (!isDataCollectionEnabledForAny) {
            Log.d("SessionLifecycleClient", "Data Collection is disabled for all subscribers. Skipping this Event")
            return Unit
        }

        // Picks at most two messages, the latest for code 2 and the latest for code 1. A code with
        // no match gives null and is dropped, then the survivors are ordered by the comparator.
        val latestMessages = listOf(
            MessageDispatcher.latestByCode(client, messages, 2),
            MessageDispatcher.latestByCode(client, messages, 1),
        ).filterNotNull().sortedWith(SelectorComparator(10))

        for (message in latestMessages) {
            val msgId = message.what

            // `target` is read again for each message, so a target that is still null leads to
            // queueing instead of sending.
            if (client.target as Messenger? == null) {
                client.queueMessage(message)
            } else {
                try {
                    Log.d("SessionLifecycleClient", "Sending lifecycle $msgId to service")
                    (client.target as Messenger?)?.send(message)
                } catch (e: RemoteException) {
                    // A failed send is queued rather than dropped, so the message can still be
                    // delivered later.
                    Log.w("SessionLifecycleClient", "Unable to deliver message: $msgId", e)
                    client.queueMessage(message)
                }
            }
        }
        return Unit
    }

    suspend fun runCase10(): Any? {
        val repository = captured as PreferencesRepository
        // Takes only the current snapshot, then writes back a mutable copy of its entries with the
        // second constructor flag set to true.
        val preferences = repository.dataStore.data.first() as PreferencesSnapshot
        PreferencesRepository.updatePreferences(
            repository,
            PreferencesSnapshot(preferences.asMap().toMutableMap(), true)
        )
        return Unit
    }

    suspend fun runCase11(): Any? {
        val actor = captured as MessageDispatcher

        // Precondition: the pending counter must be positive on entry, otherwise check throws
        // IllegalStateException before any receive.
        check(((actor.remainingMessages as AtomicCounter).delegate as AtomicInteger).get() > 0)

        // Hand queued messages to the consumer until the pending counter drops to zero.
        do {
            (actor.scope as CoroutineScope).coroutineContext.ensureActive()
            (actor.target as SessionLifecycleCoroutine).invoke(
                (actor.messageQueue as ReceiveChannel<Any?>).receive()
            )
        } while (((actor.remainingMessages as AtomicCounter).delegate as AtomicInteger).decrementAndGet() != 0)
        return Unit
    }

    suspend fun runCase12(): Any? {
        val fragment = receiver as NetworkFragment
        // The refresh is skipped for a fragment that is not added, and nothing else happens.
        if (fragment.isAdded) {
            fragment.refresh(number)
        }
        return Unit
    }

    /**
     * Never returns normally. It emits one sample per pass and stops only through cancellation
     * (for example during `delay`) or an exception thrown outside the inner try.
     */
    suspend fun runCase13(argument: Any?) {
        val collector = argument as FlowCollector<Any?>
        val lastSpeedData = captured as SpeedMonitor
        while (true) {
            // This check sits outside the try, so calling from the main thread ends the flow with
            // IllegalStateException rather than emitting zero speed.
            check(!(Looper.myLooper() == Looper.getMainLooper())) {
                "This method must be called from a worker thread."
            }

            val updatedTimeStampMs = System.currentTimeMillis()

            var speedData: SpeedData
            try {
                // -1 marks a counter that could not be read. The failure is logged and recorded,
                // and the sample continues.
                val currentUploadBytes = try {
                    TrafficStatsReader.totalTxBytes()
                } catch (e: Exception) {
                    val message = "Exception while getting traffic stats: " + e.message
                    CrashLogger.firebaseCrashlytics.log(message)
                    CrashLogger.firebaseCrashlytics.recordException(e)
                    -1L
                }
                val currentDownloadBytes = try {
                    TrafficStatsReader.totalRxBytes()
                } catch (e: Exception) {
                    val message = "Exception while getting traffic stats: " + e.message
                    CrashLogger.firebaseCrashlytics.log(message)
                    CrashLogger.firebaseCrashlytics.recordException(e)
                    -1L
                }

                // When either counter is unreadable, the time is cleared so the next readable
                // sample becomes a new baseline, and zero speed is reported.
                if (currentUploadBytes == -1L || currentDownloadBytes == -1L) {
                    lastSpeedData.lastTimestampMs = 0L
                    lastSpeedData.lastUploadBytes = currentUploadBytes
                    lastSpeedData.lastDownloadBytes = currentDownloadBytes
                    speedData = SpeedData(updatedTimeStampMs, 0L, 0L)
                } else {
                    val previousUpdatedTimeStampMs = lastSpeedData.lastTimestampMs
                    // A stored time later than now, such as after a clock change, is treated like
                    // a missing baseline.
                    if (previousUpdatedTimeStampMs == 0L || previousUpdatedTimeStampMs > updatedTimeStampMs) {
                        // No usable previous sample: store a new baseline and report zero speed
                        lastSpeedData.lastTimestampMs = updatedTimeStampMs
                        lastSpeedData.lastUploadBytes = currentUploadBytes
                        lastSpeedData.lastDownloadBytes = currentDownloadBytes
                        speedData = SpeedData(updatedTimeStampMs, 0L, 0L)
                    } else {
                        val diffMs = updatedTimeStampMs - previousUpdatedTimeStampMs

                        val uploadBytesDifference = currentUploadBytes - lastSpeedData.lastUploadBytes
                        val downloadBytesDifference = currentDownloadBytes - lastSpeedData.lastDownloadBytes

                        // Earlier branches ensure diffMs is at least 0, so this triggers when two
                        // samples share a millisecond. The throw skips the state update and falls
                        // into the catch below, which reports zero speed.
                        if (diffMs <= 0) {
                            throw RuntimeException("Not positive time delta while calculating speed data")
                        }

                        // For example, 250000 bytes in 500 ms gives 250000 * 1000 / 500 = 500000
                        // B/s, which is reported as 4000000 bits/s. A falling counter gives a
                        // negative difference, and that is clamped to 0.
                        val uploadSpeed =
                            max(0L, uploadBytesDifference * 1000 / diffMs) //bytes per sec
                        val downloadSpeed =
                            max(0L, downloadBytesDifference * 1000 / diffMs) //bytes per sec

                        lastSpeedData.lastTimestampMs = updatedTimeStampMs
                        lastSpeedData.lastUploadBytes = currentUploadBytes
                        lastSpeedData.lastDownloadBytes = currentDownloadBytes

                        //bits per sec
                        speedData = SpeedData(
                            updatedTimeStampMs,
                            if (uploadSpeed == -1L) 0L else 8 * uploadSpeed,
                            if (downloadSpeed == -1L) 0L else 8 * downloadSpeed
                        )
                    }
                }
            } catch (e: Exception) {
                val message = "Error while getting speed data: " + e.message
                CrashLogger.firebaseCrashlytics.log(message)
                CrashLogger.firebaseCrashlytics.recordException(e)
                // zero speed in case of exceptions
                speedData = SpeedData(updatedTimeStampMs, 0L, 0L)
            }
            // Every pass emits exactly one sample, including the zero samples from error paths.
            // Because of the 1000 ms delay, samples are spaced about one second apart plus the
            // time sampling takes.
            collector.emit(speedData)
            delay(1000L)
        }
    }

    /**
     * Returns whatever `dao.save` returns, unlike most cases, which return Unit.
     */
    suspend fun runCase14(): Any? =
        (receiver as LocalRepository).dao.save(captured as SavedEntry)
}
