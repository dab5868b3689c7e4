package intercom.intercomsdk;

public final class R {
    public static final class anim {
    }
    public static final class attr {
    }
    public static final class bool {
    }
    public static final class color {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }
    public static final class drawable {
    }
    public static final class id {
        public static final int image=0x7f07008b;
        public static final int none=0x7f070003;
        public static final int normal=0x7f070004;
        public static final int title=0x7f07008e;
    }
    public static final class integer {
    }
    public static final class layout {
    }
    public static final class string {
    }
    public static final class style {
    }
    public static final class styleable {
    }
}
