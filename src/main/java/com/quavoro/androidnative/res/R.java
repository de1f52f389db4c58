package com.quavoro.androidnative.res;

public final class R {

	public static final class xml {

		public static final int file_paths = 0x7f050000;
	}

	public static final class string {

		public static final int app_id = 0x7f0600d8;

		public static final int ga_trackingId = 0x7f0600dd;

		public static final int package_name = 0x7f0600e4;
	}

	public static final class bool {

		public static final int ga_autoActivityTracking = 0x7f090005;

		public static final int ga_reportUncaughtExceptions = 0x7f090006;
	}

}
