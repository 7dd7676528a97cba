package ie.velledex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class color {
    public static int launcher_background=0x7f020004;
    public static int splash_bg=0x7f020007;
    public static int splash_bg_night=0x7f020008;
    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_foreground=0x7f040006;
    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher=0x7f080000;
    public static int ic_launcher_round=0x7f080001;
    private mipmap() {}
  }

  public static final class string {
    public static int app_name=0x7f090001;
    private string() {}
  }

  public static final class style {
    public static int Theme_VelleDex=0x7f0a000a;
    private style() {}
  }

  public static final class xml {
    public static int file_paths=0x7f0c0000;
    private xml() {}
  }
}
