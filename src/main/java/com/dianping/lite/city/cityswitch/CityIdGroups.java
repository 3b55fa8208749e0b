/*
 * Classifies integer city ids by membership in three fixed sets, one large and two holding a
 * single id each, and folds those checks into a numeric group type. All state is static and is
 * built once when the class loads.
 */
package com.dianping.lite.city.cityswitch;

import java.util.HashSet;

public class CityIdGroups {

    /**
     * Filled by an anonymous HashSet subclass initializer; nothing in this class changes the set
     * afterwards.
     */
    private static final HashSet<Integer> cityGroupIds = new HashSet<Integer>() {{
        add(340);
        add(2335);
        add(2337);
        add(2406);
        add(2336);
        add(2340);
        add(2341);
        add(2339);
        add(2338);
        add(2504);

        add(3172);
        add(3171);
        add(3173);
        add(3174);
        add(3170);
        add(2503);
        add(3175);
        add(3177);

        add(15243);
        add(15242);
    }};

    private static final HashSet<Integer> groupOneIds = new HashSet<Integer>() {{
        add(341);
    }};

    private static final HashSet<Integer> groupTwoIds = new HashSet<Integer>() {{
        add(342);
    }};

    public static boolean isInCityGroup(int cityId) {
        return cityGroupIds.contains(cityId);
    }

    public static boolean isGroupOne(int cityId) {
        return groupOneIds.contains(cityId);
    }

    public static boolean isGroupTwo(int cityId) {
        return groupTwoIds.contains(cityId);
    }

    // 1 and 2 for the single-id groups, 3 for the larger group, 0 otherwise
    public static int getGroupType(int cityId) {
        // Checks run in this order, so an id in several sets would get the first match: 341 yields
        // 1, 342 yields 2, 2335 yields 3 and 1 yields 0.
        if (isGroupOne(cityId)) {
            return 1;
        } else if (isGroupTwo(cityId)) {
            return 2;
        } else if (isInCityGroup(cityId)) {
            return 3;
        }
        return 0;
    }

}
