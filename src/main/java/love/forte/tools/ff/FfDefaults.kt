/*
 * Derives concurrency defaults from the available processor count, capped by
 * FfConstants.MAX_LINK_CONCURRENCY.
 */
package love.forte.tools.ff

/**
 * Runtime-derived default values for system resources.
 */
public object FfDefaults {
    public fun defaultConcurrencyLimit(): Int {
        return Runtime.getRuntime().availableProcessors().coerceIn(1, FfConstants.MAX_LINK_CONCURRENCY)
    }

    public fun defaultLinkConcurrencyPerTask(taskConcurrencyLimit: Int): Int {
        val cpu = Runtime.getRuntime().availableProcessors().coerceAtLeast(1)
        // Integer division: 8 CPUs with a task limit of 3 gives 2, and a task limit of 16 gives 0,
        // which is raised to 1.
        val perTask = (cpu / taskConcurrencyLimit.coerceAtLeast(1)).coerceAtLeast(1)
        return perTask.coerceIn(1, FfConstants.MAX_LINK_CONCURRENCY)
    }
}
