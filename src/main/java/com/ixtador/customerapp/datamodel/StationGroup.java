/*
 * Groups menu items into one bucket per station, and each bucket maps a meal enum to a Meal whose
 * items are kept sorted by card. The two builders, one taking separate lists and one taking a
 * GetMenuItemsResponse, follow the same steps for each item. They rewrite a variable-station item
 * to the station defined for its meal, find or create the group for that station, then add the
 * item under its meal. Either builder returns null as soon as an item's meal does not convert.
 * compareTo ranks groups through a fixed station table.
 */
package com.ixtador.customerapp.datamodel;

import com.ixtador.customerapp.network.networkmodel.getmenuitems.GetMenuItemsResponse;
import com.ixtador.customerapp.utils.MealUtils;
import com.ixtador.customerapp.utils.StationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A class to represent a group of meals at an individual station.
 */
public class StationGroup implements Comparable<StationGroup> {

    /**
     * Fills the rank table, where the key is a station id and the value is its sort rank. For
     * example, station 3 ranks 0 and station 0 ranks 11. compareTo calls this on every comparison;
     * repeated puts overwrite the same keys, so the map stays at sixteen entries.
     */
    private void setStationOrder () {
        stationOrder.put(3, 0);
        stationOrder.put(4, 1);
        stationOrder.put(5, 2);
        stationOrder.put(6, 3);
        stationOrder.put(10, 4);
        stationOrder.put(11, 5);
        stationOrder.put(12, 6);
        stationOrder.put(13, 7);
        stationOrder.put(7, 8);
        stationOrder.put(2, 9);
        stationOrder.put(1, 10);
        stationOrder.put(0, 11);
        stationOrder.put(8, 12);
        stationOrder.put(9, 13);
        stationOrder.put(14, 14);
        stationOrder.put(15, 15);
    }

    // ordering of the stations 
    public Map<Integer, Integer> stationOrder = new HashMap<>();

    // station id
    public int stationId;

    // meals
    public Map<MealUtils.Meal, Meal> meals;

    /**
     * Set once from StationUtils when the group is created for its station.
     */
    public int stationLogoId;

    @Override
    public int compareTo(StationGroup o) {
        // Filling the table here means no constructor setup is needed. Only this group's table is
        // filled, and it is used to look up both ids.
        setStationOrder();
        Integer a = stationOrder.get(this.stationId);
        Integer b = stationOrder.get(o.stationId);

        // A station missing from the table gets rank -1, so it sorts before station 3 (rank 0).
        // Two unlisted stations compare equal.
        if (a == null) a = -1;
        if (b == null) b = -1;

        if (a > b) return 1;
        if (a < b) return -1;
        return 0;
    }

    /**
     * Builds a list of StationGroup object from a list of MenuItem objects.
     *
     * @param items List of MenuItem objects from which the StationGroup objects will be built.
     * @return A list of StationGroup objects.
     */
    public static List<StationGroup> buildGroups(List<MenuItem> items, List<VariableStationDefinition> variableStationDefinitions, List<ConceptDefinition> conceptDefinitions) {
        // Keyed by station id. HashMap iteration order is unspecified, so the returned list is not
        // in rank order; sort it with compareTo to get that order.
        Map<Integer, StationGroup> groups = new HashMap<>();

        for(MenuItem item : items) {
        	
        	// The station is changed in place on the caller's MenuItem, so the input list comes
        	// back altered. If several definitions share the item's meal, the last one in the list
        	// wins. When there are no definitions, the item stays in the variable station's own
        	// group.
        	if (item.getStation() == StationUtils.getVariableStationId() && variableStationDefinitions != null && variableStationDefinitions.size() > 0) {
        		//replace variable station with real station id
        		for (VariableStationDefinition vsDef : variableStationDefinitions) {
        			// Null entries are skipped, such as the padding slots in the list from
        			// VariableStationDefinition.getVariableStationDefinitions.
        			if (vsDef != null && vsDef.getMeal() == item.getMeal()) {
        				item.setStation(vsDef.getStationId());
        			}
        		}	
        	}
        	// if we already have a StationGroup, then add to it instead.
            StationGroup stationGroup;
            // Uses the rewritten station, so a variable item joins the real station's group.
            if (groups.containsKey(item.getStation())) {
                stationGroup = groups.get(item.getStation());
            } else {
                stationGroup = new StationGroup();
                stationGroup.stationId = item.getStation();
                stationGroup.stationLogoId = StationUtils.getStationLogoIdForStationId(item.getStation());
                groups.put(item.getStation(), stationGroup);
            }

            // fail if the item doesn't have a valid meal
            MealUtils.Meal mealEnum = MealUtils.convertFromInt(item.getMeal());
            if (mealEnum == null) {
                // The whole build returns null and discards the groups built so far. For example,
                // one item with an unknown meal among twenty gives null.
                return null;
            }

            com.ixtador.customerapp.datamodel.Meal meal;
            // The meals map is created lazily, on the first item that reaches this group.
            if (stationGroup.meals == null) {
                stationGroup.meals = new HashMap<>();
            }

            if (stationGroup.meals.containsKey(mealEnum)) {
                meal = stationGroup.meals.get(mealEnum);
            } else {
                meal = new com.ixtador.customerapp.datamodel.Meal();
                stationGroup.meals.put(mealEnum, meal);
            }

            if (meal.items == null) {
                meal.items = new ArrayList<>();
            }

            meal.items.add(item);
            // The list is re-sorted after every add, in ascending card order; cards 3 then 1 end
            // up as 1, 3. Collections.sort is stable, so items with equal cards keep their
            // insertion order.
            Collections.sort(meal.items, new Comparator<MenuItem>() {
                @Override
                public int compare(MenuItem lhs, MenuItem rhs) {
                    return lhs.card - rhs.card;
                }
            });
        }

        // Copies the groups out of the map into a new list in the map's iteration order.
        Collection<StationGroup> values = groups.values();
        Iterator<StationGroup> iterator = values.iterator();

        List<StationGroup> stationList = new ArrayList<>();
        while (iterator.hasNext()) {
            stationList.add(iterator.next());
        }

        return stationList;
    }

    /**
     * As buildGroups, the variable station is replaced before the item's group is looked up, so
     * it joins the real station's group.
     */
    public static List<StationGroup> buildGroupsFromResponse(GetMenuItemsResponse response) {
        // Same grouping as buildGroups, with the items and definitions both taken from the
        // response.
        Map<Integer, StationGroup> groups = new HashMap<>();

        for(MenuItem item : response.items) {

            // This also mutates the items held in the response.
            if (item.getStation() == StationUtils.getVariableStationId() && response.variableStationDefinitions != null && response.variableStationDefinitions.size() > 0) {
                //replace variable station with real station id
                for (VariableStationDefinition vsDef : response.variableStationDefinitions) {
                    if (vsDef != null && vsDef.getMeal() == item.getMeal()) {
                        item.setStation(vsDef.getStationId());
                    }
                }
            }

            // if we already have a StationGroup, then add to it instead.
            StationGroup stationGroup;
            if (groups.containsKey(item.getStation())) {
                stationGroup = groups.get(item.getStation());
            } else {
                stationGroup = new StationGroup();
                stationGroup.stationId = item.getStation();
                stationGroup.stationLogoId = StationUtils.getStationLogoIdForStationId(item.getStation());
                groups.put(item.getStation(), stationGroup);
            }

            // fail if the item doesn't have a valid meal
            MealUtils.Meal mealEnum = MealUtils.convertFromInt(item.getMeal());
            // A single bad meal makes the whole result null.
            if (mealEnum == null) {
                return null;
            }

            com.ixtador.customerapp.datamodel.Meal meal;
            if (stationGroup.meals == null) {
                stationGroup.meals = new HashMap<>();
            }

            if (stationGroup.meals.containsKey(mealEnum)) {
                meal = stationGroup.meals.get(mealEnum);
            } else {
                meal = new com.ixtador.customerapp.datamodel.Meal();
                stationGroup.meals.put(mealEnum, meal);
            }

            if (meal.items == null) {
                meal.items = new ArrayList<>();
            }

            meal.items.add(item);
            // Ascending by card, re-sorted after each add.
            Collections.sort(meal.items, new Comparator<MenuItem>() {
                @Override
                public int compare(MenuItem lhs, MenuItem rhs) {
                    return lhs.card - rhs.card;
                }
            });
        }

        // The order is unspecified; sort the list with compareTo for rank order.
        Collection<StationGroup> values = groups.values();
        Iterator<StationGroup> iterator = values.iterator();

        List<StationGroup> stationList = new ArrayList<>();
        while (iterator.hasNext()) {
            stationList.add(iterator.next());
        }

        return stationList;
    }
}
