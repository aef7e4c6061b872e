package unnamed

/** How a message banner of the task screen looks: as an error or as a warning. */
enum class MessageSeverity { ERROR, WARNING }
