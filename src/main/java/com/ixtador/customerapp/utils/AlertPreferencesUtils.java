package com.ixtador.customerapp.utils;

/**
 * Maps the notification frequency spinner's entries to and from the frequency stored in the
 * preferences, in hours; 0 shows each alert at once.
 */
public class AlertPreferencesUtils {

    /**
     * Spinner entries and their frequencies share an index, so the two arrays must stay in step.
     */
    private static final String[] sSpinnerData = {
            "Immediately",
            "Every hour",
            "Every 3 hours",
            "Every 6 hours",
            "Every 12 hours",
            "Once a day"
    };

    /**
     * Entry i of sSpinnerData maps to sNotifFreqs[i] hours, e.g. "Every 6 hours" is index 3 and
     * gives 6.
     */
    private static final int[] sNotifFreqs = {0, 1, 3, 6, 12, 24};

    public static String[] getSpinnerData() {
        // The array itself is returned, so a change to it by a caller changes the mapping.
        return sSpinnerData;
    }

    /**
     * An unknown selection gives 0 (immediately).
     */
    public static int getNotifFreqFromSelection(String selection) {
        // Matching is by exact text, case included.
        for (int index = 0; index < sSpinnerData.length; index++) {
            if (sSpinnerData[index].equals(selection)) {
                return sNotifFreqs[index];
            }
        }
        return 0;
    }

    /**
     * An unknown frequency selects the first entry.
     */
    public static int getSpinnerItemIndex(int notifFreq) {
        for (int index = 0; index < sNotifFreqs.length; index++) {
            if (sNotifFreqs[index] == notifFreq) {
                return index;
            }
        }
        // An unknown frequency shows "Immediately", which maps back to 0 if it is saved again.
        return 0;
    }
}
