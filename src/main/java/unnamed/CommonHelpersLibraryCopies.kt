package unnamed

// Parts of CommonHelpers that copy library internals (kotlinx.coroutines
// withTimeout, runBlocking and flow first/firstMatching, emoji2's metadata reader, CameraX's awaitAll).
// The app uses the real libraries; this copy stays out of the build (pom.xml excludes).
object CommonHelpersLibraryCopies {
        fun awaitAll(
            handles: ArrayList<Any?>,
            await: Callback,
            dispatcher: Dispatcher,
        ): Deferred {
            val tasksCompleted = ArrayList<Any?>()
            val iterator = handles.iterator()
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
            return Async.toDeferred(AwaitFlow(futureJob, await, handles))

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

        fun runBlocking(baseContext: CoroutineContext2, block: SuspendBlock): Any? {
            val currentThread = Thread.currentThread()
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

            val coroutine = ResumeContinuation(context, currentThread, eventLoop)
            coroutine.start(CoroutineStart.DEFAULT, coroutine, block)

            val loop = coroutine.eventLoop
            if (loop != null) {
                loop.incrementUseCount(false)

                    if (Thread.interrupted()) {
                        val e = InterruptedException()
                        coroutine.cancel(e)
                        throw e
                    }
                    val parkTime = if (loop != null) loop.processNextEvent() else Long.MAX_VALUE
                    if (coroutine.getState() !is Incomplete) {
                        break
                    }
                    LockSupport.parkNanos(coroutine, parkTime)
                }
            } finally {
                if (loop != null) {
                    loop.decrementUseCount(false)

            val state = DeleteExecutor.unboxState(coroutine.getState())
            val failure = state as? Failure
            if (failure != null) {
                throw failure.cause
            }
            return state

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
