package com.dianping.permission;

public final class R
{
    public static final class style
    {
        public static final int permission_handle_activity_style = 2131755466;
    }

    public static final class string
    {
        public static final int rationale_camera = 2131689857;
        public static final int rationale_contacts = 2131689858;
        public static final int rationale_external_storage = 2131689859;
        public static final int rationale_location = 2131689860;
        public static final int rationale_phone_state = 2131689861;
        public static final int rationale_sms = 2131689862;
    }
}
