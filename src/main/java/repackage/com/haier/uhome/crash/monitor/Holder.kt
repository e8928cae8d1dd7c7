package repackage.com.haier.uhome.crash.monitor

/**
 * 容器
 */
object Holder
