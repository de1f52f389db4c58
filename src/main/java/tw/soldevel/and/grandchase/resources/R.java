package tw.soldevel.and.grandchase.resources;

public final class R {
    public static final class drawable {
        public static final int app_icon = 2130837587;
        public static final int ic_noti = 2130837641;
        public static final int ic_noti_large = 2130837642;
        public static final int notify_icon = 2130837661;
    }
}
