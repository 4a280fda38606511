package com.galvilio.mas.sdk.internal.auto;

/**
 * Return codes reported by the MAS client. Every failure is negative and success is zero, so
 * callers can test for a failure with a sign check.
 */
public class MasClientExitCodes
{
    public static final int MAS_RET_CODE_UNKNOWN = -1;

    /** Should never happen: client submitted invalid args to MAS */
    public static final int MAS_RET_CODE_INVALID_ARG = -2;

    /** If memory allocation fails (should occur only when OOM) */
    public static final int MAS_RET_CODE_MEM_ERROR = -3;

    /** If client failed to read proto buffer config */
    public static final int MAS_RET_CODE_CONFIG_DESERIALIZE_ERROR = -4;

    /** The client did not provide a dir for MAS data */
    public static final int MAS_RET_CODE_CONFIG_DATA_DIR_EMPTY = -5;

    /* general error code range */
    public static final int MAS_RET_CODE_OK = 0;
    /**
     * The general error range starts at -11 and is not contiguous: -13 and -24 are not assigned
     * here, so do not assume codes are sequential.
     */
    public static final int MAS_RET_CODE_APP_INIT_ERROR = -11;
    public static final int MAS_RET_CODE_MAS_INIT_ERROR = -12;
    public static final int MAS_RET_CODE_VTUN_INIT_ERROR = -14;
    public static final int MAS_RET_CODE_MAS_CTRL_SOCK_INIT_ERROR = -15;
    public static final int MAS_RET_CODE_MAS_HOST_ALREADY_CONFIGURED = -16;
    public static final int MAS_RET_CODE_CREATE_MAS_HOST_ERROR = -17;
    public static final int MAS_RET_CODE_MAS_ROUTE_ERROR = -18;
    public static final int MAS_RET_CODE_MAS_TOO_MANY_TAGS = -19;
    public static final int MAS_RET_CODE_MAS_TAG_CONFIG_ERROR = -20;
    public static final int MAS_RET_CODE_MAS_SCHEDULER_CONFIG_ERROR = -21;
    public static final int MAS_RET_CODE_MAS_UNSUPPORTED_SCHEDULER_CONFIG = -22;
    public static final int MAS_RET_CODE_ALREADY_RUNNING = -23;
    public static final int MAS_RET_CODE_MAS_HOST_ID_UNAVAILABLE = -25;
}
