package com.ixtador.customerapp.ui;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.DailyOffering;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This wrapper class is to simplify the parsing of all the DailyOffering items that were downloaded.
 * Instead of looping through DailyOffering items and manually figuring out the groups (Breakfast, Lunch, etc...) we use an enum within here
 * to create these groups with hardcoded values.
 */
public class DailyOfferingGroup
implements Comparable<DailyOfferingGroup>
{
	private List<DailyOffering> mDailyOfferings = new ArrayList<DailyOffering>();
	private DailyOfferingGroupLabel mGroupLabel;

	/**
	 * Orders groups by station id, so sorting gives Breakfast, Lunch, Lunch & Dinner, Beverages,
	 * Accompaniments.
	 */
	@Override
	public int compareTo(DailyOfferingGroup other)
	{
		if(this.getGroupLabel().getStationId() > other.getGroupLabel().getStationId())
		{
			return 1;
		}

		if(this.getGroupLabel().getStationId() < other.getGroupLabel().getStationId())
		{
			return -1;
		}

		return 0;
	}

	private void setGroupLabel(DailyOfferingGroupLabel groupLabel){
		mGroupLabel = groupLabel;
	}

	private DailyOfferingGroupLabel getGroupLabel(){
		return mGroupLabel;
	}

	public List<DailyOffering> getDailyOfferings(){
		return mDailyOfferings;
	}

	public void addDailyOffering(DailyOffering dailyOffering){
		mDailyOfferings.add(dailyOffering);
	}

	/**
	 * @return the daily offering that is at the selected index passed in.
	 */
	public DailyOffering getDailyOffering(int index){
		return mDailyOfferings.get(index);
	}

	/**
	 * @return the string label that is of this daily offering group
	 */
	public String getLabel()
	{
		return getGroupLabel().getLabel();
	}

	public int getImageRes(){
		return getGroupLabel().getImageRes();
	}

	/**
	 * Loop through all the DailyOffering that are passed in and group them together based on the Daily Offering group enumeration.
	 * @param dailyOfferings - the list of daily offerings to be parsed.
	 * @return the groups built from the daily offerings
	 */
	public static List<DailyOfferingGroup> buildGroups(List<DailyOffering> dailyOfferings)
	{
		// The HashMap does not keep order, so callers must sort the returned list to get the order
		// from compareTo.
		Map<DailyOfferingGroupLabel, DailyOfferingGroup> dailyOfferingGroups = new HashMap<DailyOfferingGroupLabel, DailyOfferingGroup>();
		DailyOfferingGroup dailyOfferingGroup = null;

		for (DailyOffering dailyoffering : dailyOfferings)
		{
			// A station id outside 0 to 4 maps to a null label. All such offerings go into one
			// group whose getLabel and compareTo then throw a NullPointerException.
			DailyOfferingGroupLabel groupLabel = DailyOfferingGroupLabel.getForStationId(dailyoffering.getStation());
			if(!dailyOfferingGroups.containsKey(groupLabel)){
				dailyOfferingGroup = new DailyOfferingGroup();
				dailyOfferingGroup.setGroupLabel(groupLabel);
				dailyOfferingGroups.put(groupLabel, dailyOfferingGroup);
			}

			dailyOfferingGroups.get(groupLabel).addDailyOffering(dailyoffering);
		}

		return new ArrayList<DailyOfferingGroup>(dailyOfferingGroups.values());
	}

	/**
	 * Here we are hardcoding the string labels and stationId's for DailyOffering groups.
	 */
	private enum DailyOfferingGroupLabel
	{
		BREAKFAST("Breakfast", 0, R.drawable.dailyofferings0),
		LUNCH("Lunch", 1, R.drawable.dailyofferings1),
		LUNCH_DINNER("Lunch & Dinner", 2, R.drawable.dailyofferings2),
		BEVERAGES("Beverages", 3, R.drawable.dailyofferings3),
		ACCOMPANIMENTS("Accompaniments", 4, R.drawable.dailyofferings4);

		private String mLabel;
		private int mStationId;
		private int mImageRes;

		DailyOfferingGroupLabel(String label, int stationId, int imageRes){
			mLabel = label;
			mStationId = stationId;
			mImageRes = imageRes;
		}

		String getLabel(){
			return mLabel;
		}

		int getStationId(){
			return mStationId;
		}

		int getImageRes(){
			return mImageRes;
		}

		/**
		 * Maps station ids 0 to 4 to their labels. Any other id returns null.
		 */
		static DailyOfferingGroupLabel getForStationId(int stationId){

			switch (stationId)
			{
				case 2:
					return LUNCH_DINNER;
				case 3:
					return BEVERAGES;
				case 4:
					return ACCOMPANIMENTS;
				case 1:
					return LUNCH;
				case 0:
					return BREAKFAST;
			}

			return null;
		}
	}
}
