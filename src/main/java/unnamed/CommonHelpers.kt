package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.hardware.camera2.CameraCharacteristics
import android.media.ImageReader
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import java.net.URI
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.NoSuchElementException
import java.util.concurrent.locks.LockSupport
import java.util.regex.Pattern

abstract class CommonHelpers {
    abstract fun onBind(arg: Listener2?)
    abstract fun reset()
    abstract fun setTitle(arg: CharSequence?)
    abstract fun onError(arg: Throwable?)
    abstract fun setLoading(arg: Boolean)
    abstract fun isReady(): Boolean
    abstract fun getItemCount(): Int
    abstract fun setSelected(arg: Boolean)
    abstract fun getContext(): Context?
    open fun isVisible(): Boolean = false
    open fun createLoader(arg: ConnectionProxy?): Loader? = null
    open fun setEnabledState(arg: Boolean) {
    }

    open fun setExpanded(arg: Boolean) {
    }

    open fun hasPendingWork(): Boolean = false
    abstract fun onKeyDown(
        arg1: Int,
        arg2: KeyEvent?,
    ): Boolean

    open fun onKeyEvent(arg: KeyEvent?): Boolean {
        return false
    }

    open fun onStart() {
    }

    open fun onStop() {
    }

    open fun shouldShowHint(): Boolean = false

    companion object {
        @JvmField
        val EMPTY_ARRAY: Array<Continuation<*>?> = arrayOfNulls(0)

        @JvmField
        val NO_WAITER_MARKER = Waiter(2.toByte())

        @JvmField
        val NO_OWNER_MARKER = Sentinel("NO_OWNER", 2.toByte())

        @JvmField
        val DOCUMENT_COLUMNS = arrayOf(
            "document_id",
            "_display_name",
            "mime_type",
            "_size",
            "last_modified",
        )

        @JvmStatic
        fun recoverResult(res: Any?): Any? = if (res is Failure) ResultKt.createFailure(res.cause) else res

        @JvmStatic
        fun dispose(target: Cancellable) {
            target.cancel(null, false)
        }

        @JvmStatic
        fun requireParallelism(parallelism: Int) {
            if (parallelism >= 1) return
            Assertions.illegalArgument(Strings.concat("Expected positive parallelism level, but got ", parallelism))
        }

        @JvmStatic
        fun coerceInRange(
            value: Int,
            minimumValue: Int,
            maximumValue: Int,
        ): Int {
            if (maximumValue < minimumValue) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".",
                )
            }
            return if (value < minimumValue) minimumValue else (if (value > maximumValue) maximumValue else value)
        }

        @JvmStatic
        fun withStep(
            range: IntRange,
            step: Int,
        ): SteppedRange {
            if (step <= 0) {
                throw IllegalArgumentException("Step must be positive, was: " + step + ".")
            }
            return SteppedRange(range.first, range.last, if (range.step <= 0) -step else step)
        }

        @JvmStatic
        fun awaitAll(
            param: ArrayList<Any?>,
            await: Callback,
            dispatcher: Dispatcher,
        ): Deferred {
            val tasksCompleted = ArrayList<Any?>()
            val iterator = param.iterator()
            while (iterator.hasNext()) {
                tasksCompleted.add(
                    Async.lift((iterator.next() as AwaitableHandle).task()),
                )
            }
            val collector = AwaitAllCollector(
                ArrayList(tasksCompleted),
                false,
                Unconfined.instance(),
            )
            val futureJob = Async.toDeferred(TimeoutWrapper(collector, dispatcher, 5000L))
            return Async.toDeferred(AwaitFlow(futureJob, await, param))
        }

        @JvmStatic
        @Throws(CameraError::class)
        fun findFacingCameraId(
            cameras: CameraManagerWrapper,
            position: Int?,
            ids: List<String?>,
        ): String? {
            if (position == null) return null
            if (!ids.contains("0") || !ids.contains("1")) return null
            if (position == 1) {
                val facing = cameras.getCharacteristics("0").get(CameraCharacteristics.LENS_FACING)!!
                if ((facing as Int) == 1) return "1"
            } else {
                if (position == 0) {
                    val facing = cameras.getCharacteristics("1").get(CameraCharacteristics.LENS_FACING)!!
                    if ((facing as Int) == 0) return "0"
                }
            }
            return null
        }

        @JvmStatic
        fun findViewDescendant(
            view: View?,
            viewId: Int,
        ): View? {
            val v2 = view as? ViewGroup ?: return null
            val n = v2.childCount
            var i = 0
            while (i < n) {
                val result = v2.getChildAt(i).findViewById<View?>(viewId)
                if (result != null) return result
                i++
            }
            return null
        }

        @JvmStatic
        fun createButton(
            context: Context,
            textRes: Int,
            backgroundColorRes: Int,
            textColorRes: Int,
            onClick: ClickAction?,
        ): AppButton {
            val button = AppButton(context, null)
            button.setText(context.getString(textRes))
            button.setAllCaps(false)
            button.setTextSize(14.0f)
            button.setCornerRadius(Units.dp(context, 24))
            button.setStrokeWidth(0)
            button.setBackgroundTintList(ColorStateList.valueOf(context.getColor(backgroundColorRes)))
            button.setTextColor(context.getColor(textColorRes))
            button.setOnClickListener(ClickListenerAdapter(onClick, 1.toByte()))
            return button
        }

        @JvmStatic
        fun currentHost(): String {
            val res = runCatching { URI(UrlConfig.baseUrl()).host }.getOrNull()
            return res ?: UrlConfig.baseUrl()
        }

        @JvmStatic
        fun validateHostUrl(
            rawUrl: String,
            expectedHost: String,
        ): String? {
            val raw = SecureSignInValue.stripLeading(SecureSignInValue.trim(rawUrl).toString(), '\ufeff')
            val url = runCatching { URI(raw).host }.getOrNull()
            if (url == null || !url.equals(expectedHost, true) || ResultKt.parseOrNull(raw) == null) return null
            return raw
        }

        @JvmStatic
        fun validateHostUrlAlt(
            rawUrl: String,
            expectedHost: String,
        ): String? {
            val substring = SecureSignInValue.stripLeading(SecureSignInValue.trim(rawUrl).toString(), '\ufeff')
            val uri = runCatching { URI(substring).host }.getOrNull()
            if (uri == null || !uri.equals(expectedHost, true) || Datapoint.parseOrNull(substring) == null) return null
            return substring
        }

        @JvmStatic
        fun parseTaskUrl(link: String): String? {
            val normalized = SecureSignInValue.stripLeading(SecureSignInValue.trim(link).toString(), '\ufeff')
            val url = runCatching { URI(normalized) }.getOrNull()
            return if (url != null && StringChecks.sameText(url.scheme, "https")
                && StringChecks.sameText(url.host, "seeyou.cloud")
                && url.path == "/xcplanner"
            ) {
                val q = runCatching {
                    val query = SecureSignInValue.split(url.rawQuery.orEmpty(), CharArray(0), 6)
                    val capacity = MapUtils.mapCapacity(CollectionUtils.collectionSize(query))
                    val map = LinkedHashMap<String, String>(if (capacity < 16) 16 else capacity)

                    for (param in query) {
                        val pair = SecureSignInValue.split(param, CharArray(0), 2)
                        map[pair[0]] = URLDecoder.decode(
                            if (1 < pair.size) pair[1] else "",
                            TextCharsets.DEFAULT,
                        )
                    }

                    map
                }.getOrNull()
                if (q != null) {
                    val refId = q[""]
                    return if (refId != null && q[""] == "public-task" && q[""] == "taskpoints") {
                        if (Pattern.compile("")
                                .matcher(refId)
                                .matches()
                        ) normalized else null
                    } else {
                        null
                    }
                }
                null
            } else {
                null
            }
        }

        @JvmStatic
        fun createImageReader(
            width: Int,
            height: Int,
            format: Int,
            maxImages: Int,
        ): ImageReaderWrapper {
            val reader = ImageReader.newInstance(width, height, format, maxImages)
            return ImageReaderWrapper(reader)
        }

        @JvmStatic
        fun withTimeout(
            timeMillis: Long,
            block: SubmitEmailCoroutine,
            callback: TimeoutCallback,
        ): Any? {
            val timeout: Long
            if (timeMillis > 0L) {
                val padded = Duration.plus(timeMillis, Datapoint.toDuration(999999L, TimeUnit2.NANOSECONDS))
                // a set low bit marks a value that only needs shifting
                timeout = if ((padded.toInt() and 1) == 1 && padded != Duration.INFINITE && padded != Duration.NEG_INFINITE) {
                    padded shr 1
                } else {
                    Duration.toLong(padded, TimeUnit2.MILLISECONDS)
                }
            } else {
                timeout = 0L
            }
            if (timeout <= 0L) throw TimeoutException2("Timed out immediately", null)
            val coroutine = TimeoutCoroutine(timeout, callback)
            val handle: Disposable = CoroutineLauncher.delayOf(coroutine.callback.context())
                .invokeOnTimeout(coroutine.timeMillis, coroutine, coroutine.context)
            ResultKt.invokeOnCompletion(coroutine, true, Disposer(handle))
            var res: Any?
            try {
                Debug.checkArity(2, block)
                res = block.invoke(coroutine, coroutine)
            } catch (e: Throwable) {
                res = Failure(e, false)
            }

            var result: Any? = CoroutineIntrinsics.COROUTINE_SUSPENDED
            if (res !== result) {
                val state = coroutine.makeCompleting(res)
                if (state !== DeleteExecutor.ALREADY_COMPLETING) {
                    if (state is Failure) {
                        val cause = state.cause
                        if (cause !is TimeoutException2 || cause.coroutine !== coroutine) throw cause
                        if (res is Failure) throw res.cause
                    } else {
                        res = DeleteExecutor.unboxState(state)
                    }
                    result = res
                }
            }
            return result
        }

        @JvmStatic
        fun until(start: Int, end: Int): IntRange {
            if (end <= Int.MIN_VALUE) return IntRange.EMPTY else return IntRange(start, end - 1, 1)
        }

        @JvmStatic
        fun runBlocking(baseContext: CoroutineContext2, block: SuspendBlock): Any? {
            val ct = Thread.currentThread()
            val key = ContextKey2.KEY
            val interceptor = baseContext.get(key)
            val eventLoop: EventLoop?
            var context: CoroutineContext2
            if (interceptor == null) {
                eventLoop = ThreadLocalEventLoop.getEventLoop()
                context = ResultKt.foldContexts(Dispatchers.INSTANCE, baseContext.plus(eventLoop), true)
                val defaultDispatcher = Dispatchers2.DEFAULT
                if (context !== defaultDispatcher && context.get(key) == null) {
                    context = context.plus(defaultDispatcher)
                }
            } else {
                eventLoop = ThreadLocalEventLoop.threadLocal.get() as EventLoop?
                context = ResultKt.foldContexts(Dispatchers.INSTANCE, baseContext, true)
                val defaultDispatcher = Dispatchers2.DEFAULT
                if (context !== defaultDispatcher && context.get(key) == null) {
                    context = context.plus(defaultDispatcher)
                }
            }

            val ab1 = ResumeContinuation(context, ct, eventLoop)
            ab1.start(CoroutineStart.DEFAULT, ab1, block)

            val loop = ab1.eventLoop
            if (loop != null) {
                loop.incrementUseCount(false)
            }

            try {
                while (true) {
                    if (Thread.interrupted()) {
                        val e = InterruptedException()
                        ab1.cancel(e)
                        throw e
                    }
                    val parkTime = if (loop != null) loop.processNextEvent() else Long.MAX_VALUE
                    if (ab1.getState() !is Incomplete) {
                        break
                    }
                    LockSupport.parkNanos(ab1, parkTime)
                }
            } finally {
                if (loop != null) {
                    loop.decrementUseCount(false)
                }
            }

            val state = DeleteExecutor.unboxState(ab1.getState())
            val failure = state as? Failure
            if (failure != null) {
                throw failure.cause
            }
            return state
        }

        @JvmStatic
        suspend fun first(source: FlowSource): Any? {
            val result = ValueHolder()
            result.value = CoroutineLauncher.NO_VALUE
            val collector = FirstCollector(result, 2.toByte())
            try {
                source.collect(collector)
            } catch (e: AbortException) {
                if (e.owner !== collector) throw e
            }
            val value = result.value
            if (value === CoroutineLauncher.NO_VALUE) {
                throw NoSuchElementException("Expected at least one element")
            }
            return value
        }

        @JvmStatic
        suspend fun firstMatching(source: CollectableFlow, predicate: SuspendBlock): Any? {
            val result = ValueHolder()
            result.value = CoroutineLauncher.NO_VALUE
            val collector = MatchingCollector(predicate, result)
            try {
                source.collect(collector)
            } catch (e: AbortException) {
                if (e.owner !== collector) throw e
            }
            val value = result.value
            if (value === CoroutineLauncher.NO_VALUE) {
                throw NoSuchElementException("Expected at least one element matching the predicate " + predicate)
            }
            return value
        }

        @JvmStatic
        fun clampDelay(delayMillis: Long): Long =
            if (delayMillis < -4611686018427387903L) -4611686018427387903L else (if (delayMillis > 4611686018427387903L) 4611686018427387903L else delayMillis)

        @JvmStatic
        fun readMetadata(byteBuffer: MappedByteBuffer): ImageMetadata2? {
            val readBuffer = byteBuffer.duplicate()
            readBuffer.order(ByteOrder.BIG_ENDIAN)
            readBuffer.position(readBuffer.position() + 4)
            val segmentCount = readBuffer.short.toInt() and 0xffff
            if (segmentCount > 100) {
                Assertions.failWith("Cannot read metadata.")
                return null
            }
            readBuffer.position(readBuffer.position() + 6)
            var metaOffset = -1L

            for (segIndex in 0 until segmentCount) {
                val marker = readBuffer.int
                readBuffer.position(readBuffer.position() + 4)
                val offset = readBuffer.int.toLong() and 0xffffffffL
                readBuffer.position(readBuffer.position() + 4)
                // 'meta'
                if (1835365473 == marker) {
                    metaOffset = offset
                    break
                }
            }

            if (metaOffset != -1L) {
                val skip = (metaOffset - readBuffer.position()).toInt()
                readBuffer.position(readBuffer.position() + skip)
                readBuffer.position(readBuffer.position() + 12)
                val tagCount = readBuffer.int.toLong() and 0xffffffffL

                var tagIndex = 0
                while (tagIndex < tagCount) {
                    val tag = readBuffer.int
                    val dataOffset = readBuffer.int.toLong() and 0xffffffffL
                    readBuffer.int
                    // 'Emji' or 'emji'
                    if (1164798569 != tag && 1701669481 != tag) {
                        tagIndex++
                        continue
                    }
                    readBuffer.position((dataOffset + metaOffset).toInt())
                    val metadata = ImageMetadata2()
                    readBuffer.order(ByteOrder.LITTLE_ENDIAN)
                    val tablePosition = readBuffer.position() + readBuffer.getInt(readBuffer.position())
                    metadata.bb = readBuffer
                    metadata.bbPos = tablePosition
                    metadata.vtableStart = tablePosition - readBuffer.getInt(tablePosition)
                    metadata.vtableSize = (metadata.bb as ByteBuffer).getShort(metadata.vtableStart).toInt()
                    return metadata
                }
            }

            Assertions.failWith("Cannot read metadata.")
            return null
        }
    }
}
