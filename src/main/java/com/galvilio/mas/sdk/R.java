package com.galvilio.mas.sdk;

public final class R {
  public static final class layout {
    public static final int permissions=0x7f040000;
  }
  public static final class string {
    public static final int mas_sdk_process=0x7f060003;

    public static final int write_settings_permissions_button_continue=0x7f060004;

    public static final int write_settings_permissions_message=0x7f060005;

    public static final int write_settings_permissions_title=0x7f060006;
  }
}
