package unnamed

class CacheRepository(val database: CacheDatabase) {
    val entityBinder: EntityBinder = EntityBinder(1)

    suspend fun loadAll(arg: List<Any>) {
        // FileTaskHandler(20) is started on the database before LoadPagesAction receives arg.
        DeleteExecutor.execute(FileTaskHandler(20), database, false, true)
        DeleteExecutor.execute(LoadPagesAction(this, arg, 6), database, false, true)
    }

    suspend fun fetch(): Any? {
        return DeleteExecutor.execute(FileTaskHandler(19), database, true, false)
    }

    suspend fun fetchPage(arg: String): Any? {
        return DeleteExecutor.execute(CacheDbTask(arg, 2), database, true, false)
    }
}
