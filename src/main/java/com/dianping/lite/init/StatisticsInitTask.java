/*
 * Starts the statistics library with the app channel and an environment that answers its queries.
 * StatisticsEnvironment reads live values (location, user id, city, uuid and dpid) from shared
 * singletons each time a getter is called. It returns null for the fields this app does not
 * supply.
 */
package com.dianping.lite.init;

import com.dianping.lite.LiteApplication;
import com.dianping.lite.service.DpIdManager;
import com.meituan.android.common.statistics.Interface.AbsEnvironment;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.uuid.UuidManager;

public class StatisticsInitTask extends InitTask {
    public StatisticsInitTask(LiteApplication application) {
        super(application);
    }

    @Override
    public void init() {
        Statistics.setDefaultChannelName(AppEnvironment.getChannel());

        Statistics.initStatistics(application, new StatisticsEnvironment());
    }

    /**
     * As an inner, non-static class it reaches the outer task's application in getUUID, so it can
     * only be created through a StatisticsInitTask instance.
     */
    public class StatisticsEnvironment extends AbsEnvironment {

        @Override
        public String getCh() {
            // The channel and the local source both report the same AppEnvironment channel value.
            return AppEnvironment.getChannel();
        }

        @Override
        public String getPs() {
            return null;
        }

        @Override
        public String getLat() {
            // Any Exception while reading the location, such as a null location object, is printed
            // and returns null instead of a coordinate string.
            String lat = null;
            try {
                lat = String.valueOf(LiteApplication.instance().location().getLat());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return lat;
        }

        @Override
        public String getLng() {
            String lng = null;
            try {
                lng = String.valueOf(LiteApplication.instance().location().getLng());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return lng;
        }

        @Override
        public String getLoginType() {
            return null;
        }

        @Override
        public String getUid() {
            // Read on every call, so the value follows logins and logouts after init.
            return LiteApplication.instance().accountService().getUserId();
        }

        @Override
        public String getLocateCityId() {
            // The id is read only when a city is set, and null is returned otherwise.
            return LiteApplication.instance().city() != null ? String.valueOf(LiteApplication.instance().city().id) : null;
        }

        @Override
        public String getLocalSource() {
            return AppEnvironment.getChannel();
        }

        @Override
        public String getUUID() {
            return UuidManager.getInstance().getUuid(application);
        }

        @Override
        public String getDPID() {
            // Returns the dpid cached when this is called, not a value fixed at init.
            return DpIdManager.getInstance().getCachedDpid();
        }

        @Override
        public String getAdid() {
            return null;
        }


        @Override
        public String getPushId() {
            return null;
        }

        @Override
        public String getLch() {
            return null;
        }

        @Override
        public String getCanaryRelease() {
            return null;
        }

        @Override
        public String getCityId() {
            return null;
        }
    }
}
