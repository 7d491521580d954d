package androidx.cardview;

public final class R {

    private R() {}

    public static final class attr {

        private attr() {}

        public static final int cardBackgroundColor = 2130903176;
        public static final int cardCornerRadius = 2130903177;
        public static final int cardElevation = 2130903178;
        public static final int cardMaxElevation = 2130903180;
        public static final int cardPreventCornerOverlap = 2130903181;
        public static final int cardUseCompatPadding = 2130903182;
        public static final int cardViewStyle;
        public static final int contentPadding = 2130903264;
        public static final int contentPaddingBottom = 2130903265;
        public static final int contentPaddingLeft = 2130903266;
        public static final int contentPaddingRight = 2130903267;
        public static final int contentPaddingTop = 2130903268;

        static {
            cardViewStyle = 2130903183;
        }
    }

    public static final class color {

        private color() {}

        public static final int cardview_dark_background;
        public static final int cardview_light_background;
        public static final int cardview_shadow_end_color;
        public static final int cardview_shadow_start_color;

        static {
            cardview_dark_background = 2131034152;
            cardview_light_background = 2131034153;
            cardview_shadow_end_color = 2131034154;
            cardview_shadow_start_color = 2131034155;
        }
    }

    public static final class dimen {

        private dimen() {}

        public static final int cardview_compat_inset_shadow;
        public static final int cardview_default_elevation = 2131099729;
        public static final int cardview_default_radius = 2131099730;

        static {
            cardview_compat_inset_shadow = 2131099728;
        }
    }

    public static final class style {

        private style() {}

        public static final int Base_CardView = 2131820562;
        public static final int CardView;
        public static final int CardView_Dark = 2131820774;
        public static final int CardView_Light = 2131820775;

        static {
            CardView = 2131820773;
        }
    }

    public static final class styleable {

        private styleable() {}

        public static final int[] CardView;
        public static final int CardView_android_minHeight;
        public static final int CardView_android_minWidth;
        public static final int CardView_cardBackgroundColor;
        public static final int CardView_cardCornerRadius;
        public static final int CardView_cardElevation;
        public static final int CardView_cardMaxElevation;
        public static final int CardView_cardPreventCornerOverlap;
        public static final int CardView_cardUseCompatPadding;
        public static final int CardView_contentPadding;
        public static final int CardView_contentPaddingBottom;
        public static final int CardView_contentPaddingLeft;
        public static final int CardView_contentPaddingRight;
        public static final int CardView_contentPaddingTop;

        static {
            CardView_android_minHeight = 1;
            CardView_android_minWidth = 0;
            CardView_cardBackgroundColor = 2;
            CardView_cardCornerRadius = 3;
            CardView_cardElevation = 4;
            CardView_cardMaxElevation = 5;
            CardView_cardPreventCornerOverlap = 6;
            CardView_cardUseCompatPadding = 7;
            CardView_contentPadding = 8;
            CardView_contentPaddingBottom = 9;
            CardView_contentPaddingLeft = 10;
            CardView_contentPaddingRight = 11;
            CardView_contentPaddingTop = 12;
            CardView = new int[] {
                16843071, 16843072, 2130903176, 2130903177, 2130903178,
                2130903180, 2130903181, 2130903182, 2130903264, 2130903265,
                2130903266, 2130903267, 2130903268
            };
        }
    }
}
