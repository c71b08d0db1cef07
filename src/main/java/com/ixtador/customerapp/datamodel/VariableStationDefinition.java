/*
 * A Sugar ORM row, also Cacheable, that names the real station standing in for the variable
 * station for one menu, week and meal. The static lookup returns a list of exactly four slots, or
 * null when nothing is stored.
 */
package com.ixtador.customerapp.datamodel;

import com.orm.SugarRecord;
import com.ixtador.disklrucache.Cacheable;

import java.util.LinkedList;
import java.util.List;

public class VariableStationDefinition extends SugarRecord implements Cacheable{
	
	long menuId;
	int meal;
	int week;
	int stationId;
	
	public int getWeek() {
		return week;
	}
	
	public void setWeek(int week) {
		this.week = week;
	}
	
	public int getMeal() {
		return meal;
	}
	
	public void setMeal(int meal) {
		this.meal = meal;
	}
	
	public int getStationId() {
		return stationId;
	}
	
	public void setStationId(int stationId) {
		this.stationId = stationId;
	}
	
	public long getMenuId() {
		return this.menuId;
	}
	
	public void setMenuId(long stationId) {
		this.menuId = stationId;
	}
	
	public static List<VariableStationDefinition> getVariableStationDefinitions(long menuId, int week) {
		List<VariableStationDefinition> stationDefinitions = SugarRecord.find(VariableStationDefinition.class, "MENU_ID=? AND WEEK=?", String.valueOf(menuId), String.valueOf(week));
		
		if (stationDefinitions != null && stationDefinitions.size() > 0) {
			
			LinkedList<VariableStationDefinition> list = new LinkedList<VariableStationDefinition>();
			// The list always has four slots. Found rows fill the first slots in query order and
			// the rest are null; two rows give a, b, null, null. Rows past the fourth are dropped.
			for (int i = 0; i < 4; i++) {
				if (i < stationDefinitions.size()) {
					list.add(i, stationDefinitions.get(i));
				} else {
					list.add(i, null);
				}
			}
			
			return list;
		}
		
		// Returns null, not an empty list, when no definitions match the menu and week.
		return null;
	}
}
