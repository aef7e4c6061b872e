package unnamed;

import java.util.concurrent.Executor;

/**
 * Configuration for a {@link Executor} to be used when dispatching async camera ops.
 */
public interface CameraExecutorConfig extends ConfigSource {
    // Option Declarations:

    ConfigOption BACKGROUND_EXECUTOR =
            new ConfigOption("camerax.core.thread.backgroundExecutor", Executor.class, null);
}
