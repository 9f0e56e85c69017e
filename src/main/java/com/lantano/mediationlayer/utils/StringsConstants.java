/*
 * Groups user-visible and log strings into the nested holder classes TEXT, DEBUG and ERROR.
 * Because the fields are compile-time constants, they are referenced as, for example,
 * StringsConstants.ERROR.NO_ADS without any instance.
 */
package com.lantano.mediationlayer.utils;

public final class StringsConstants {
    /**
     * Private so the holder class is never instantiated.
     */
    private StringsConstants() {
    }

    public final class TEXT {
        /**
         * Positional format pattern: String.format(VERSION, value) fills %1$s with the given
         * value.
         */
        public static final String VERSION = "LantanoMediation version %1$s";
        public static final String MIXED_ON = "Inter-video mode ON";
        public static final String NOT_INITIALIZED = "LantanoMediation hasn't been initialized yet";
        public static final String ALREADY_INITIALIZED = "LantanoMediation is already initialized";
    }

    public final class DEBUG {
        /**
         * DEBUG entries end in a colon so they read as prefixes before event details;
         * NO_DEPENDENCIES ends with a space for the same purpose.
         */
        public static final String SHOW = "Show:";
        public static final String CLOSE = "Close:";
        public static final String INIT = "Init:";
        public static final String REWARD = "Reward:";
        public static final String AVAILABLE = "Available:";
        public static final String LOAD = "Load:";
        public static final String CLICK = "Click:";
        public static final String NO_DEPENDENCIES = "Unresolved dependencies: ";
        public static final String FETCHING = "Fetching";
    }

    public final class ERROR {

        /**
         * These four have package-private access, so only code in the utils package, such as
         * PreConditions, can use them; the remaining ERROR strings are public.
         */
        static final String NO_ID = "id cannot be empty";
        static final String NULL_PARAMS = "One or more arguments are NULL";
        static final String NO_CONTEXT = "Context must be NOT null";
        static final String NO_DEFAULT_MEDIATION = "missing dependency. Please refer to Documentation";
        public static final String UNKNOWN_ERROR = "Service unavailable";
        public static final String NO_ADS = "No ads available";
        public static final String UNSUCCESSFUL = "Unsuccessful";
        public static final String PREFIX = "Error: ";
        public static final String NO_DEPENDENCIES = "Unresolved dependencies";

    }

}
