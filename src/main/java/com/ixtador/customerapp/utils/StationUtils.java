/*
 * Maps numeric station ids to a logo drawable and a display name, and exposes id 10 as the
 * variable station id. Both switches cover ids 0 to 9 and 11 to 15. Id 10 has no entry in either,
 * so it gets the fallback values.
 */
package com.ixtador.customerapp.utils;

import com.ixtador.customerapp.R;

public class StationUtils {

    /**
     * Returned by getVariableStationId and matched by neither lookup switch.
     */
    private static final int VARIABLE_STATION_ID = 10;

    public static int getStationLogoIdForStationId(int id) {
        switch (id) {
            case 0:
                return R.drawable.station_0;
            case 1:
                return R.drawable.station_1;
            case 2:
                return R.drawable.station_2;
            case 3:
                return R.drawable.station_3;
            case 4:
                return R.drawable.station_4;
            case 5:
                return R.drawable.station_5;
            case 6:
                return R.drawable.station_6;
            case 7:
                return R.drawable.station_7;
            case 8:
                return R.drawable.station_8;
            case 9:
                return R.drawable.station_9;
            case 11:
                return R.drawable.station_11;
            case 12:
                return R.drawable.station_12;
            case 13:
                return R.drawable.station_13;
            case 14:
                return R.drawable.station_14;
            case 15:
                return R.drawable.station_15;
            default:
                // 0 is never a valid Android resource id, so callers can test for it before
                // setting an image. Ids 10 and 16, and negative ids, land here.
                return 0;
        }
    }

    public static String getStationNameForId(int id) {
        switch (id) {
            case 0:
                return "Stock Exchange";
            case 1:
                return "Improvisations";
            case 2:
                return "Classic Cuts";
            case 3:
                return "Main Ingredient";
            case 4:
                return "Seasonings";
            case 5:
                return "Crossroads";
            case 6:
                return "Mangia! Mangia!";
            case 7:
                return "Transit Fare";
            case 8:
                return "P.S.";
            case 9:
                return "Splashes";
            case 11:
                return "Paquito's";
            case 12:
                return "Pacific Thyme";
            case 13:
                return "Vegitas";
            case 14:
                return "Performance Spotlight";
            case 15:
                return "Free Style";
            default:
                // Returned for id 10 and for any id outside 0 to 15. The two switches must list
                // the same ids to keep logos and names aligned.
                return "Unknown";
        }
    }

    public static int getVariableStationId() {
        return VARIABLE_STATION_ID;
    }
}
