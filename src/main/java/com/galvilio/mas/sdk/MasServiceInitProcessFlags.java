package com.galvilio.mas.sdk;

/**
 * Bit flags for initProcess(Context, int); the values are powers of two so they can be OR-ed
 * together.
 */
public class MasServiceInitProcessFlags
{
  /**
   * Process won't be able to use any virtual sockets.
   */
  public static final int DISABLED = 1;

  /**
   * When set, virtual sockets created in this process
   * will not fall back to native sockets
   * when attaching to MAS fails.
   */
  public static final int DISABLE_NATIVE_FALLBACK = 2;
}
