package com.galdarix.uhome.uplus.rust.logger

/**
 * Logger level
 */
enum class LogLevel {
    /**
     * Declaration order matches the 0–3 codes in fromInt, so each ordinal equals its code.
     */
    DEBUG, INFO, WARN, ERROR;

    companion object {
        /**
         * Convert int value to LogLevel enum
         * @param value Integer value of log level (0-3)
         * @return Corresponding LogLevel enum
         */
        fun fromInt(value: Int): LogLevel {
            // Out-of-range values such as -1 or 7 become WARN instead of throwing.
            return when (value) {
                0 -> DEBUG
                1 -> INFO
                2 -> WARN
                3 -> ERROR
                else -> WARN
            }
        }

        /**
         * Convert LogLevel to string representation
         * @return String representation of the level
         */
        fun toStringValue(level: LogLevel): String {
            // The result equals the enum name. The config JSON carries this text rather than the
            // number.
            return when (level) {
                DEBUG -> "DEBUG"
                INFO -> "INFO"
                WARN -> "WARN"
                ERROR -> "ERROR"
            }
        }
    }
}
